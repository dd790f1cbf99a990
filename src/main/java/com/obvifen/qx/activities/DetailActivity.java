/*
 * Shows one store's detail page: its main image, facts, coupons, products and latest comment. The
 * page also lets a user favourite the store, share it, and post a rated comment with an optional
 * photo. The store id and title come from the starting intent, and the user id comes from the
 * "userinfo" preferences. Every network call runs on a new Thread and posts a Message whose what
 * code picks the branch in handler, so views are only touched on the UI thread. init wires all
 * views and listeners and then calls getData(0). The picked comment photo is shared with other
 * screens through the static PicDealActivity.photouri.
 */
package com.obvifen.qx.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvifen.qx.activities.rentcar.StoreMapActivity;
import com.obvifen.qx.adapter.AdapterForLinearLayout;
import com.obvifen.qx.adapter.CupoonAdapter;
import com.obvifen.qx.beans.StoreCupoon;
import com.obvifen.qx.beans.StoreDetailData;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.tools.PostData;
import com.obvifen.qx.tools.StoreService;
import com.obvifen.qx.widget.LinearLayoutForCupoonList;
import com.obvifen.qx.widget.LinearLayoutForListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class DetailActivity extends Activity implements View.OnClickListener {

	String mainimgurl;
	String titleString;
	String wapforshare;
	private String wapurl;
	private EditText comment;
	TextView titleView;
	private String storeId;
	private Button submit, pickpic;

	/**
	 * Handler codes: 0 is the full detail load, 1 the comment post reply, 2 the favourite reply, 3
	 * the product list ready, and 4 a detail reload that refreshes only the comment summary.
	 */
	protected static final int SUCCESS_GET_INFO = 0;
	private List<StoreProduct> plist;
	private List<StoreCupoon> clist;
	private ImageView mainImg, imgreturn;
	private Bitmap uploadbmp;
	private LinearLayout info, address, tel;
	LinearLayout picsbox;
	private RelativeLayout moreComment;
	RelativeLayout wapinfo, picslayout;
	private RatingBar star, rbar;
	private ProgressBar pload;
	private TextView storeAdd, storeName, storeArea, storeCategory, storeDis,
			storeDes, tel_text;
	private LinearLayoutForListView productlist;
	private LinearLayoutForCupoonList cupoonlist;
	private ProgressDialog progressDialog;
	private ImageView photo, fav;
	/**
	 * res holds the server reply to the last comment post; if subComment throws, it keeps whatever
	 * it held before.
	 */
	private String cstring, uid, res;
	float rate;
	private Animation enterAnim, exitAnim;
	// define four kinds of button
	Button btnhome, btnfav, btnshare, btncomment;
	ImageView btnCode;

	/**
	 * Filled from the loaded detail in getRemoteDetail and read by the address row's click
	 * listener.
	 */
	private double storex, storey;
	/**
	 * Starts empty so the gallery click works before loading; it is later replaced by sd.picsurl,
	 * which must be an ArrayList because the gallery click casts it to one.
	 */
	private List<String> imgurls = new ArrayList<String>();
	/**
	 * Code that the next getData thread posts under; it is written before the thread starts and
	 * read inside it.
	 */
	private int whatnum;
	String imageUrlForShare;

	/**
	 * Created during field initialisation on the main thread, so it runs on the UI looper; every
	 * worker thread reports back through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			if (message.what == SUCCESS_GET_INFO) {
				// The loading footer is hidden whether or not the fetch worked.
				loadingView.setVisibility(View.GONE);
				StoreDetailData sd = (StoreDetailData) message.obj;
				// A null detail means the request failed in getData.
				if (sd != null) {
					// Runs first because it fills the text fields and image urls that later steps
					// and the share button read.
					getRemoteDetail(sd);
					// The field must be set before initCupoonList, which reads clist rather than
					// taking it as an argument.
					clist = sd.clist;
					initCupoonList();
					info.setVisibility(View.VISIBLE);
					// The product list is not built here; getplist hands it to a thread that posts
					// code 3, and the list is built in that later message.
					getplist(sd.plist);
					setComment(sd);
					String u = sd.wapurl;
					// The web-page row is revealed only for a non-empty url; otherwise it keeps
					// whatever visibility the layout gave it.
					if (u != null && !u.equals("")) {
						wapinfo.setVisibility(View.VISIBLE);
						wapurl = sd.wapurl;
					}
				} else {
					Toast.makeText(DetailActivity.this, R.string.service_exception,
							Toast.LENGTH_SHORT).show();
				}

			}
			if (message.what == 1) {
				// A reply of "1" counts as success; any other reply takes the error branch.
				if (message.obj.equals("1")) {
					progressDialog.dismiss();
					comment.setText("");
					photo.setVisibility(View.INVISIBLE);
					rbar.setRating(0);
					// Re-fetches the whole detail under code 4, so only the comment summary and
					// count are refreshed to include the new comment.
					getData(4);
					// Clears the shared photo so onActivityResult and the next submit see no
					// picked picture.
					PicDealActivity.photouri = Uri.parse("");
					Toast.makeText(DetailActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(DetailActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}

			}
			if (message.what == 3) {
				// A null or empty list gets a background change instead of an empty list view; the
				// spinner is hidden in both cases.
				if (plist == null || plist.size() == 0) {
					moreComment.setBackgroundResource(R.drawable.fuckline);
				} else {
					initproductlist();
				}
				pload.setVisibility(View.GONE);
			}
			if (message.what == 2) {
				// "0" means the store was added and "1" that it was removed; null or any other
				// reply shows the error toast, and the constant-first equals keeps null from
				// throwing.
				if ("0".equals(message.obj)) {
					Toast.makeText(DetailActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if ("1".equals(message.obj)) {
					Toast.makeText(DetailActivity.this, "取消收藏",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DetailActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
			if(message.what==4){
				StoreDetailData sd=(StoreDetailData) message.obj;
				// Unlike code 0, a failed reload here shows nothing and leaves the old comment
				// summary.
				if (sd != null) {
					setComment(sd);
				}
			}
		}

	};
	private View loadingView;
	private int cm=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poidetail);
		init();

	}

	private void init() {

		SharedPreferences preference = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		// An empty string means no user is logged in; every login check compares uid with "".
		uid = preference.getString("userid", "");
		info = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.poiinfo, null);
		LinearLayout scroll = (LinearLayout) findViewById(R.id.lite_list);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Intent thisintent = getIntent();
		scroll.addView(info, layoutParams);
		pload = (ProgressBar) findViewById(R.id.productloading);
		picsbox = (LinearLayout) findViewById(R.id.picslist);
		picslayout = (RelativeLayout) findViewById(R.id.ad_bar);
		// Callers must put a storeID extra in the intent; the whole page is fetched by it.
		storeId = thisintent.getExtras().getString("storeID");
		Log.v("store id:", storeId);
		titleString = thisintent.getExtras().getString("title");
		titleView = (TextView) findViewById(R.id.navtitle);
		if (titleString != null) {
			titleView.setText(titleString + " · " + "商户详情");
		} else {
			titleView.setText("商户详情");
		}

		// command buttons
		btnhome = (Button) findViewById(R.id.btnhome);
		btnfav = (Button) findViewById(R.id.btnfav);
		btnshare = (Button) findViewById(R.id.btnshare);
		btncomment = (Button) findViewById(R.id.btncomment);
		btnhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(DetailActivity.this, MainTab.class);
				startActivity(i);
			}
		});
		btnCode = (ImageView) findViewById(R.id.btn_code);
		btnCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}

		});
		// more comment button
		moreComment = (RelativeLayout) findViewById(R.id.more_comment);
		moreComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// cm is the comment count from the latest setComment, so taps do nothing until at
				// least one comment exists.
				if(cm>0){
					Intent i = new Intent();
					i.putExtra("fid", storeId);
					i.putExtra("type", "1");
					i.putExtra("title", storeName.getText());
					i.setClass(DetailActivity.this, CommentListActivity.class);
					startActivity(i);
				}
			}
		});
		// The footer stands in for the info block while loading; handler code 0 hides it and shows
		// info.
		loadingView = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		scroll.addView(loadingView, layoutParams);
		loadingView.setVisibility(View.VISIBLE);
		info.setVisibility(View.GONE);
		comment = (EditText) findViewById(R.id.store_comment);
		rbar = (RatingBar) findViewById(R.id.ratingbar1);
		pickpic = (Button) findViewById(R.id.comment_photo);
		pickpic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 1; onActivityResult ignores the code and reads the picked photo
				// from PicDealActivity.photouri instead.
				startActivityForResult(new Intent(DetailActivity.this,
						SelectPicPopupWindow.class), 1);
			}
		});
		photo = (ImageView) findViewById(R.id.comment_photo_thumnil);
		fav = (ImageView) findViewById(R.id.topshoucang);
		btnfav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Not logged in: opens login with request code 3, and onActivityResult reloads uid
				// on return, so a second tap favourites.
				if (uid==null||uid.equals("")) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), MemberActivity.class);
					startActivityForResult(i, 3);
				} else {
					new Thread() {

						public void run() {
							GetJsonData jj = new GetJsonData();
							String res = jj.shoucangStore(uid, storeId);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = res;
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		initprogressDialog();
		submit = (Button) findViewById(R.id.comment_submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Login is checked first and empty text second; the rating goes out as text, e.g.
				// 3.5 stars becomes "3.5".
				if (uid != null && !uid.equals("")) {
					cstring = comment.getText().toString();
					rate = rbar.getRating();
					if (cstring != null && !cstring.equals("")) {
						progressDialog.show();
						new Thread() {

							public void run() {
								PostData pd = new PostData();
								String u = "";
								// An empty string for u means the comment carries no photo.
								if (PicDealActivity.photouri != null
										&& !PicDealActivity.photouri.equals("")) {
									u = PicDealActivity.photouri.toString();
								}

								try {
									res = pd.subComment("1", cstring,
											Float.toString(rate), u, storeId,
											uid);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								Message msg = new Message();
								msg.what = 1;
								msg.obj = res;
								handler.sendMessage(msg);
							};
						}.start();
					} else {
						Toast.makeText(DetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent i = new Intent();
					i.setClass(DetailActivity.this, MemberActivity.class);
					startActivityForResult(i, 3);
					Toast.makeText(DetailActivity.this, "请登录后发表评论", Toast.LENGTH_SHORT).show();
				}

			}

		});

		mainImg = (ImageView) findViewById(R.id.imageView1);
		storeName = (TextView) findViewById(R.id.store_detail_name);
		storeArea = (TextView) findViewById(R.id.text2_area_value);
		storeCategory = (TextView) findViewById(R.id.text2_category_value);
		tel_text = (TextView) findViewById(R.id.tel_number);
		storeAdd = (TextView) findViewById(R.id.store_detail_add);
		storeDes = (TextView) findViewById(R.id.store_detail_des);
		storeDis = (TextView) findViewById(R.id.store_detail_dis);
		productlist = (LinearLayoutForListView) findViewById(R.id.store_detail_product_list);
		cupoonlist = (LinearLayoutForCupoonList) findViewById(R.id.store_detail_cupoon_list);
		imgreturn = (ImageView) findViewById(R.id.detail_return);
		imgreturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailActivity.this.finish();
			}
		});

		// Opens the gallery with whatever imgurls holds at tap time, which is the empty list
		// before loading.
		mainImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("storeid", storeId);
				intent.putExtra("gallerycount", imgurls.size());
				intent.putStringArrayListExtra("purls",
						(ArrayList<String>) imgurls);
				intent.setClass(DetailActivity.this, ViewPagerGallery.class);
				startActivity(intent);
			}
		});
		address = (LinearLayout) findViewById(R.id.detail_address);
		address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// a coordinate of 1 means the store has no location
				if (storex == 1 || storey == 1) {
					Toast.makeText(DetailActivity.this, "暂无坐标", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					// The extra named locatey carries storex and locatex carries storey; both ends
					// must keep this pairing.
					intent.putExtra("locatey", storex);
					intent.putExtra("locatex", storey);
					intent.setClass(DetailActivity.this, StoreMapActivity.class);
					startActivity(intent);
				}
			}
		});

		tel = (LinearLayout) findViewById(R.id.store_tel);
		tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String telstring = tel_text.getText().toString();
				// Trimming first keeps a whitespace-only number from opening the dialer.
				telstring = telstring.trim();
				if (telstring != null && !telstring.equals("")) {
					// The dial action only fills the number into the dialer and needs no call
					// permission.
					Intent intent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + telstring));
					startActivity(intent);
				}
			}
		});

		wapinfo = (RelativeLayout) findViewById(R.id.wapinfo);
		wapinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.putExtra("url", wapurl);
				i.setClass(DetailActivity.this, WebActivity.class);
				startActivity(i);
			}
		});

		enterAnim = AnimationUtils.loadAnimation(this, R.anim.anim_enter);
		exitAnim = AnimationUtils.loadAnimation(this, R.anim.anim_exit);
		getData(0);
	}

	/**
	 * Fetches the full detail off the UI thread; sd stays null if getDetailData throws, and each
	 * branch of handler treats null as a failure.
	 */
	private void getData(final int num) {
		whatnum = num;
		new Thread() {
			public void run() {
				StoreService service = new StoreService();
				StoreDetailData sd=null;
				try {
					 sd = service.getDetailData(storeId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = whatnum;
				msg.obj = sd;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Fills the latest-comment block and stores the comment count in cm; with zero comments the
	 * block is hidden and no avatar is loaded.
	 */
	private void setComment(final StoreDetailData dd) {
		TextView commentname = (TextView) findViewById(R.id.store_detail_comment_user);
		TextView commenttext = (TextView) findViewById(R.id.store_comment_user_first);
		TextView commentnum=(TextView) findViewById(R.id.TextView2);
		ImageView commenthead = (ImageView) findViewById(R.id.userhead);
		LinearLayout first_comment=(LinearLayout)findViewById(R.id.first_comment);
		commentname.setText(dd.commentname);
		commenttext.setText(dd.commenttext);
		cm=dd.commentnum;
		commentnum.setText(Integer.toString(dd.commentnum));
		if(dd.commentnum==0){
			first_comment.setVisibility(View.GONE);
		}else{
			first_comment.setVisibility(View.VISIBLE);
			
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
			// Returns a drawable at once when it is already available, else null, and the callback
			// sets the image later; the null case shows the default head until then.
			Drawable d = asyncImageLoader.loadDrawable(104, 104, dd.commenthead,
					commenthead, new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView
									.setImageDrawable(imageDrawable);
						}
					});
			if (d == null) {
				commenthead
						.setImageResource(R.drawable.default_head);
			} else {
				commenthead.setImageDrawable(d);
			}
		}
		
	}

	/**
	 * Clicks use the tapped view's id as an index into clist, so the adapter must give each coupon
	 * view its list position as id; the coupon's page opens in WebActivity.
	 */
	private void initCupoonList() {
		CupoonAdapter Layoutadpater = new CupoonAdapter(DetailActivity.this,
				null, clist, this, uid);
		cupoonlist.setOnclickLinstener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = clist.get(v.getId()).id;
				Intent i = new Intent();
				i.putExtra("url", Constants.serverUrl + "/cut_wap.php?id="
						+ id);
				i.setClass(DetailActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
		cupoonlist.setAdapter(Layoutadpater);
	}

	/**
	 * The thread only assigns plist and posts code 3, so building the product list is deferred to
	 * a later handler pass; the message handoff makes the write visible on the UI thread.
	 */
	private void getplist(final List<StoreProduct> p) {
		new Thread() {
			public void run() {
				plist = p;
				Message msg = new Message();
				msg.what = 3;
				msg.obj = plist;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * The clicked view's id is the key into the adapter's static picmap and pinfomap, so those
	 * maps must have been filled for this list by the adapter.
	 */
	private void initproductlist() {
		AdapterForLinearLayout Layoutadpater = new AdapterForLinearLayout(
				DetailActivity.this, null, plist, this);
		productlist.setOnclickLinstener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				Map<Integer, List<String>> map = AdapterForLinearLayout.picmap;
				Map<Integer, String> infomap = AdapterForLinearLayout.pinfomap;
				List<String> picurls = map.get(id);
				String more = infomap.get(id);

				Intent i = new Intent();
				i.putExtra("more", more);
				i.putStringArrayListExtra("purls", (ArrayList<String>) picurls);
				i.setClass(DetailActivity.this, ViewPagerGallery.class);
				startActivity(i);

			}
		});
		productlist.setAdapter(Layoutadpater);
	}

	/**
	 * Copies the loaded detail into views and fields; mainimgurl and wapforshare kept here are
	 * what share later sends.
	 */
	private void getRemoteDetail(final StoreDetailData sd) {
		mainimgurl = sd.imgurl;
		wapforshare = sd.wapurl;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// The 10000 bounds are passed for the main image, unlike the 104 used for avatars.
		Drawable d = asyncImageLoader.loadDrawable(10000, 10000, sd.imgurl,
				mainImg, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						int h = getImgHeight(imageDrawable);
						imageView.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, h));
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setImageDrawable(imageDrawable);
					}
				});
		// With nothing available yet, a centered placeholder is shown; the callback later swaps in
		// the image at full width and computed height.
		if (d == null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainImg.setLayoutParams(lp);
			mainImg.setImageResource(R.drawable.placeholder_loading);
		} else {
			int h = getImgHeight(d);
			mainImg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					h));
			mainImg.setScaleType(ScaleType.FIT_XY);
			mainImg.setImageDrawable(d);
		}

		storeName.setText(sd.storename);
		
		// The listener is attached here rather than in init, so it exists only after a detail has
		// loaded.
		btncomment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (uid != null && !uid.equals("")) {
					
					Intent i = new Intent();
					i.putExtra("storeID", storeId);
					i.putExtra("title", storeName.getText());
					i.putExtra("type", "1");
					i.setClass(DetailActivity.this, PostCommentActivity.class);
					startActivity(i);

				}else{
					Intent i = new Intent();
					i.setClass(DetailActivity.this, MemberActivity.class);
					startActivityForResult(i, 3);
					Toast.makeText(DetailActivity.this, "请登录后发表评论", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		storeArea.setText(sd.area);
		// A category of the literal text "null" shows a fixed placeholder; sd.category must not be
		// a Java null or equals throws.
		if (!sd.category.equals("null")) {
			storeCategory.setText(sd.category);
		} else {
			storeCategory.setText("无");
		}
		tel_text.setText(sd.telnum);
		storeAdd.setText(sd.address);
		storeDes.setText(sd.describe);
		storeDis.setText(sd.distance);
		storex = sd.x;
		storey = sd.y;
		imgurls = sd.picsurl;
		TextView jindian = (TextView) findViewById(R.id.jindian);
		jindian.setText(sd.pv);
		TextView sold = (TextView) findViewById(R.id.sold);
		sold.setText(sd.pv2);
		imageUrlForShare = sd.imgurl;
		// Attached only after loading, while btnCode calls share from init, so share reads
		// whatever the fields hold at tap time.
		btnshare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

	}

	/**
	 * Builds a one-key share from the displayed name and description, mainimgurl and wapforshare;
	 * the SDK is initialised on every call.
	 */
	private void share() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(storeName.getText().toString());
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(storeDes.getText().toString());
		// imageUrl是图片的网络路径
		oks.setImageUrl(mainimgurl);
		// url是分享内容的链接
		oks.setUrl(wapforshare);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Ignores the drawable and sizes every image by screen width at the golden ratio; it also
	 * refreshes the screen size in Constants as a side effect.
	 */
	public int getImgHeight(Drawable d) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;

		int sw = Constants.screenWidth - 12;
		double ratio = 1.618;
		// Example: a 1080-pixel-wide screen gives sw 1068, and 1068 / 1.618 = 660.07, which
		// truncates to 660.
		return (int) (sw / ratio);
	}

	/**
	 * Created once here; submit shows it and handler code 1 dismisses it on either outcome.
	 */
	private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}

	/**
	 * Empty, but needed by the interface, since the adapters are handed this activity.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs for every request and result code: it reloads uid so a login done in MemberActivity
	 * takes effect, then shows a thumbnail if a photo was picked. photouri must be non-null here
	 * or toString throws.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences preference = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		uid = preference.getString("userid", "");

		if (!PicDealActivity.photouri.toString().equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			/*
			 * 下面两个字段需要组合使用 inPurgeable: 当存储Pixel的内存空间在系统内存不足时是否可以被回收
			 * inInputShareable:
			 * 是否可以共享一个InputStream，拷贝多分，这个只有在inPurgeable为true的情况下才生效
			 */
			options.inSampleSize = 10;
			// Subsampling plus RGB_565, which takes two bytes per pixel, keeps the thumbnail
			// bitmap small.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(
					PicDealActivity.photouri.toString(), options);
			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
		}

	}

	protected String getAbsoluteImagePath(Uri uri) {
		// Asks only for the file-path column; managedQuery ties the cursor's life to this
		// activity. A uri with no matching row leaves the cursor before the first row, so
		// getString would throw.
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询多媒体数据库
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 获得图片路径所在列的索引值

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		return cursor.getString(column_index);
	}

}
