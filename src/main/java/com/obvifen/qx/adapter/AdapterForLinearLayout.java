/*
 * Binds a list of StoreProduct objects to rows inflated from store_product_item. Each row shows a
 * picture loaded through AsyncImageLoader, plus the product's name and info text. getView reuses a
 * recycled row's ViewHolder when one is passed in; otherwise it inflates a new row and stores a
 * holder as its tag. While binding, it also records each shown product's image URL list and extra
 * text in static maps keyed by row position. Those maps are shared by all instances and fill only
 * as rows are bound.
 */
package com.obvifen.qx.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.StoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterForLinearLayout extends BaseAdapter {
	/**
	 * Holds the image URL list of the product bound most recently by getView.
	 */
	public static List<String> pl=new ArrayList();
	/**
	 * Maps a row position to that product's image URL list. An entry exists only for positions
	 * already displayed, and a later bind at the same position overwrites it.
	 */
	public static Map<Integer,List<String>>   picmap=new HashMap();
	public static Map<Integer,String>   pinfomap=new HashMap();
	private LayoutInflater mInflater;
	private String storeid;
	private List<? extends Map<String, ?>>   data;

	private List<StoreProduct> productlist;
	private int picposition;
	private String productid;
	private StoreService ss;
	private Activity ac;
     private Context con;
	/**
	 * Caches a row's child views so a recycled row skips findViewById; holderimgurl keeps the
	 * image URL list of the product now bound to the row.
	 */
	public class ViewHolder {
		public ImageView img; // 左边的图片
		public TextView name; // 头部
		public TextView info;
		public TextView price;
		
		List<String>   holderimgurl;
		
	}

	/**
	 * The product list is kept by reference, not copied, so getCount and getView read whatever it
	 * holds at call time.
	 */
	public AdapterForLinearLayout(Context context, List<Map<String, Object>> data ,List<StoreProduct> plist,Activity ac) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 storeid=storeid;
		productlist=plist;
       con=context;
       this.ac=ac;

	}

	public int getCount() {
		return productlist.size();
	}

	/**
	 * Returns the position itself rather than the product, e.g. getItem(3) gives 3.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		com.obvifen.qx.adapter.AdapterForLinearLayout.ViewHolder holder;
		if (convertView == null) {
			holder = new com.obvifen.qx.adapter.AdapterForLinearLayout.ViewHolder();
			convertView = mInflater.inflate(R.layout.store_product_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.store_product_item_pic);
			holder.info = (TextView) convertView.findViewById(R.id.store_product_info);
			holder.name = (TextView) convertView.findViewById(R.id.store_product_title);
			holder.price = (TextView) convertView.findViewById(R.id.store_product_price);
			convertView.setTag(holder);
			// The id is the position at first inflation, and a recycled row keeps it while showing
			// other positions.
			convertView.setId(position);
		} else {
			holder = (com.obvifen.qx.adapter.AdapterForLinearLayout.ViewHolder) convertView.getTag();
		}

		StoreProduct sp=productlist.get(position);
		productid=sp.id;
		pl=sp.imgsurls;
		picmap.put(position, sp.imgsurls);
		pinfomap.put(position, sp.more);
		// productid and picposition are overwritten on every bind, so they name the last row
		// drawn, not a selected one.
		picposition=position;
		
		holder.holderimgurl=sp.imgsurls;
		// The tag names the picture this row shows now, so a late load for a recycled row's
		// earlier product is dropped.
		holder.img.setTag(sp.imgurl);
		AsyncImageLoader asyncImageLoader=new AsyncImageLoader(con);
		// A non-null return is shown at once; null means the picture is not ready, so the
		// placeholder stays until the callback sets the real image.
		Drawable d=asyncImageLoader.loadDrawable(10000,10000,sp.imgurl,holder.img,new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (!imageUrl.equals(imageView.getTag()))
						return;
					// The loaded picture fills the parent RelativeLayout, while the placeholder
					// uses wrap_content so the loading image keeps its own size.
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setImageDrawable(imageDrawable);
					
					
				}
			});
				if(d==null){
					holder.img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					holder.img.setImageResource(R.drawable.placeholder_loading);
				}else{
					holder.img.setImageDrawable(d);
					}
					
								holder.name.setText(sp.name);
								holder.info.setText(sp.info);
								
								
	
		return convertView;
	}
}
