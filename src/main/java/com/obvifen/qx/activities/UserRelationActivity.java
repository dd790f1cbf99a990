/*
 * Shows the signed-in user's boss and the entries under the server reply's "boys" key, and lets
 * the user bind a boss by phone number or delete an entry. onCreate reads userid from the
 * "userinfo" preferences, fetches user_myboys.php on a worker thread and posts the JSON as what 0,
 * and the handler then calls initData to fill the boss box and the list. Binding
 * (user_setboss.php) and deleting (user_cutbaby.php) also run on worker threads, posting what 1
 * and 2. The handler dismisses the shared progress dialog and toasts the reply's "msg" value.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvifen.qx.cons.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserRelationActivity extends Activity {
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_relation);
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		hash = sp.getString("userhash", "");
		// uid goes into every request URL; an empty string is used when no userid is stored.
		uid = sp.getString("userid", "");	
		back = (ImageView)findViewById(R.id.login_return);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// The shared ImageLoader must be initialised before any displayImage call in initData or
		// the adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Images fall back to defaultimg on an empty URI or a failure, are cached on disc, scaled
		// exactly, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defaultimg) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.defaultimg) // 设置图片加载或解码过程中发生错误显示的图片
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)) // 淡入
		.build();
		list = (ListView)findViewById(R.id.resultlist);
		// The reply is posted as what 0; a null reply leaves the screen unfilled, because the
		// handler ignores what 0 when obj is null.
		new Thread(){
			public void run(){
				GetJsonData gt = new GetJsonData();
				String url= Constants.serverUrl+"/user_myboys.php?uid="+uid;
				JSONObject jo = gt.getDetailJson(url);
				Message m = new Message();
				m.what = 0;
				m.obj = jo;
				handler.sendMessage(m);
			}
		}.start();
		
		bossbox = (RelativeLayout)findViewById(R.id.bossbox);
		telbox = (RelativeLayout)findViewById(R.id.bindbossbox);
	}
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	RelativeLayout bossbox,telbox;

	// 0: 关系数据已加载, 1: 绑定Boss结果, 2: 删除下线结果
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message m){
			// A JSONException from initData, such as a missing boss or boys key, stops the filling
			// at that point and is only printed.
			if(m.what ==0 && m.obj!=null){
				JSONObject jo = (JSONObject)m.obj;
				try {
					initData(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Bind and delete replies are handled the same way: dismiss the dialog, then toast the
			// "msg" value if a reply came back.
			if(m.what == 1){
				pd.dismiss();
				if(m.obj!=null){
					JSONObject obj = (JSONObject)m.obj;
					try {
						String res = obj.getString("msg");
						Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if(m.what == 2){
				pd.dismiss();
				if(m.obj!=null){
					JSONObject obj = (JSONObject)m.obj;
					try {
						String res = obj.getString("msg");
						Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * tempbid holds the id of the entry last chosen for deletion; the delete thread reads it when
	 * it builds its URL.
	 */
	String hash,tempbid;
	private String uid;
	ProgressDialog pd;
	EditText teledit;
	Button bind;
	ImageView back;
	private void initData(JSONObject jo) throws JSONException {
		ImageView bosshead = (ImageView)findViewById(R.id.boss_head);
		TextView bossname = (TextView)findViewById(R.id.boss_name);
		TextView bossfen = (TextView)findViewById(R.id.boss_jifen);
		JSONObject bossjo = jo.getJSONObject("boss");
		// Image paths are relative to the server: serverUrl, then "/", then the img value.
		String bhurl = Constants.serverUrl+"/"+bossjo.getString("img");
		imageLoader.displayImage(bhurl, bosshead, options, new SimpleImageLoadingListener(){});
		// An empty boss name hides the boss box and keeps the bind box visible; any other name
		// hides the bind box, so binding is offered only when there is no boss.
		if(bossjo.getString("name").equals("")){
			bossbox.setVisibility(View.GONE);
		}
		else{
			telbox.setVisibility(View.GONE);
		}
		bossname.setText(bossjo.getString("name"));
		bossfen.setText(bossjo.getString("f"));
		JSONArray ja = jo.getJSONArray("boys");
		resultAdapter = new PoiResultAdapter(getApplicationContext(),ja);
		list.setAdapter(resultAdapter);
		teledit = (EditText)findViewById(R.id.bind_tel);
		bind =(Button)findViewById(R.id.btnbindboss);
		// Like the profile form, this requires a non-empty number of at least 11 characters before
		// the confirm dialog opens.
		bind.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (teledit.getText().toString() == null
						|| teledit.getText().toString().equals("")) {
					Toast.makeText(UserRelationActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (teledit.length() < 11) {
						Toast.makeText(UserRelationActivity.this,
								"请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					} else {
						showBindDialog();
					}
				}
			}
			
		});
	}

	ListAdapter resultAdapter = null;
	
	/**
	 * Only the positive button starts the bind request; the negative one just closes the dialog.
	 */
	private void showBindDialog(){
		new AlertDialog.Builder(this).setTitle("绑定Boss")
		.setMessage("是否绑定该Boss？绑定后不能更改！")
		.setIcon(android.R.drawable.ic_dialog_info).
		setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						pd.show();
						new Thread(){
							@Override
							public void run(){
								// The phone number is URL-encoded as UTF-8; if encoding fails, the
								// raw text is used.
								String mobile = teledit.getText().toString();
								try {
									mobile = URLEncoder.encode(mobile, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								String bindUrl = Constants.serverUrl+"/user_setboss.php?uid="+uid+"&mobile="+mobile;
								GetJsonData gj = new GetJsonData();
								JSONObject jo = gj.getDetailJson(bindUrl);
								Message m = new Message();
								m.what = 1;
								m.obj = jo;
								handler.sendMessage(m);
							}
						}.start();
					}

				}).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).show();		
	}
	
	/**
	 * Turns each object in the boys array into a row with a head image, the name, the "f" value
	 * and a delete button.
	 */
	public class PoiResultAdapter extends BaseAdapter {
		
		  private LayoutInflater mInflater;
		  private JSONArray boyarray;
		
		  
		  
		   public PoiResultAdapter(Context context,JSONArray ja) {	      
		    	mInflater = LayoutInflater.from(context);
				boyarray = ja;
			}

			@Override
			public int getCount() {
				   // The row count follows the array; getItem and getItemId return null and 0, so
				   // rows are known only by position.
				   return boyarray.length();
				}
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) { 
				ViewHolder holder; 
				try {
					final JSONObject boyobject = boyarray.getJSONObject(position);
					// A new row caches its subviews in a ViewHolder tag and a recycled row reuses
					// them, so every field below is reset for the current position.
					if (convertView == null) {
						holder = new ViewHolder();  
						convertView = mInflater.inflate(R.layout.boyitem, null);
						holder.head = (ImageView)convertView.findViewById(R.id.user_head);
						holder.name = (TextView)convertView.findViewById(R.id.name);
						holder.jifen = (TextView)convertView.findViewById(R.id.boss_jifen);
						holder.divide = convertView.findViewById(R.id.divide);
						holder.del = (Button)convertView.findViewById(R.id.btndeleteboy);
						convertView.setTag(holder);
						convertView.setId(position);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// The divider is hidden on the first row only.
					if (position == 0){
						holder.divide.setVisibility(View.INVISIBLE);
					} else {
						holder.divide.setVisibility(View.VISIBLE);
					}
					holder.name.setText(boyobject.getString("name"));
					holder.jifen.setText(boyobject.getString("f"));
					imageLoader.displayImage(Constants.serverUrl+"/"+boyobject.getString("img"),holder.head, options, new SimpleImageLoadingListener(){});
					String bid = boyobject.getString("id");
					// The row's id rides on the button tag, so a recycled button always refers to
					// the row it now shows.
					holder.del.setTag(bid);
					holder.del.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View v) {
							// Copying the tag into tempbid ties the confirm action to the row that
							// was clicked.
							tempbid = (String)v.getTag();
							new AlertDialog.Builder(UserRelationActivity.this).setTitle("删除下线")  
							
							.setMessage("是否删除该下线？删除后不可再添加！")
							.setIcon(android.R.drawable.ic_dialog_info).
							setPositiveButton("确定",  
									new DialogInterface.OnClickListener() {  
										@Override  
										public void onClick(DialogInterface dialog,  
												int which) {  
											pd.show();
											new Thread(){
												@Override
												public void run(){
													// The URL uses whatever tempbid holds when this
													// thread runs; the reply is posted as what 2.
													String cutUrl = Constants.serverUrl+"/user_cutbaby.php?uid="+uid+"&bid="+tempbid;
													GetJsonData gj = new GetJsonData();
													JSONObject jo = gj.getDetailJson(cutUrl);
													Message m = new Message();
													m.what = 2;
													m.obj = jo;
													handler.sendMessage(m);
												}
											}.start();
										}  
		  
									}).setNegativeButton("返回",  
									new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog,  
												int whichButton) {  
											dialog.dismiss();  
										}  
									}).show();											
						}
						
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}		
		
	}
	/**
	 * Holds one row's subviews so that recycled rows skip findViewById.
	 */
	private class ViewHolder {  
		ImageView head;
		TextView name;
		TextView jifen;
		Button del;
		View divide;
	}
}
