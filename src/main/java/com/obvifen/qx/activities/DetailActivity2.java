/*
 * Shows the detail page of one store, named by the storeID intent extra, and lets the user act on
 * it. Worker threads load the store data, main image, product list and latest comment, and the
 * page also handles favouriting, posting a rated comment with an optional photo, dialling, the
 * map, the gallery, a web page and sharing. Each worker hands its result to the single handler as
 * a Message whose what code picks the update: 0 is the full detail, 1 a comment post reply, 2 a
 * favourite toggle, 3 the product list and 4 a comment refresh. Login state is the userid string
 * in the userinfo preferences, read in onCreate and read again after every returned activity
 * result. Child activities use request code 1 to pick a picture and 3 to log in.
 */
package com.obvifen.qx.activities;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.adapter.AdapterForLinearLayout;
import com.obvifen.qx.beans.StoreDetailData;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.tools.PostData;
import com.obvifen.qx.tools.StoreService;
import com.obvifen.qx.widget.LinearLayoutForListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailActivity2 extends Activity implements OnClickListener {

	/**
	 * Message code for the first full load; the handler also reacts to the literal codes 1 to 4
	 * sent by other workers.
	 */
	protected static final int SUCCESS_GET_INFO = 0;
	private TextView storeName;
	private TextView storeArea;
	private TextView storeCategory;
	private TextView storeAdd;
	private TextView storeDes;
	private TextView storeDis;
	private TextView tel_text;
	/**
	 * Main image URL kept for the share button, which builds the cached file name from it.
	 */
	String imageUrlForShare;
	
	private ImageView imgreturn;
	private ImageView photo;
	private EditText comment;
	private RelativeLayout moreComment;
	private String uid;
	private RatingBar star;
	/**
	 * Set only when the detail data carries a non-empty web address; the gowap button is made
	 * visible at the same moment.
	 */
	private String wapurl;
	private String storeId;
	/**
	 * Rating read on the UI thread at submit time so the worker thread can send it as text.
	 */
	float rate;

	private LinearLayoutForListView productlist;
	private LinearLayout tel;
	private LinearLayout address;

	/**
	 * Gallery URLs, empty until getRemoteDetail replaces the list with the detail data's picsurl;
	 * a tap on the main image passes it whole to the gallery.
	 */
	private List<String> imgurls = new ArrayList<String>();
	private ImageView mainImg;
	/**
	 * Store coordinates from the detail data; the address handler treats 1.0 in either one as
	 * having no location.
	 */
	private double storex;
	private double storey;
	
	private Button pickpic;
	
	private ProgressBar pload;
	/**
	 * Last product list fetched by getplist's worker; the handler receives the same list inside
	 * the message.
	 */
	private List<StoreProduct> plist;
	/**
	 * Comment text captured on the UI thread before the submit worker starts.
	 */
	private String cstring;
	/**
	 * Server reply to the last comment post; the handler treats "1" as success.
	 */
	private String res;
	private LinearLayout info;
	private View loadingView;
	/**
	 * Message code of the most recent getData call; the worker reads this field, not its own
	 * argument, when it builds the message.
	 */
	private int whatnum;
	private int cm = 0;//评论数
	private RatingBar rbar;
	private Button submit ;
	
	private Bitmap uploadbmp;
	private ImageView fav;
	private ProgressDialog progressDialog;
	private Button gowap;
	
	private Animation enterAnim;
	private Animation exitAnim;
	/**
	 * Created on the UI thread, so every message posted by the worker threads is handled there,
	 * where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Code 0 comes from the first getData call. It fills the whole page and swaps the
			// loading footer for the info block. A null result means the fetch failed, so only an
			// error toast is shown.
			if (message.what == SUCCESS_GET_INFO) {
				loadingView.setVisibility(View.GONE);
				StoreDetailData sd=(StoreDetailData) message.obj;
				if(sd!=null){     
					getRemoteDetail(sd);
					info.setVisibility(View.VISIBLE);
					getplist();
					setComment(sd);
					String u=sd.wapurl;
					if(u!=null && !u.equals("")){
						gowap.setVisibility(View.VISIBLE);
						wapurl=sd.wapurl;
					}
				}else{
					Toast.makeText(DetailActivity2.this, R.string.service_exception,Toast.LENGTH_SHORT).show();
				}
			}
			// Code 1, a comment post reply. On "1" the form is reset (text, thumbnail, rating),
			// and getData(4) fetches the detail again only to refresh the comment summary.
			// photouri is reset so that later activity results no longer show the old photo.
			if(message.what==1){
				String res=(String) message.obj;
				if(res.equals("1")){
					progressDialog.dismiss();
					comment.setText("");
					photo.setVisibility(View.INVISIBLE);
					rbar.setRating(((float) 0.00));
					getData(4);
					PicDealActivity.photouri=Uri.parse("");
					Toast.makeText(DetailActivity2.this, "评论成功", Toast.LENGTH_SHORT).show();
				}else{
					progressDialog.dismiss();
					Toast.makeText(DetailActivity2.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			// Code 3, the product list from getplist; the spinner is hidden even when the list is
			// null.
			if(message.what==3){
				List<StoreProduct> plist= (List<StoreProduct>) message.obj;
				if(plist!=null){
					initproductlist(plist);
				}
				pload.setVisibility(View.GONE);
			}
			// Code 2, a favourite toggle reply: "0" means added, "1" means removed, and anything
			// else, null included, is reported as a network error.
			if(message.what==2){
				String res=(String) message.obj;
				if("0".equals(res)){//收藏成功
					Toast.makeText(DetailActivity2.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}else if("1".equals(res)){
					Toast.makeText(DetailActivity2.this, "取消收藏", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(DetailActivity2.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			// Code 4, the detail fetched again after a post; only the comment block is updated,
			// and the rest of the page stays as first loaded.
			if(message.what==4 ){
				StoreDetailData sd=(StoreDetailData) message.obj;
				if(sd!=null){
					setComment(sd);
				}
			}
		}
	};


	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poidetail);
		// An empty userid means not logged in; the favourite and submit handlers check it before
		// sending anything.
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		uid = sp.getString("userid", "");

		// The info block and the loading footer both go into lite_list; info stays hidden until
		// the first load succeeds.
		info=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.poiinfo, null);

		LinearLayout scroll = (LinearLayout) findViewById(R.id.lite_list);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		Intent thisintent=getIntent();

		scroll.addView(info, layoutParams);


		pload=(ProgressBar) findViewById(R.id.productloading);
		star=(RatingBar) findViewById(R.id.store_star);
		gowap=(Button) findViewById(R.id.gowap);
		gowap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.putExtra("url", wapurl);
				i.setClass(DetailActivity2.this, WebActivity.class);
				startActivity(i);
			}
		});
		// getExtras() is read without a check, so the launching intent must carry the storeID
		// extra.
		storeId = thisintent.getExtras().getString("storeID");

		moreComment=(RelativeLayout) findViewById(R.id.more_comment);

		moreComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// cm stays 0 until setComment runs, so a tap before the first load, or on a store
				// with no comments, does nothing.
				if(cm>0){
					Intent i=new Intent();
					i.putExtra("fid", storeId);
					i.putExtra("type", "1");
					i.setClass(DetailActivity2.this, CommentListActivity.class);
					startActivity(i);
				}

			}
		});

		loadingView = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);

		scroll.addView(loadingView, layoutParams);
		loadingView.setVisibility(View.VISIBLE);
		info.setVisibility(View.GONE);


		comment=(EditText) findViewById(R.id.store_comment);

		rbar=(RatingBar)findViewById(R.id.ratingbar1);
		pickpic=(Button) findViewById(R.id.comment_photo);
		pickpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(DetailActivity2.this,SelectPicPopupWindow.class);
				// onActivityResult reads the chosen picture from PicDealActivity.photouri, not
				// from the returned intent.
				startActivityForResult(i, 1);
			}
		});
		photo=(ImageView) findViewById(R.id.comment_photo_thumnil);

		
		fav=(ImageView) findViewById(R.id.topshoucang);
		fav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, the server call toggles the favourite and its reply reaches the
				// handler as code 2; otherwise the login screen opens with request code 3.
				if(uid!=null && !uid.equals("")){
					new Thread(){
						public void run(){
							GetJsonData jj=new GetJsonData();
							String res=jj.shoucangStore(uid, storeId);
							Message msg=new Message();
							msg.what=2;
							msg.obj=res;
							handler.sendMessage(msg);
						}
					}.start();
				}else{
					Intent i=new Intent();
					i.setClass(getApplicationContext(), MemberActivity.class);
					startActivityForResult(i, 3);
				}
			}
		});

		initprogressDialog();
		submit=(Button) findViewById(R.id.comment_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(uid!=null&&!uid.equals("")){
					cstring=comment.getText().toString();
					rate=rbar.getRating();
					// Empty text is rejected before any request is made; a rating alone is not
					// sent.
					if(cstring!=null && !cstring.equals("")){
						progressDialog.show();

						new Thread(){
							public void run(){
								PostData pd=new PostData();
								String u="";
								// With no picked photo the image argument stays an empty string.
								if(PicDealActivity.photouri!=null && !PicDealActivity.photouri.equals("")){
									u= PicDealActivity.photouri.toString();
								}
								try {          
									// Type "1" is the same type the more-comments row passes to
									// CommentListActivity.
									res=pd.subComment("1", cstring,Float.toString(rate), u, storeId, uid);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								Message msg =new Message();
								msg.what=1;
								msg.obj=res;
								handler.sendMessage(msg);

							}
						}.start();

					}else{
						Toast.makeText(DetailActivity2.this, "评论不能为空", Toast.LENGTH_SHORT).show();
					}

				}else{
					Intent i=new Intent();
					i.setClass(DetailActivity2.this, MemberActivity.class);
					startActivityForResult(i, 3);
					Toast.makeText(DetailActivity2.this, "请登录后发表评论", Toast.LENGTH_SHORT).show();
				}
			}
		});



		mainImg = (ImageView) findViewById(R.id.imageView1);
		storeName = (TextView) findViewById(R.id.store_detail_name);
		storeArea = (TextView) findViewById(R.id.text2_area_value);
		storeCategory = (TextView) findViewById(R.id.text2_category_value);
		tel_text= (TextView) findViewById(R.id.tel_number);
		storeAdd = (TextView) findViewById(R.id.store_detail_add);
		storeDes = (TextView) findViewById(R.id.store_detail_des);
		storeDis = (TextView) findViewById(R.id.store_detail_dis);
		productlist = (LinearLayoutForListView) findViewById(R.id.store_detail_product_list);

		imgreturn = (ImageView) findViewById(R.id.detail_return); 



		imgreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailActivity2.this.finish();
			}
		});



		mainImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("storeid", storeId);
				i.putExtra("gallerycount", imgurls.size());

				i.putStringArrayListExtra("purls", (ArrayList<String>) imgurls);
				i.setClass(DetailActivity2.this, ViewPagerGallery.class);
				startActivity(i);
			}
		});

		address=(LinearLayout) findViewById(R.id.detail_address);
		address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Either coordinate at 1.0 counts as no location; note that storex is sent under
				// locatey and storey under locatex.
				if(storex!=1.0 && storey!=1.0){
					Intent i=new Intent();
					i.putExtra("locatey", storex);
					i.putExtra("locatex", storey);
					i.setClass(DetailActivity2.this, com.obvifen.qx.activities.rentcar.StoreMapActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(DetailActivity2.this,"暂无坐标",Toast.LENGTH_SHORT).show();
				}

			}
		});
		tel=(LinearLayout) findViewById(R.id.store_tel);
		tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The number is taken from the displayed text, so it is whatever getRemoteDetail
				// last set; ACTION_DIAL only opens the dialer with it filled in.
				String telstring=(String) tel_text.getText();
				telstring=telstring.trim();
				if(telstring!=null && !telstring.equals("")){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+telstring));
					startActivity(intent);
				}
			}
		});
		
		enterAnim = AnimationUtils.loadAnimation(this, R.anim.anim_enter); 
		exitAnim = AnimationUtils.loadAnimation(this, R.anim.anim_exit);
		// Started last, after every view field is assigned, because the handler writes into those
		// views when code 0 arrives.
		getData(SUCCESS_GET_INFO);
	}

	/**
	 * Fetches the whole store detail on a new thread and posts it with the given code. Any
	 * exception leaves the data null, which code 0 reports as a service error and code 4 ignores.
	 */
	private void getData(final int num) {
		whatnum=num;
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

			}
		}.start();

	}

	/**
	 * Fills the latest-comment summary and stores the count in cm. With zero comments the
	 * first-comment row is hidden and no avatar is requested. Otherwise a 104 by 104 avatar is
	 * requested, and the default head shows until the loader returns a drawable.
	 */
	private void setComment(StoreDetailData dd) {
		TextView commentname=(TextView)findViewById(R.id.store_detail_comment_user);
		TextView commenttext=(TextView)findViewById(R.id.store_comment_user_first);
		TextView commentnum=(TextView) findViewById(R.id.TextView2);
		ImageView commenthead=(ImageView) findViewById(R.id.userhead);
		LinearLayout first_comment=(LinearLayout) findViewById(R.id.first_comment);
		commentname.setText(dd.commentname);
		commenttext.setText(dd.commenttext);
		cm=dd.commentnum;
		commentnum.setText(Integer.toString(dd.commentnum));
		if(dd.commentnum==0){
			first_comment.setVisibility(View.GONE);
		}else{
			first_comment.setVisibility(View.VISIBLE);
			AsyncImageLoader asyncImageLoader=new AsyncImageLoader(this);
			Drawable d= asyncImageLoader.loadDrawable(104, 104,dd.commenthead, commenthead, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}
			});
			if(d==null){
				commenthead.setImageResource(R.drawable.default_head);
			}else{
				commenthead.setImageDrawable(d);
			}
		}
	}

	/**
	 * Loads the products on a new thread and hands them to the handler as code 3; it is started
	 * only after a successful first detail load.
	 */
	private void getplist() {
		new Thread(){
			public void run(){
				StoreService service=new StoreService();
				plist=	service.getproduct(storeId);
				Message msg=new Message();
				msg.what=3;
				msg.obj=plist;
				handler.sendMessage(msg);
			}

		}.start();
	}
	/**
	 * Each product row's click is looked up in the adapter's static picmap and pinfomap, keyed by
	 * the clicked view's id. The ids the adapter gives its rows must therefore match those keys.
	 * The row's pictures and extra text go to the gallery.
	 */
	private void initproductlist(List<StoreProduct> plist) {
		AdapterForLinearLayout Layoutadpater=new AdapterForLinearLayout(this, null, plist,this);
		productlist.setOnclickLinstener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int id=arg0.getId();
				Map<Integer,List<String>> map=AdapterForLinearLayout.picmap;
				Map<Integer,String>infomap=AdapterForLinearLayout.pinfomap;
				List<String> picurls=map.get(id);
				String more=infomap.get(id);
				Intent i=new Intent();
				i.putExtra("more", more);
				i.putStringArrayListExtra("purls", (ArrayList<String>)picurls);
				i.setClass(DetailActivity2.this, ViewPagerGallery.class);
				startActivity(i);
			}
		});
		productlist.setAdapter(Layoutadpater);
	}

	/**
	 * Fills the header and text fields from the detail data, and records the coordinates, gallery
	 * URLs and share image URL that the click handlers read later.
	 */
	private void getRemoteDetail(StoreDetailData sd) {
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		Drawable d = asyncImageLoader.loadDrawable(10000, 10000, sd.imgurl,
				mainImg, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable,
					ImageView imageView, String imageUrl) {
				int h=getImgHeight(imageDrawable);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,h));
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageDrawable(imageDrawable);

			}
		});
		// No drawable yet: a loading placeholder is centred at its natural size. When the callback
		// above receives the image, it applies the full width and computed height.
		if (d == null) {
			RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mainImg.setLayoutParams(lp);

			mainImg.setImageResource(R.drawable.placeholder_loading);

		} else {
			int h=getImgHeight(d);
			mainImg.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,h));
			mainImg.setScaleType(ScaleType.FIT_XY);
			mainImg.setImageDrawable(d);
		}
		storeName.setText(sd.storename);
		storeArea.setText(sd.area);
		// The service sends the literal text "null" for a missing category, and a placeholder word
		// is shown instead.
		if (!sd.category.equals("null")) {
			storeCategory.setText(sd.category);
		} else {
			storeCategory.setText("无");
		}
		tel_text.setText(sd.telnum);
		storeAdd.setText(sd.address);
		storeDes.setText(sd.describe);
		storeDis.setText(sd.distance);
		star.setRating(sd.star);
		storex = sd.x;
		storey = sd.y;

		imgurls = sd.picsurl;
		ImageView share=(ImageView) findViewById(R.id.topfenxiang);
		imageUrlForShare=sd.imgurl;
		// A new share listener is set each time getRemoteDetail runs, and it reads
		// imageUrlForShare only when tapped.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// share the locally cached copy of the main image
				File bitmapFile = new File(Constants.PIC_FILE_DIR+imageUrlForShare.substring(imageUrlForShare.lastIndexOf("/")+1));
				Uri u = Uri.fromFile(bitmapFile);
				intent.putExtra(Intent.EXTRA_STREAM, u);
				intent.putExtra(Intent.EXTRA_TITLE, storeName.getText().toString());
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享自趣享");
				intent.putExtra(Intent.EXTRA_TEXT, "这家店很好："+storeName.getText().toString()+","+storeAdd.getText().toString());
				startActivity(Intent.createChooser(intent, DetailActivity2.this.getTitle()));
			}
		});
	}
	/**
	 * Returns a golden-ratio height for a full-width image: screen width minus 12 pixels, divided
	 * by 1.618 and truncated. On a 720-pixel-wide screen that is 708 / 1.618 = 437.6, so 437. The
	 * height depends only on the screen width, and the call also stores the screen size in
	 * Constants.
	 */
	public int getImgHeight(Drawable d){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;
		int sw=Constants.screenWidth-12;
		double ratio=1.618;

		return (int) (sw/ratio);
	}
	/**
	 * Shown while a comment is being posted and dismissed by the handler's code 1 branch on either
	 * outcome.
	 */
	private void initprogressDialog(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在提交");
	}

	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		uid = sp.getString("userid", "");
		if(!PicDealActivity.photouri.toString().equals("")){
			BitmapFactory.Options options = new BitmapFactory.Options();

			// Subsampling by 10 shrinks each side for the thumbnail; the decoder rounds the factor
			// down to a power of two, so each side is divided by 8 in practice.
			options.inSampleSize = 10;   

			// RGB_565 stores 2 bytes per pixel instead of 4, which halves the thumbnail's memory
			// again.
			options.inPreferredConfig = Bitmap.Config.RGB_565;    

			options.inPurgeable = true;

			options.inInputShareable = true;   

			Bitmap bitmap = BitmapFactory.decodeFile(PicDealActivity.photouri.toString(), options);
			photo.setImageBitmap(bitmap);
			photo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Maps a media content URI to its file path by querying the DATA column and reading the first
	 * row; managedQuery ties the cursor to this activity's lifecycle.
	 */
	protected String getAbsoluteImagePath(Uri uri){
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		cursor.moveToFirst();

		return cursor.getString(column_index);
	}


}
