/*
 * Shows one news sub-category as a list: row 0 is a headline banner, the following rows are news
 * items, and a footer marks loading. onCreateView fetches the headline ads on a worker thread and
 * signals the main-thread handler with what 0, which builds the banner pager only when ads were
 * returned. MyOnScrollListener fetches the next page whenever the last row is visible and appends
 * it to newslist, the same list PoiResultAdapter renders. A banner thread advances the shared page
 * index every 5 seconds while isContinue is set and posts it to viewHandler; onDestroyView clears
 * the banner field, which ends that loop.
 */
package com.obvifen.qx.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.AdData;
import com.obvifen.qx.beans.NewsData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.NewsListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The three-argument constructor is the only one that sets text, con and id; it keeps id in the
 * arguments, which the system hands back when it re-creates the fragment through the no-argument
 * constructor. onCreateView takes con from the activity and id from the arguments.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment {
	
	private String text;
	private Context con;
	private ListView list;
	private TextView bartitle;
	private TextView tv = null;
	
	private String id;
	ListAdapter resultAdapter = null;
	private List<NewsData> newslist = new ArrayList<NewsData>();
	public List<ImageView> bigimg = new ArrayList<ImageView>(); 
	/**
	 * This is the next page number sent to the server. It starts at 1 and grows by one after every
	 * non-empty page.
	 */
	private int page = 1;
	/**
	 * The fetch thread writes this list, and the main thread reads it only after the what-0
	 * message.
	 */
	List<AdData> hlist = null;
	
	/**
	 * what 0 arrives after the headline fetch ends, whether or not it failed. The banner is built
	 * and shown only for a non-empty list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message m) {
			if (m.what==0){
				if (hlist != null && hlist.size()!=0){
					initViewPager();
					adbar.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	RelativeLayout adbar;
	AsyncImageLoader asyncImageLoader;
	ImageView img;
	private LayoutInflater hdadlayoutInflater;
	private View listfooter;
	
	/**
	 * The fragment keeps Context con from here until onCreateView replaces it with the hosting
	 * activity.
	 */
	public NewsFragment(String text, Context con,String id) {
		this.text = text;
		this.con = con;
		this.id = id;
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	} 
	
	public NewsFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View v =  inflater.inflate(R.layout.news_page, container, false);
		con = getActivity();
		// The arguments must hold "id"; a fragment made with the no-argument constructor and given
		// no arguments would throw here.
		id = getArguments().getString("id");
		
		asyncImageLoader = new AsyncImageLoader(con);
		hdadlayoutInflater = LayoutInflater.from(con);
		// It is inflated without a parent because PoiResultAdapter returns this view as list row
		// 0, so the banner scrolls with the list.
		adbar = (RelativeLayout) hdadlayoutInflater.inflate(R.layout.huodong_ad2, null);
		
		list = (ListView)v.findViewById(R.id.huodonglist);
		
		listfooter = LayoutInflater.from(con).inflate(R.layout.listfooter,
				null);
		
		// Because the footer is added before setAdapter, the ListView wraps the adapter in a
		// HeaderViewListAdapter, which the scroll handler later casts to.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(con, newslist);
		list.setAdapter(resultAdapter);
		
		// No other code here loads news rows, so the listener's bottom-of-list check is what
		// requests every page, including page 1.
		list.setOnScrollListener(new MyOnScrollListener());
		list.setOnItemClickListener(mOnClickListener);
		
		new Thread() {
			public void run() {
				try {
					GetJsonData gd = new GetJsonData();
					String url = Constants.serverUrl
							+ "/news_list_top_api.php" + "?cid=" + id;
					hlist = gd.getAdData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after an exception, so the handler always runs; on
				// failure hlist stays null and no banner is built.
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		return v;
	}
	
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// position 0 is the ad banner row
			// the loading footer is not a list entry
			if (position > newslist.size()) {
				return;
			}
			// Row positions are shifted by one for the banner; with 10 news items, position 3
			// opens newslist index 2 and position 11 is the footer.
			if (position>0){
				final int i = position - 1;
				String url = newslist.get(i).url;
				Intent i1 = new Intent();
				i1.putExtra("source", "news");
				i1.putExtra("title", newslist.get(i).title);
				i1.putExtra("imgurl", newslist.get(i).imgrul);
				i1.putExtra("url", url);
				i1.putExtra("add", newslist.get(i).content);
				i1.setClass(con, WebActivity.class);
				startActivity(i1);
			}
		}
	};
	
	private ImageView[] imageViews = null;  
	private ImageView imageView = null;
	private ViewPager advPager = null;
	private String[] titles=null;
	/**
	 * Holds the banner page to show next. The scroll thread advances it in whatOption, and
	 * onPageSelected overwrites it after a manual swipe.
	 */
	private AtomicInteger what= new AtomicInteger(0); 
	/**
	 * A touch down or move clears it and any other touch action sets it, so auto-scrolling pauses
	 * while a finger is on the banner.
	 */
	private boolean isContinue = true;
	/** The banner's auto-scroll thread; it runs while it is this one and ends once onDestroyView clears it. */
	private volatile Thread banner;
	private final Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the page index itself, not a message kind.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}	
	};
	
	@SuppressWarnings("deprecation")
	private void initViewPager(){
		
		advPager = (ViewPager) adbar.findViewById(R.id.adv_pager);
		ViewGroup group = (ViewGroup)adbar.findViewById(R.id.viewGroup);
		bartitle = (TextView)adbar.findViewById(R.id.titleGroup);
		
		titles = new String[hlist.size()];
		for (int i = 0; i < hlist.size(); i++) {
			titles[i] = hlist.get(i).title;
		}
		// titles[0] requires at least one ad; the handler calls this method only for a non-empty
		// hlist.
		bartitle.setText(titles[0]);
		imageViews = new ImageView[hlist.size()];
		
		for(int i=0;i<hlist.size();i++){  
		    imageView = new ImageView(con);  
		    imageView.setLayoutParams(new LayoutParams(20,12));  
		    imageViews[i] = imageView;  
		    if(i==0){  
		        imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);  
		    }else{  
		        imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);  
		    }  
		    group.addView(imageViews[i]);  
		}  
		
		advPager.setAdapter(new AdvAdapter(hlist,con)); 
		
        advPager.setOnPageChangeListener(new GuidePageChangeListener());

        advPager.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing list from taking the swipe; returning false still lets the
                // pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN	:
                	isContinue = false;
                    break;
                case MotionEvent.ACTION_MOVE	:
                	isContinue = false;
                    break;
                case MotionEvent.ACTION_UP:
                	isContinue = true;
                    break;
                default:
                	isContinue = true;
                    break;
                }
				return false;
			}
        });
        // auto-scrolls the banner while the user is not touching it
        banner = new Thread(new Runnable(){

			public void run() {
				while (banner == Thread.currentThread()) { 
	                 if (isContinue) { 
	                     // The current index is posted before it is advanced, so page 0 shows at
	                     // once, page 1 five seconds later, and so on.
	                     viewHandler.sendEmptyMessage(what.get()); 
	                     whatOption(); 
	                 }  
	             } 
			}
        	
        });
        banner.start();
        
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// ends the banner's thread; the next onCreateView loads the headlines and starts another
		banner = null;
	}
	
    /**
     * Advances the index with wrap-around and then sleeps; with 3 ads, 2 becomes 3, which exceeds
     * 2, so it drops back to 0. The sleep blocks only the banner thread.
     */
    private void whatOption(){
       what.incrementAndGet();  
       if (what.get() > imageViews.length-1) {  
           what.getAndAdd(-imageViews.length);
       }
       try { 
           Thread.sleep(5000);
       } catch (InterruptedException e) { 
       } 
       

    }
	
	/**
	 * Builds one page per ad, each a RelativeLayout holding a clickable image, using
	 * PagerAdapter's View-based overloads.
	 */
	public class AdvAdapter extends PagerAdapter{
		
		private List<AdData> hlist = null;
		private Context con;
		
		public AdvAdapter(List<AdData> hlist,Context con){
			this.hlist = hlist;
			this.con = con;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return hlist.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			
			RelativeLayout adframe = new RelativeLayout(con);
            adframe.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            ImageView img = new ImageView(con);
            img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// Whatever drawable the call returns is applied right away, and the callback sets the
			// background again with the drawable it is handed.
			final Drawable d = asyncImageLoader.loadDrawable(10000, 10000, hlist.get(position).imgurl, img, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					imageView.setBackgroundDrawable(imageDrawable);
				}
			});
			
			img.setBackgroundDrawable(d);
			
			// The tag carries the ad's wapurl to the click handler, which opens it in WebActivity.
			img.setTag(hlist.get(position).wapurl);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent();
					i.putExtra("url", (String)view.getTag());
					i.setClass(con, WebActivity.class);
					startActivity(i);
				}
			});
			adframe.addView(img,0);
			((ViewPager)container).addView(adframe, 0);

			return adframe;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view==obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state, and restoreState ignores what
			// it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	
	private final class GuidePageChangeListener implements OnPageChangeListener{
		
		public void onPageScrollStateChanged(int state) {
		}

		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		    // Repeats the disallow request on every scroll step so the list keeps out of the swipe
		    // until it ends.
		    advPager.getParent().requestDisallowInterceptTouchEvent(true);
		}

		
		public void onPageSelected(int position) {
			// Syncs the shared index with manual swipes, so auto-scroll resumes from the page the
			// user left.
			what.getAndSet(position); 
			bartitle.setText(titles[position]);
			for(int i=0;i<imageViews.length;i++){  
		        
		    	imageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
		           
		    	if(position !=i){  
		                imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
		    	}   
		    }
		}
		
	}
	
	
	/**
	 * Holds the same newslist reference as the fragment, so addAll on the fragment's list plus
	 * notifyDataSetChanged shows new rows.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		private Context con;
		private LayoutInflater mInflater;
		private NewsListItem item;
		private List<NewsData> newslist;

		public PoiResultAdapter(Context context,
				List<NewsData> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			newslist = storeSimpleItem;
			con = context;
		}

		@Override
		public int getCount() {
			// one extra row for the ad banner
			return newslist.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			super.getItemViewType(position);
			// Two view types keep the list from recycling the banner view into a news row, or a
			// news row into the banner.
			return position == 0 ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int vt = getItemViewType(position);
			ViewHolder holder;
			try {
				if (vt == 0) {
					ViewHolderAd holderad;
					if (convertView == null) {
						holderad = new ViewHolderAd();
						if (adbar != null) {
							convertView = adbar;
							holderad.rl = (RelativeLayout) convertView;
							convertView.setTag(holderad);
							convertView.setId(0);
						}
					} else {
						holderad = (ViewHolderAd) convertView.getTag();
					}
				} else if (vt == 1) {
					final NewsData hitem = newslist.get(position - 1);
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(
								R.layout.news_item_2, null);
						item = (NewsListItem) convertView;
						holder.hi = item;
						convertView.setTag(holder);
						convertView.setId(position - 1);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// The view is tagged with its image URL so the async callback can find it with
					// findViewWithTag; if the row has since been recycled for another URL, no view
					// matches and nothing is set.
					holder.hi.img.setTag(hitem.imgrul);
					Drawable asyndrawable = asyncImageLoader.loadDrawable(
							10000, 10000, hitem.imgrul, holder.hi.img,
							new ImageCallback() {
								@Override
								public void imageLoaded(
										Drawable imageDrawable,
										ImageView imageView, String imageUrl) {
									ImageView imageViewByTag = (ImageView) list
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag
												.setLayoutParams(new RelativeLayout.LayoutParams(
														LayoutParams.FILL_PARENT,
														LayoutParams.FILL_PARENT));
										imageViewByTag
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});
					// A null result makes the row show a centred loading placeholder until the
					// callback supplies the image.
					if (asyndrawable == null) {
						holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						holder.hi.img
								.setScaleType(ImageView.ScaleType.CENTER);
						holder.hi.img
								.setImageResource(R.drawable.placeholder_loading);
					} else {
						holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
						holder.hi.img
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
						holder.hi.img.setImageDrawable(asyndrawable);
					}
					holder.hi.setPoiData(hitem.title, hitem.content,
							hitem.time, Integer.toString(hitem.num));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	public class ViewHolder {
		NewsListItem hi;
	}
	
	public class ViewHolderAd {
		RelativeLayout rl;
	}
	
	public final class MyOnScrollListener implements OnScrollListener {
		/**
		 * It is true while no page request is running; onScroll starts a request only when it is
		 * true.
		 */
		Boolean finish = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		protected static final int GET_DATA_SUCCESS = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int totalItem = firstVisibleItem + visibleItemCount;
			// 判断滚动到底部
			if (totalItem == totalItemCount && MyOnScrollListener.this.finish) {
				MyOnScrollListener.this.finish = false;
				// Restores the footer that the handler removed after the previous page, so loading
				// stays visible.
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(listfooter);
				}
				new Thread() {
					@Override
					public void run() {
						List<NewsData> hlist = null;
						try {
							GetJsonData gj = new GetJsonData();
							hlist = gj.getNewsList(Integer.toString(page), id);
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

		/**
		 * It is created on the main thread with the listener in onCreateView, so list and adapter
		 * changes run there.
		 */
		private Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;
				List<NewsData> result = (List<NewsData>) msg.obj;
				// A null result means the request failed.
				if (result == null) {
					// After a failure, finish stays false, so this listener starts no further
					// requests.
					Toast.makeText(con, R.string.service_exception,
							Toast.LENGTH_SHORT).show();
					list.removeFooterView(listfooter);
				} else {
					newslist.addAll(result);
					HeaderViewListAdapter ha;
					// An empty page is taken as the end of the list: the footer goes away, and
					// finish stays false to stop further requests.
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0) {
							list.removeFooterView(listfooter);
						}
						ha = (HeaderViewListAdapter) list.getAdapter();
						((PoiResultAdapter) ha.getWrappedAdapter())
								.notifyDataSetChanged();
						page += 1;
						finish = true;
					} else {
						list.removeFooterView(listfooter);
						finish = false;
					}
				}
			}
		};
	}
}
