/*
 * Shows a paged news list whose rows open their url in WebActivity. onCreate stores the screen
 * size in Constants, then attaches the loading footer and an adapter over newslist. Scrolling to
 * the end fetches the next page through GetJsonData.getNewsList on a worker thread, and the
 * listener's handler appends it to newslist. Each row image is scaled to fill the row width
 * through getImgHeight, which reads the stored screen width.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvifen.qx.adapter.CateAdapter;
import com.obvifen.qx.adapter.SortAdapter;
import com.obvifen.qx.beans.NewsData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.NewsListItem;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity {
	ListAdapter areaAdapter = null;
	ListAdapter resultAdapter = null;
	CateAdapter cateAdapter = null;
	SortAdapter sortAdapter = null;
	AsyncImageLoader asyncImageLoader;
	ImageView img;
	private ListView list;
	private View listfooter;
	private List<NewsData> newslist = new ArrayList<NewsData>();
	private int page = 1;
	String user;
	String password;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_list);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// getImgHeight reads Constants.screenWidth, so this must run before any row image is
		// sized.
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;
		asyncImageLoader = new AsyncImageLoader(this);
		list = (ListView) findViewById(R.id.newslist);
		// 添加listview的加载更多页面
		listfooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		list.addFooterView(listfooter);
		// The adapter holds the newslist instance itself, so appending to newslist and notifying
		// is enough to show a new page.
		resultAdapter = new PoiResultAdapter(getApplicationContext(), newslist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // No header view is added, so the row position indexes newslist directly.
                // the loading footer is not a list entry
                if (position >= newslist.size()) {
                    return;
                }
                final String url=newslist.get(position).url;
                Intent i = new Intent();
				i.putExtra("url", url);
				i.setClass(NewsActivity.this, WebActivity.class);
				NewsActivity.this.startActivity(i);
            }
        });
        img = (ImageView) findViewById(R.id.news_return);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewsActivity.this.finish();
			}
		});
	}

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position,	long id) {
		}
	};
	// 继承OnScrollListener实现分页的类
	public final class MyOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * This gate lives in the listener and nothing else resets it. After an empty page, no
		 * further page is ever requested.
		 */
		Boolean finish=true;
	protected static final int GET_DATA_SUCCESS = 0;
	@Override
	public void onScroll(final AbsListView view,
				final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
				// When the last visible position reaches the total count, footer included, the
				// list is at its end: 8 rows above, 4 visible and 12 in total gives 12 == 12.
				int totalItem = firstVisibleItem + visibleItemCount;
				if (totalItem == totalItemCount) {
					if(finish){
						 finish = false;
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(listfooter);// 设置列表底部视图
						}
						// finish stays false until this reply is handled, so at most one page
						// request runs at a time and replies need no request number.
						new Thread() {
							public void run() {
								List<NewsData> hlist = null;
								try {
									GetJsonData gj = new GetJsonData();
									// Any exception leaves hlist null, which the handler treats as
									// a service error.
									hlist = gj.getNewsList(Integer.toString(page), "0");
								} catch (Exception e) {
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
			}

		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
					msg.what = GET_DATA_SUCCESS;
					@SuppressWarnings("unchecked")
					List<NewsData> result = (List<NewsData>) msg.obj;
					// On failure the footer stays attached and finish goes back to true, so the
					// next scroll to it asks for the page again.
					if (result == null) {
						Toast
								.makeText(NewsActivity.this,
										R.string.service_exception,
										Toast.LENGTH_SHORT).show();
						finish = true;
					} else {
						newslist.addAll(result);
						// A non-empty page is appended, the footer is removed and page advances;
						// the next scroll to the end attaches the footer again.
						if(result.size() > 0){
							if (list.getFooterViewsCount() > 0) {
								// 移除FootView
								list.removeFooterView(listfooter);
							}
							HeaderViewListAdapter ha = (HeaderViewListAdapter)list.getAdapter();
							((PoiResultAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
							page++;
							finish = true;
						}
						else{
							// An empty page removes the footer for good, since finish stays false.
							list.removeFooterView(listfooter);
							finish = false;
						}
					}
				}
		};
	}

	/**
	 * Renders newslist as NewsListItem rows. The image height follows the drawable's aspect ratio
	 * once the drawable is known, and a centered placeholder is shown until then.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<NewsData> newslist;
		/**
		 * Holds only the most recently inflated row; getView reads each row through its ViewHolder
		 * instead.
		 */
		private NewsListItem item;
		public PoiResultAdapter(final Context context, final List<NewsData> storeSimpleItem) {
			this.mInflater = LayoutInflater.from(context);
			this.newslist = storeSimpleItem;
		}

		public int getCount() {
			return newslist.size();
		}

		public Object getItem(final int position) {
			return null;
		}

		public long getItemId(final int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_item, null);
				item = (NewsListItem) convertView;
				holder.hi=item;
				convertView.setTag(holder);
				convertView.setId(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final NewsData hitem = newslist.get(position);
			// Tagging by image URL lets the callback find this view only if it still shows the
			// same item.
			holder.hi.img.setTag(hitem.imgrul);
			Drawable cachedImage = asyncImageLoader.loadDrawable(10000, 10000, hitem.imgrul, holder.hi.img, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						// The height scales with the row width, so a wide image yields a short row
						// and a tall image a long one.
						int h = getImgHeight(imageDrawable);
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, h));
						imageViewByTag.setScaleType(ImageView.ScaleType.FIT_START);
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage == null) {
				// Until the image arrives, the placeholder is centered at its own size instead of
				// stretched.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.hi.img.setLayoutParams(lp);
				holder.hi.img.setImageResource(R.drawable.placeholder_loading);
			} else {
				int h = getImgHeight(cachedImage);
				holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, h));
				holder.hi.img.setScaleType(ImageView.ScaleType.FIT_START);
				holder.hi.img.setImageDrawable(cachedImage);
			}
			holder.hi.setPoiData(hitem.title, hitem.content, hitem.time, Integer.toString(hitem.num));
			return convertView;
		}

	}

	/**
	 * Returns the height that keeps the drawable's aspect ratio at the screen width minus 12: with
	 * a screen 720 wide, sw is 708, and a 400 x 200 image gives ratio 2.0 and a height of 354. A
	 * zero intrinsic height makes the result 0, and a zero width makes the quotient infinite,
	 * which the cast turns into Integer.MAX_VALUE.
	 */
	public int getImgHeight(Drawable d) {
		int sw = Constants.screenWidth -12;
		double w = d.getIntrinsicWidth();
		double h = d.getIntrinsicHeight();
		double ratio = w/h;
		return (int)(sw/ratio);
	}
	public class ViewHolder {
		NewsListItem hi;
	}
}
