/*
 * Lets the user pick a city from a fixed two-entry list and applies the choice. Each tap saves the
 * city name and a portal URL to the "city" preferences, clears "userinfo", then replaces any
 * running MainTab with a fresh one and closes this screen. The adapter reads the same list object
 * that the activity fills in onCreate.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends Activity {
	


    private ListView list;
    ListAdapter resultAdapter = null;
    private List<String> cityList=new ArrayList<String>();
    ImageView img;
    
    /**
     * Runs on a row tap; position indexes cityList directly, because the adapter adds no header or
     * footer rows.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) 
        {
        	String city=cityList.get(position);
        	String url=null;
        	// Only position 0 gets the first URL; every other position, including any city added
        	// later, gets the second.
        	if(position==0){
        		url="http://www.city-portal.example/o2o";
        	}else{
        		url="http://www.city-portal.example/city/handan";
        	}
        	SharedPreferences s0=getSharedPreferences("city", MODE_PRIVATE);
    		SharedPreferences.Editor edit=s0.edit();
    		edit.putString("cityname", city);
    		edit.putString("cityurl", url);
	     	// commit writes synchronously, so both values are stored before MainTab is started
	     	// below.
	     	edit.commit();
	     	
	     	// stored user info is dropped when the city changes
	     	SharedPreferences s=getSharedPreferences("userinfo", MODE_PRIVATE);
			SharedPreferences.Editor ed=s.edit();
			ed.clear();
            ed.commit();
            
            // getInstance may be null when no MainTab exists; finishing the old one keeps it from
            // staying under the new one in the back stack.
            if(MainTab.getInstance()!=null){
        		MainTab.getInstance().finish();
        	}
            Intent i=new Intent();
     		i.setClass(ChooseCityActivity.this, MainTab.class);
     		startActivity(i);
     		ChooseCityActivity.this.finish();
        }
    };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_city);
        list = (ListView) findViewById(R.id.citylist);
        // Order matters: the first entry is position 0 and receives the first URL in the click
        // handler.
        cityList.add("保定");
        cityList.add("邯郸");
        resultAdapter = new PoiResultAdapter(getApplicationContext(),cityList);
        list.setAdapter(resultAdapter);
        list.setOnItemClickListener(mOnClickListener);
        img=(ImageView)this.findViewById(R.id.news_web_return);
    	img.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {	
    			ChooseCityActivity.this.finish();
    		}
    		
    	});
	}
	public class PoiResultAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<String> cityList;
	    public PoiResultAdapter(Context context,List<String> storeSimpleItem) {
	        //结果列表的关联数据
			mInflater = LayoutInflater.from(context);
			cityList=storeSimpleItem;
	        
	    }


	    public int getCount() {

	        return cityList.size();
	    }


	    public Object getItem(int position) {

	        return null;
	    }


	    public long getItemId(int position) {

	        return 0;
	    }


	    /**
	     * Inflates a fresh row on each call; convertView is never reused.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	//generate the view
	    	View view=mInflater.inflate(R.layout.simple_list_item, null);
			TextView t=(TextView)view.findViewById(R.id.city);
			t.setText(cityList.get(position));
			view.setId(position);
	       	return view;
	    }
	}
}
