/*
 * Shows a paged list of discounts and lets a logged-in user claim one. The scroll listener fetches
 * each page on a background thread and hands it to a Handler on the main thread. That handler
 * appends the page to newslist, the same list object the adapter reads, and refreshes the view.
 * Tapping a row opens its linked store, while a row's button calls makeCut, which sends the
 * discount's cid with the saved user id and shows the reply in a dialog. onCreate must run first,
 * because it reads the user id and stores the screen width that getImgHeight uses.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.DiscountData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.DiscountListItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DiscountActivity extends Activity
{

	AsyncImageLoader asyncImageLoader;
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	private ListView list; // 结果显示列表
	private View listfooter;
	/**
	 * Shared with PoiResultAdapter by reference, so items the handler appends appear after
	 * notifyDataSetChanged; the list only grows.
	 */
	private List<DiscountData> newslist = new ArrayList<DiscountData>();
	/**
	 * Next page number to request; it starts at 1 and rises by one only after a page comes back
	 * with at least one item.
	 */
	private int page = 1;
	ImageView img;
	String user, password;
	String hash;
	/**
	 * An empty uid is treated as logged out; cid holds the discount being claimed, set by makeCut
	 * and read later by its worker thread.
	 */
	private String uid, cid;
	Button mydiscount;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discount_list);
		// 获取用户ID和登录状态该信息
		SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Defaults to an empty string when nothing is saved, which makeCut takes to mean the user
		// must log in first.
		uid = preferences.getString("userid", "");
		hash = preferences.getString("userhash", "");
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in shared static fields that getImgHeight reads when sizing every loaded image.
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;
		// 异步加载图片
		asyncImageLoader = new AsyncImageLoader(this);
		// 初始化界面组件

		list = (ListView) findViewById(R.id.newslist);
		listfooter = LayoutInflater.from(this).inflate(
				R.layout.listfooter, null);
		// Added before setAdapter, so the ListView wraps the adapter in a HeaderViewListAdapter,
		// which the scroll handler casts to when refreshing.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(getApplicationContext(), newslist);
		list.setAdapter(resultAdapter);
		// Once the list lays out with only the footer, onScroll sees 0 + 1 == 1 and requests the
		// first page, so no separate initial load is needed.
		list.setOnScrollListener(new MyOnScrollListener());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// 处理list点击事件
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long rowId)
			{
				// position indexes newslist directly; the loading footer is not a list entry
				if (position >= newslist.size())
				{
					return;
				}
				// An empty storeId means the discount has no linked store.
				String storeid = newslist.get(position).storeId;
				if (storeid.equals(""))
				{
					Toast.makeText(DiscountActivity.this, "无对应商户", Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent();
					intent.putExtra("storeID", storeid);
					intent.setClass(DiscountActivity.this, DetailActivity.class);
					startActivity(intent);
				}
			}
		});
		//跳转到我的优惠券
				mydiscount=(Button)findViewById(R.id.btn_makediscount);
				mydiscount.setVisibility(View.VISIBLE);
				mydiscount.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent resultIntent = new Intent();
						resultIntent.setClass(DiscountActivity.this, MyDiscountActivity.class);
						startActivity(resultIntent);						
						
					}
				});

		// Built in onCreate so progressDialog exists before any claim button can call makeCut,
		// which shows it.
		initprogressDialog();
		// 返回按钮跳转
		img = (ImageView) findViewById(R.id.news_return);
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	// 根据屏幕宽度与图片长宽比计算图片高度
	public int getImgHeight(Drawable d)
	{
		// Scales the image to the screen width less 12 pixels while keeping its aspect ratio: on a
		// 720-pixel screen sw is 708, and a 400 × 200 image gives ratio 2.0 and a height of 354.
		// An intrinsic height of 0 makes the ratio infinite and the result 0.
		int sw = Constants.screenWidth - 12;
		double w = d.getIntrinsicWidth();
		double h = d.getIntrinsicHeight();
		double ratio = w / h;
		return (int) (sw / ratio);
	}

	// 自定义变量保存与查看按钮绑定的数据
	public class ViewHolder
	{
		/**
		 * Kept as the row view's tag, so a recycled row gets its DiscountListItem back without
		 * another lookup.
		 */
		DiscountListItem hi;
	}

	// 自定义适配器
	public class PoiResultAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<DiscountData> newslist;
		private DiscountListItem item;

		public PoiResultAdapter(Context context,
				List<DiscountData> storeSimpleItem)
		{
			mInflater = LayoutInflater.from(context);
			newslist = storeSimpleItem;
		}

		@Override
		public int getCount()
		{
			// Counts only data items; the loading footer comes from the ListView's wrapper, not
			// from this adapter.
			return newslist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Rows are inflated once and then recycled; on reuse, the holder stored in the tag
			// returns the existing item view.
			ViewHolder holder = null;
			if (convertView == null)
			{

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.discount_item, null);
				item = (DiscountListItem) convertView;
				holder.hi = item;
				convertView.setTag(holder);
				convertView.setId(position);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			DiscountData hitem = newslist.get(position);
			// Tagging the image view with its URL lets the callback find it with findViewWithTag.
			// If the row has been recycled for another URL in the meantime, the lookup returns
			// null and the late image is dropped.
			holder.hi.img.setTag(hitem.imgrul);
			// 异步加载图片
			Drawable asyndrawable = asyncImageLoader.loadDrawable(10000, 10000,
					hitem.imgrul,
					holder.hi.img, new AsyncImageLoader.ImageCallback()
					{
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl)
						{
							// 回调方法完成图片设置
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null)
							{
								int h = getImgHeight(imageDrawable);
								imageViewByTag
										.setLayoutParams(new RelativeLayout.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT, h));
								imageViewByTag
										.setScaleType(ImageView.ScaleType.FIT_START);
								imageViewByTag
										.setImageDrawable(imageDrawable);
							}
						}
					});

			// A null return means the image is not ready yet, so a centred placeholder is shown
			// and the callback sets the real image later; otherwise the image is sized at once
			// with getImgHeight.
			if (asyndrawable == null)
			{
				// 如果图片没有加载回来显示默认的loading
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.hi.img.setLayoutParams(lp);
				holder.hi.img.setImageResource(R.drawable.placeholder_loading);
			} else
			{
				// 根据宽度重新设置图片高度
				int h = getImgHeight(asyndrawable);
				holder.hi.img
						.setLayoutParams(new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, h));
				holder.hi.img.setScaleType(ImageView.ScaleType.FIT_START);
				holder.hi.img.setImageDrawable(asyndrawable);
			}

			holder.hi.setPoiData(hitem.title,hitem.content,hitem.time,Integer.toString(hitem.num));
			// The tag is rewritten on every bind, so a recycled button always claims the cid of
			// the row it currently shows.
			holder.hi.btnmake.setTag(hitem.cid);
			holder.hi.btnmake.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{					
						makeCut((String)v.getTag());					
				}
			});
			return convertView;
		}

	}

	public final class MyOnScrollListener implements AbsListView.OnScrollListener
	{

		/**
		 * Guards against overlapping fetches. It is cleared when a request starts and set again
		 * only after a non-empty page, so an empty page or a failed request stops further loading.
		 */
		Boolean finish = true;

		@Override
		public void onScrollStateChanged(
				AbsListView view, int scrollState)
		{
		}

		protected static final int GET_DATA_SUCCESS = 0;

		/*
		 * 判断当前显示的最后一条数据是不是完全显示了，如果完全显示表示是最后一条，要更新数据
		 */
		@Override
		public void onScroll(
				AbsListView view,
				int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// Example: with 10 items plus the footer, totalItemCount is 11; if rows 5 to 10 are
			// visible, 5 + 6 = 11 and the next page is requested.
			int totalItem = firstVisibleItem + visibleItemCount;
			// 数据集最后一项的索引
			if (totalItem == totalItemCount && finish)
			{
				finish = false;
				// An earlier result may have removed the footer, so it is put back to show that
				// loading is in progress.
				if (list.getFooterViewsCount() == 0)
					list.addFooterView(listfooter);
				new Thread()
				{

					@Override
					public void run()
					{
						List<DiscountData> hlist = null;
						try
						{
							// Any exception leaves hlist null, which the handler reports as a
							// service error.
							hlist = new GetJsonData().getDiscountList(Integer.toString(page));

						} catch (Exception e)
						{
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = GET_DATA_SUCCESS;
						msg.obj = hlist;
						mHandler.sendMessage(msg);

					}

				}.start();

			}
		}

		/**
		 * Created on the main thread, so handleMessage runs there and can change the list and its
		 * adapter, which the worker thread must not touch.
		 */
		private Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case GET_DATA_SUCCESS:
					msg.what = GET_DATA_SUCCESS;
					final List<DiscountData> result = (List<DiscountData>) msg.obj;
					if (result == null)
					{
						Toast.makeText(DiscountActivity.this,
								R.string.service_exception,
								Toast.LENGTH_SHORT).show();
					}

					else
					{
						newslist.addAll(result);
						if (result.size() > 0)
						{
							if (list.getFooterViewsCount() > 0)
								list.removeFooterView(listfooter);
							// 更新数据之后要通知view更新(必须在这里才有效)
							HeaderViewListAdapter ha = (HeaderViewListAdapter) list
									.getAdapter();
							PoiResultAdapter wa = (PoiResultAdapter) ha
									.getWrappedAdapter();
							wa.notifyDataSetChanged();
							page++;
							finish = true;
						} else
						{
							// An empty page means there is no more data: the footer is removed and
							// finish stays false, so onScroll never fetches again.
							list.removeFooterView(listfooter);
							finish = false;
						}

					}

					break;

				}

			}
		};

	}

	public void makeCut(String cutid)
	{
		
		cid = cutid;
		// Only a non-empty saved user id counts as logged in; otherwise the login screen opens
		// with request code 3.
		if (!(uid == null || uid.equals("")))
		{
			progressDialog.show();
			new Thread()
			{
				@Override
				public void run()
				{
					// The worker reads the fields cid and uid when it runs, not at the moment
					// makeCut was called.
					String makeCuturl = Constants.serverUrl + "/cut_go_api.php" + "?cid=" + cid + "&uid=" + uid;
					GetJsonData gj = new GetJsonData();
					String res = gj.getCutMade(makeCuturl);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = res;
					handler.sendMessage(msg);
				}
			}.start();

		} else
		{
			Intent i = new Intent();
			i.setClass(DiscountActivity.this, MemberActivity.class);
			startActivityForResult(i, 3);
			Toast.makeText(DiscountActivity.this, "请登录后发表评论", Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				progressDialog.dismiss();
				String res = (String) msg.obj;
				// An empty reply only closes the progress dialog; any other text becomes the
				// dialog's message, with a button that opens MyDiscountActivity.
				if (!res.equals(""))
				{						
					new AlertDialog.Builder(DiscountActivity.this).setTitle("已生成优惠券").setMessage(res)
							.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("查看", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent resultIntent = new Intent();
									resultIntent.setClass(DiscountActivity.this, MyDiscountActivity.class);
									startActivity(resultIntent);						
								}
							}).setNegativeButton("返回", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
				}
			}
		}
	};

	private void initprogressDialog()
	{
		progressDialog = new ProgressDialog(DiscountActivity.this);
		progressDialog.setMessage("正在提交");

	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(
				AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{

		}

	};

}
