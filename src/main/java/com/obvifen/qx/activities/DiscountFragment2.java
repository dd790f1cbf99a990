/*
 * Shows the signed-in user's discount orders as a list that grows page by page, and opens a detail
 * screen for a tapped entry. onCreateView reads the user id and hash from the "userinfo"
 * preferences and sets up the list with a loading footer, a shared adapter, a scroll listener and
 * a click listener. When the list is scrolled to its last row, MyOnScrollListener fetches the
 * current page on a worker thread and posts the result to its Handler. The Handler then appends
 * the page to newslist, refreshes the adapter and moves to the next page. PoiResultAdapter draws
 * each row and loads its image through AsyncImageLoader, matching late image callbacks to rows by
 * URL tag.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.MyDiscountData2;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.MyDiscountListItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DiscountFragment2 extends Fragment {

	/**
	 * Created in onCreateView and used by every getView call, so rows can only be drawn after
	 * onCreateView has run.
	 */
	AsyncImageLoader asyncImageLoader;
	private TextView tv = null;
	ListAdapter resultAdapter = null;
	/**
	 * The same list object is given to PoiResultAdapter, so entries that the Handler appends here
	 * are what the adapter counts and draws.
	 */
	private List<MyDiscountData2> newslist = new ArrayList<MyDiscountData2>();
	/**
	 * Number of the next page to request; it starts at 1 and only advances after a non-empty page
	 * arrives.
	 */
	private int page = 1;
	private String text;
	private Context con;
	private String id;
	String uid;
	String type;
    String hash;
	private ListView list;
	private View listfooter;

	/**
	 * Used when the system re-creates the fragment; text, con, id and type then stay null until
	 * onCreateView fills con.
	 */
	public DiscountFragment2() {
		super();
	}

	/**
	 * Context, id and type are kept only as fields here; a fragment re-created through the
	 * no-argument constructor takes its context from its activity in onCreateView.
	 */
	public DiscountFragment2(String text, Context con, String id, String type) {
		this.text = text;
		this.con = con;
		this.id = id;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.news_page, container, false);
		if (con == null) {
			con = getActivity();
		}
		SharedPreferences preferences = con.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Both values default to an empty string when nobody is logged in, and they are sent to
		// the server unchanged.
		uid = preferences.getString("userid", "");
		Log.v("myid", uid);
		hash = preferences.getString("userhash", "");
		asyncImageLoader = new AsyncImageLoader(con);

		list = (ListView) v.findViewById(R.id.huodonglist);
		// The footer is added before setAdapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter; the Handler's cast of getAdapter() depends on this.
		listfooter = LayoutInflater.from(con).inflate(R.layout.listfooter, null);
		list.addFooterView(listfooter);
		resultAdapter = new PoiResultAdapter(con, newslist);
		list.setAdapter(resultAdapter);
		list.setOnScrollListener(new MyOnScrollListener());
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the loading footer is not a list entry
				if (position >= newslist.size()) {
					return;
				}
				// Copies every field of the tapped entry into extras; img travels as "imgurl",
				// shoptype as "type" and cupooncode as "code".
				Intent i = new Intent();
				i.putExtra("ali", newslist.get(position).ali);
				i.putExtra("id", newslist.get(position).id);
				i.putExtra("time", newslist.get(position).time);
				i.putExtra("num", newslist.get(position).num);
				i.putExtra("total", newslist.get(position).total);
				i.putExtra("alino", newslist.get(position).alino);
				i.putExtra("imgurl", newslist.get(position).img);
				i.putExtra("title", newslist.get(position).title);				
				i.putExtra("name", newslist.get(position).name);
				i.putExtra("kuaidi", newslist.get(position).kuaidi);
				i.putExtra("tel", newslist.get(position).tel);
				i.putExtra("note", newslist.get(position).note);
				i.putExtra("type", newslist.get(position).shoptype);
				i.putExtra("code", newslist.get(position).cupooncode);
				i.putExtra("info", newslist.get(position).info);
				
				i.setClass(con, MyCupoonDetailActivity.class);
				startActivity(i);

			}

		});
		return v;
	}

	// ----------------------------------------------------------------------加载更多活动数据
	public final class MyOnScrollListener implements OnScrollListener {
		/**
		 * True only while no request is running and more pages may exist. It is set false during a
		 * fetch and stays false after an empty page or a null result, so no further loads start.
		 */
		Boolean finish = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, 10 entries plus the footer give a total of 11; with firstVisibleItem 4
			// and 7 rows visible, 4 + 7 == 11 and a load starts.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& finish) {

				finish = false;
				// The footer was removed after the previous page arrived, so it is shown again
				// while this page loads.
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(listfooter);
				}
				new Thread() {
					@Override
					public void run() {
						// Stays null if the fetch throws, and the Handler reports null as a
						// service error.
						List<MyDiscountData2> hlist = null;
						try {
							GetJsonData gj = new GetJsonData();
							hlist = gj.getMyDiscountList2(Integer.toString(page),uid,hash);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						// The code is the same on failure; the Handler tells success from failure
						// only by whether obj is null.
						msg.what = GET_DATA_SUCCESS;
						msg.obj = hlist;
						mHandler.sendMessage(msg);
					}

				}.start();
			}

		}

		protected static final int GET_DATA_SUCCESS = 0;

		/**
		 * Created while onCreateView runs on the main thread, so handleMessage runs there too and
		 * may touch the list and adapter.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				msg.what = GET_DATA_SUCCESS;

				@SuppressWarnings("unchecked")
				List<MyDiscountData2> result = (List<MyDiscountData2>) msg.obj;
				if (result == null) {
					Toast.makeText(con, R.string.service_exception,
							Toast.LENGTH_SHORT).show();

				} else {
					newslist.addAll(result);
					// A page such as page 1 with 10 entries refreshes the rows, sets page to 2 and
					// allows the next load.
					if (result.size() > 0) {
						if (list.getFooterViewsCount() > 0)
							list.removeFooterView(listfooter);
						HeaderViewListAdapter ha = (HeaderViewListAdapter) list
								.getAdapter();
						PoiResultAdapter pa = (PoiResultAdapter) ha
								.getWrappedAdapter();
						pa.notifyDataSetChanged();
						page++;
						finish = true;
					} else {
						// An empty page is taken as the end of the data: the footer goes away and
						// finish stays false.
						list.removeFooterView(listfooter);
						finish = false;
					}
				}

			}
		};
	}

	// -----------------------------------------------------------------------列表适配器
	public class PoiResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Holds whichever row was inflated last; it is only used to fill the new holder.
		 */
		private MyDiscountListItem item;
		private List<MyDiscountData2> newslist;

		public PoiResultAdapter(Context context,
				List<MyDiscountData2> storeSimpleItem) {
			mInflater = LayoutInflater.from(context);
			newslist = storeSimpleItem;
		}

		/**
		 * Counts only the data entries; the footer row is added by the wrapping
		 * HeaderViewListAdapter.
		 */
		public int getCount() {
			return newslist.size();
		}

		/**
		 * Returns no item, so the click listener reads newslist directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.my_discount_item2,
						null);
				// The root of my_discount_item2 must be a MyDiscountListItem, or this cast fails.
				item = (MyDiscountListItem) convertView;
				holder.hi = item;
				convertView.setTag(holder);
				convertView.setId(position);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyDiscountData2 hitem = newslist.get(position);

			// Tagging the image view with its URL lets the callback find it with findViewWithTag.
			// If the row has since been reused for another URL, the late image is not shown in the
			// wrong row.
			holder.hi.img.setTag(hitem.img);
			Drawable asyndrawable = asyncImageLoader.loadDrawable(100, 100,
					hitem.img, holder.hi.img,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView imageViewByTag = (ImageView) list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								LayoutParams ps = new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT);
								imageViewByTag.setLayoutParams(ps);
								imageViewByTag.setScaleType(ScaleType.FIT_XY);
								imageViewByTag.setImageDrawable(imageDrawable);
							}

						}
					});
			// A null return means the image is not ready yet, so a placeholder is shown until the
			// callback delivers it.
			if (asyndrawable == null) {
				LayoutParams ps = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				holder.hi.img.setLayoutParams(ps);
				holder.hi.img.setScaleType(ScaleType.FIT_XY);
				holder.hi.img.setImageResource(R.drawable.placeholder_loading);
			} else {
				LayoutParams ps = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				holder.hi.img.setLayoutParams(ps);
				holder.hi.img.setImageDrawable(asyndrawable);
			}
			// With num 3 and total 25.00 the row shows "共3件" and "￥25.00", and the status text
			// follows the "订单状态：" label.
			holder.hi.setPoiData(hitem.title, "订单状态：" + hitem.info, "", "共" + hitem.num
					+ "件", "￥" + hitem.total);

			return convertView;

		}

	}

	private OnItemClickListener mOnClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v,

		int position, long id) {

		}

	};

	/**
	 * Stored as the row's tag so that a reused row finds its MyDiscountListItem without another
	 * lookup.
	 */
	public class ViewHolder {
		MyDiscountListItem hi;
	}

}
