/*
 * Lists the logged-in user's own discounts inside a fragment, one page at a time. onCreateView
 * reads the saved user id and hash and builds the list with a loading footer. The scroll listener
 * fetches each page on a background thread using page, uid and hash. A main-thread Handler then
 * appends the page to newslist and refreshes the adapter that shares that list. Tapping a row does
 * something only when type is "2": a row whose qudaoid is "2" opens a web page, and any other row
 * opens the store detail.
 */
package com.obvifen.qx.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.MyDiscountData;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.widget.MyDiscountListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * con, id and type are set only by the four-argument constructor, which also keeps type in the
 * arguments. A fragment the platform re-creates through the no-argument constructor takes con
 * from its activity and type from the arguments in onCreateView; the item click reads type.
 */
@SuppressLint("ValidFragment")
public class DiscountFragment extends Fragment {
	
	private TextView tv = null;
	private String text;
	private Context con;
	AsyncImageLoader asyncImageLoader;
	ListAdapter resultAdapter = null;
	/**
	 * Decides whether row taps do anything; only the value "2" is handled.
	 */
	String type;
	private String id;
	private ListView list; // 结果显示列表
	private View listfooter;
	/**
	 * The same object the adapter holds, so appended pages appear after notifyDataSetChanged.
	 */
	private List<MyDiscountData> newslist = new ArrayList<MyDiscountData>();
	/**
	 * Page to request next; it advances only after a non-empty page arrives.
	 */
	private int page = 1;
	String uid, hash;
	public DiscountFragment(String strText, Context con,String id,String type) {
        super();
        this.text = strText;
        this.con = con;
        this.id = id;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }
	
	public DiscountFragment() {
        super();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_page,container,false);
		if (con == null) {
			con = getActivity();
			type = getArguments().getString("type");
		}
		SharedPreferences preferences = con.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Both values are empty strings when nothing is saved; they are sent unchanged with every
		// page request.
		uid = preferences.getString("userid", "");
		hash = preferences.getString("userhash", "");
		asyncImageLoader = new AsyncImageLoader(con);
		list = (ListView) v.findViewById(R.id.huodonglist);		
		listfooter = LayoutInflater.from(con).inflate(R.layout.listfooter, null);
		// The footer shows that loading is in progress; because it is added before setAdapter,
		// getAdapter returns the HeaderViewListAdapter that the handler casts.
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(con, newslist);
		list.setAdapter(resultAdapter);
		// With only the footer shown, the first onScroll sees 0 + 1 == 1 and loads page 1.
		list.setOnScrollListener(new MyOnScrollListener());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// 处理list点击事件
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long rowId)
			{
				// the loading footer is not a list entry
				if (position >= newslist.size()) {
					return;
				}
				// Taps on rows of any other type are ignored.
				if (type.equals("2")) {
					String storeid = newslist.get(position).storeId;
					String qudaoid = newslist.get(position).qudaoid;
					String wapurl = newslist.get(position).wap;
					if (storeid.equals(""))
					{
						Toast.makeText(con, "无对应商户", Toast.LENGTH_SHORT).show();
					} else
					{
						// A qudaoid of "2" opens the row's wap address in WebActivity; every other
						// value opens the store detail by storeID. A row with no store only shows
						// a toast.
						if(qudaoid.equals("2")){
							Intent intent = new Intent();
							intent.putExtra("url", wapurl);
							intent.setClass(con, WebActivity.class);
							startActivity(intent);
						}else if(!qudaoid.equals("2")){
							Intent intent = new Intent();
							intent.putExtra("storeID", storeid);
							intent.setClass(con, DetailActivity.class);
							startActivity(intent);
						}
						
					}
				}
				
			}
		});
		
		return v;
	}
	
	public class ViewHolder
	{
		MyDiscountListItem hi;
	}
	// 自定义适配器
		public class PoiResultAdapter extends BaseAdapter
		{
			private LayoutInflater mInflater;
			private List<MyDiscountData> newslist;
			private MyDiscountListItem item;

			public PoiResultAdapter(Context context,
					List<MyDiscountData> storeSimpleItem)
			{
				mInflater = LayoutInflater.from(context);
				newslist = storeSimpleItem;
			}

			@Override
			public int getCount()
			{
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
				// Rows are recycled; the holder in the tag returns the existing
				// MyDiscountListItem.
				ViewHolder holder = null;
				if (convertView == null)
				{

					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.my_discount_item, null);
					item = (MyDiscountListItem) convertView;
					holder.hi = item;
					convertView.setTag(holder);
					convertView.setId(position);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				MyDiscountData hitem = newslist.get(position);
				// The URL tag lets the callback find the image view. A row recycled for another
				// URL no longer matches, so a late image is dropped.
				holder.hi.img.setTag(hitem.imgurl);
				// 异步加载图片
				Drawable asyndrawable = asyncImageLoader.loadDrawable(100,100,hitem.imgurl,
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

									// A loaded image fills its parent and is stretched with
									// FIT_XY, ignoring its aspect ratio.
									imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
									imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);
									imageViewByTag.setImageDrawable(imageDrawable);
								
								}
							}
						});

				if (asyndrawable == null)
				{
					// 如果图片没有加载回来显示默认的loading

					holder.hi.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					holder.hi.img.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.hi.img.setImageResource(R.drawable.placeholder_loading);
				} else
				{
					// Only the drawable is set here; the layout params stay as the view last had
					// them.
					holder.hi.img.setImageDrawable(asyndrawable);
				}

				holder.hi.setPoiData(hitem.title,hitem.content,hitem.time,hitem.discount,hitem.code);
				holder.hi.isused.setText(hitem.status);
				holder.hi.qudao.setText(hitem.qudao);
				return convertView;
			}

		}
		public final class MyOnScrollListener implements AbsListView.OnScrollListener
		{

			/**
			 * Cleared while a request is out and set again only after a non-empty page; an empty
			 * page or a null result leaves it false, which ends loading.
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
				// Example: 8 items plus the footer make totalItemCount 9; if rows 3 to 8 are
				// visible, 3 + 6 = 9 and a fetch starts.
				int totalItem = firstVisibleItem + visibleItemCount;
				// 数据集最后一项的索引
				if (totalItem == totalItemCount && finish)
				{
					finish = false;
					if (list.getFooterViewsCount() == 0)
						list.addFooterView(listfooter);
					new Thread()
					{

						@Override
						public void run()
						{
							GetJsonData gj;
							List<MyDiscountData> hlist = null;
							try
							{
								gj = new GetJsonData();
								// Exceptions leave hlist null, which the handler reports as a
								// service error.
								hlist = gj.getMyDiscountList(
										Integer.toString(page),
										uid,hash);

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
			 * Bound to the main thread, so changes to the list and adapter happen there.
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
						final List<MyDiscountData> result = (List<MyDiscountData>) msg.obj;
						if (result == null)
						{
							Toast.makeText(con,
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
								// No items came back: the footer is removed and finish stays
								// false, so onScroll fetches no further page.
								list.removeFooterView(listfooter);
								finish = false;
							}

						}

						break;

					}

				}
			};

		}
		/** 列表项处理 */
		private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{

			}

		};
	
}
