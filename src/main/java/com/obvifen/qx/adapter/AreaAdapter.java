/*
 * Drives a two-level area picker from a fixed in-memory table in which each inner list is one
 * group. In each group, index 0 is the shared "all areas" entry and index 1 names the group. With
 * typeIndex 0 the adapter is at top level and lists one row per group, showing each group's
 * index-1 entry. setTypeIndex with a positive index switches to that group's own entries. Rows are
 * inflated fresh on each getView call and indented with blank spacer views to show depth.
 */
package com.obvifen.qx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.qx.activities.R;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter{
	   
    /**
     * True exactly when the last index given to setTypeIndex was 0 or less.
     */
    private boolean isTopLevel = true;
    private ArrayList<ArrayList<String>> mData;
     
    private LayoutInflater mInflater;
    /**
     * Index into mData of the group in focus; 0 selects the top-level view.
     */
    private int typeIndex = 0;
    private Context context;


    
    public AreaAdapter(Context mContext){
        this.context = mContext;
        mInflater = LayoutInflater.from(mContext);    
        mData = getData();
    }
 
    public ArrayList<ArrayList<String>> getDataList(){
        return mData;
    }

    /**
     * Returns entry 1 of the current group, the same text the top level shows for it; e.g.
     * typeIndex 2 gives the second entry of the third list. ArrayList.get throws
     * IndexOutOfBoundsException when typeIndex is outside mData.
     */
    public String getSelect(){
    	ArrayList<String> item=mData.get(typeIndex);
    	return item.get(1);
    }
    public boolean isTopLevel(){
        return isTopLevel;
    }
     
   /**
    * The index is stored as given and must be below mData.size() before getCount or getView runs;
    * any value of 0 or less returns to the top level.
    */
   public void setTypeIndex(int index){
        typeIndex = index;
        if(index>0){
            isTopLevel = false;
        }else{
            isTopLevel = true;
        }
    }
     
  /**
   * Example: group 1 holds 7 entries, so its sub-level list has 7 rows.
   */
  public int getCount() {
      
        // sub-level lists show every entry, row 0 being the leading "all areas" one
        return isTopLevel?mData.size():mData.get(typeIndex).size();            
    }
 
    public Object getItem(int position) {
         
        return null;
    }
 
    public long getItemId(int position) {
         
        return 0;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
         
        // A new row is inflated on every call and convertView is not reused, so the spacer views
        // added below start from a bare layout each time.
        View view = mInflater.inflate(R.layout.dialog_list_item, null);
        if(isTopLevel){
            View v = new View(context);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(30,30);
            v.setLayoutParams(param);
			String area = mData.get(position).get(1);
			((TextView)view.findViewById(R.id.id_area)).setText(area);
            // At top level, row 0 (all areas) carries the check mark and no indent; every other
            // group row gets a spacer 30 pixels wide in front.
            if(position == 0){  
                view.findViewById(R.id.ic_checked).setVisibility(View.VISIBLE);
            }else{
                ((LinearLayout)view).addView(v,0);
            }      
        }else{
            String area = mData.get(typeIndex).get(position);
			((TextView)view.findViewById(R.id.id_area)).setText(area);
            // Inside a group, row 0 gets no spacer, and row 1 (the group's own name) gets a
            // 30-pixel spacer and the check mark. Rows 2 and up get a 60-pixel spacer, e.g. row 3
            // of group 1 sits 60 pixels in.
            if(position == 1){
                View v = new View(context);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(30,30);
                v.setLayoutParams(param);
                view.findViewById(R.id.ic_checked).setVisibility(View.VISIBLE); 
                ((LinearLayout)view).addView(v,0);
            }else if(position>1){
                View v = new View(context);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(60,30);
                v.setLayoutParams(param);
                ((LinearLayout)view).addView(v,0);              
            }
        }
        return view;
    }
     
    /**
     * Builds ten groups, each starting with the all-areas entry; group 0 holds that entry twice,
     * the second copy with a trailing space.
     */
    private ArrayList<ArrayList<String>> getData(){
        ArrayList<ArrayList<String>> mData = new ArrayList<ArrayList<String>>();
        ArrayList<String> quanbu = new ArrayList<String>();
        quanbu.add("全部地区");
        quanbu.add("全部地区 ");
        mData.add(quanbu);
        
        ArrayList<String> hongkou = new ArrayList<String>();
        hongkou.add("全部地区");
        hongkou.add("新市区");
        hongkou.add("高开区");
        hongkou.add("天鹅路");
        hongkou.add("廉良街");
        hongkou.add("乐凯南大街");
        hongkou.add("朝阳北大街");
        mData.add(hongkou);
         
        ArrayList<String> zhabei = new ArrayList<String>();
        zhabei.add("全部地区");
        zhabei.add("北市区");
        zhabei.add("莲池北大街");
        zhabei.add("朝阳北大街");
        zhabei.add("裕华西路");
        zhabei.add("永华北大街");
        mData.add(zhabei);
         
        ArrayList<String> xuhui = new ArrayList<String>();
        xuhui.add("全部地区");
        xuhui.add("南市区");
        xuhui.add("裕华东路");
        xuhui.add("建华大街");
        xuhui.add("市府前街");
        mData.add(xuhui);
 
        ArrayList<String> changning = new ArrayList<String>();
        changning.add("全部地区");
        changning.add("易县");
        changning.add("永宁山");
        changning.add("开元北大街");
        changning.add("同兴西路");
        mData.add(changning);
          
        ArrayList<String> yangpu = new ArrayList<String>();
        yangpu.add("全部地区");
        yangpu.add("阜平县");
        mData.add(yangpu);
         
        ArrayList<String> qingpu= new ArrayList<String>();
        qingpu.add("全部地区");
        qingpu.add("定州市");
        mData.add(qingpu);

        ArrayList<String> songjiang= new ArrayList<String>();
        songjiang.add("全部地区");
        songjiang.add("清苑县");
        mData.add(songjiang);
         
        ArrayList<String> baoshan= new ArrayList<String>();
        baoshan.add("全部地区");
        baoshan.add("涿州市");
        mData.add(baoshan);
         
        ArrayList<String> pudong= new ArrayList<String>();
        pudong.add("全部地区");
        pudong.add("高碑店市");
        mData.add(pudong);
         
        return mData;
    }

}
