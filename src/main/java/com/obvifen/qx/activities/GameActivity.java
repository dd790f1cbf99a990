/*
 * Runs a shake-to-draw game screen: onCreate wires buttons that mostly open WebActivity on server
 * pages, loads the user's gold and diamond counts and starts a notice timer. Each network fetch
 * runs on its own background thread, stores its result in a field or Message, and posts to the
 * single handler. The handler then updates views on the main thread according to what: 0 draw
 * result, 1 room lookup, 2 user marks, 3 notice, 4 game list. A shake stops detection, plays the
 * box animation and requests a draw. showReward or the failure branch restarts detection unless
 * the result asks to hold, in which case the hold button restarts it.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.GameData;
import com.obvifen.qx.beans.UserInfoSimple;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.game.ShakeListener;
import com.obvifen.qx.game.SoundManager;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.AlwaysMarqueeTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements OnClickListener {
	AnimationDrawable anim;
	private LayoutInflater inflater;
	private Animation myAnimation_Translate;
	private TextView textView;
	private SoundManager mSoundManager;
	ShakeListener mShakeListener;
	Animation scaleanim; 
    private ProgressDialog progressDialog;
	private TextView point;
	private TextView diamond;
	private SharedPreferences sp;
	Button hold;
	private ContentResolver mContentResolver;
	Button gameBtnStore;
	/**
	 * Notice JSON written by the timer's background thread and read by the handler for message 3.
	 */
	JSONObject infojo;
	/**
	 * Game list from message 4; list rows and item clicks index into it by position.
	 */
	JSONArray gja;
	String uid;
	String hash;
	private ImageView frameimg;
	private ImageView resultimg;
	private Button game_btn_intro;
	private Button game_btn_top;
	private Button game_btn_jiangpin;
	private Button game_btn_mybonus;
	private Button game_btn_goto;
	private ImageView game_return;
	private EditText code;
	private Button codeno;
	private Button codeyes;
	private Button iszhongjiang;
	private Button setting;
	private PopupWindow menuWindow;
	/**
	 * Draw result written by getJiang's thread before it posts message 0.
	 */
	GameData gameData;
	ListView mListview;
	AlwaysMarqueeTextView publicinfo;
	private UserInfoSimple userSimpleInfo;
	/** Fetches the notice every five minutes; cancelled in onDestroy. */
	private Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,    //保持屏幕常亮
 				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.game2);
 		
  		myAnimation_Translate=AnimationUtils.loadAnimation(this, R.anim.my_translate_action);
        // Keeps the view at the animation's end position instead of snapping back.
        myAnimation_Translate.setFillAfter(true);
  		
 		//声音
 		mSoundManager = new SoundManager();
 		mSoundManager.initSounds(getBaseContext());
        // Load a sound from the res/raw directory
        mSoundManager.addSound(1, R.raw.gold);      		
 		
         // Start the shake recognition
 		mShakeListener = new ShakeListener(this);
 		mShakeListener.setOnShakeListener(new Shake());
 		
        // Holds the "isSound" switch that showReward checks before playing sound.
        sp=getSharedPreferences("setting_game", MODE_PRIVATE);
        
        // Created before any click or fetch can call show or dismiss on it.
        initprogressDialog();
     	frameimg=(ImageView)findViewById(R.id.frameimage);
        resultimg=(ImageView)findViewById(R.id.resultimage);
     	hold=(Button)findViewById(R.id.game_btn_hold);
     	// Used after a result with hold set: shaking stays off until this is pressed, which hides
     	// the result and brings back the box image.
     	hold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mShakeListener.start();
				ishold=false;
				hold.setVisibility(View.GONE);
				resultimg.setVisibility(View.GONE);
				frameimg.setVisibility(View.VISIBLE);
			}});
     	// uid and hash default to empty strings when missing and are appended as-is to every query
     	// string below.
     	SharedPreferences usp=getSharedPreferences("userinfo", MODE_PRIVATE);
     	uid=usp.getString("userid", "");
     	hash=usp.getString("userhash", "");
     	point=(TextView)findViewById(R.id.game_gold);
     	diamond=(TextView)findViewById(R.id.game_diamond);
     	publicinfo=(AlwaysMarqueeTextView)findViewById(R.id.publicinfo);
      // Fetches the notice at once, then every five minutes.
      showPublicInfo();
     	scaleanim = AnimationUtils.loadAnimation(this, R.anim.scale_img);//放大缩小的动画 
     	gameBtnStore=(Button)findViewById(R.id.game_btn_store);
     	gameBtnStore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_store.php"+"?uid="+uid+"&hash="+hash);
				i.setClass(GameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
     	

     	
     	game_btn_jiangpin=(Button)findViewById(R.id.game_btn_jiangpin);
     	game_btn_jiangpin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_wap.php"+"?id=1");
				i.setClass(GameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
     	
     	game_btn_mybonus=(Button)findViewById(R.id.game_btn_mybonus);
		game_btn_goto=(Button)findViewById(R.id.game_btn_goto);
		game_btn_goto.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The popup appears only after the fetch returns, via message 4.
				getGameList();
			}
		});
		
     	game_btn_mybonus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_userlog_wap.php"+"?gid="+"1"+"&uid="+uid+"&hash="+hash);
				i.setClass(GameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
     	
     	game_btn_intro=(Button)findViewById(R.id.game_btn_intro);
     	game_btn_top=(Button)findViewById(R.id.game_btn_top);
     	game_btn_intro.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i=new Intent();				
				i.putExtra("url", Constants.serverUrl+"/game_readme.php");
				i.setClass(GameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
     	game_btn_top.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i=new Intent();				
				i.putExtra("url", Constants.serverUrl+"/game_rank_wap.php"+"?gid="+"1");
				i.setClass(GameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
     	game_return=(ImageView)findViewById(R.id.game_return);
     	game_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
     	
        // Loads this user's counts for gid 1; setPoint shows them once message 2 arrives.
        initpotin();
     	setting=(Button)findViewById(R.id.game_btn_setting);
     	setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(GameActivity.this, SettingGameActivity.class);
				startActivity(i);
			}
		});
    }
    /**
     * Shows the progress dialog, then fetches the game list off the main thread. The array,
     * possibly null, travels in message 4, where the dialog is always dismissed and the list opens
     * only for a non-null array.
     */
    private void getGameList() {
		progressDialog.show();

		   new Thread() {
			   public void run() {
				   GetJsonData gd=new GetJsonData();
				   String url=Constants.serverUrl+"/game_list_api.php";
				   JSONArray ja=gd.getHuodongJson(url);
				   Message msg=new Message();
				   msg.what=4;
				   msg.obj=ja;
				   handler.sendMessage(msg);
	              
	           }
	       }.start();		
	}
	/**
	 * Builds a 900 px popup 60 px below the goto button, listing gja by name. The empty
	 * BitmapDrawable background together with setOutsideTouchable lets a touch outside close it.
	 */
	private void showGameList() {
		if(!list_display)
		{
			 inflater=(LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			 LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.game_yaojiang_list, null);
			 listWindow = new PopupWindow(layout,LayoutParams.FILL_PARENT,900);
			 listWindow.setFocusable(true);
			 listWindow.setBackgroundDrawable(new BitmapDrawable());
			 listWindow.setOutsideTouchable(true);
			 listWindow.update();
			 listWindow.showAsDropDown(game_btn_goto,0,60);
		     yjlist=(ListView)layout.findViewById(R.id.game_yj_list);
		     resultlistAdapter = new SorListAdapter(this,gja);
		     
		    
		     yjlist.setAdapter(resultlistAdapter);	
		     yjlist.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// Row position equals the gja index because the adapter was built from
							// the same array; a missing key throws JSONException and nothing is
							// started.
							JSONObject jo=gja.getJSONObject(position);
							String gid=jo.getString("gid");
							String flag=jo.getString("flag");
							String name=jo.getString("name");
							Intent i=new Intent();
					         i.putExtra("gid", gid);
					         i.putExtra("name", name);
					         i.putExtra("userid",uid);
					         i.putExtra("flag", flag);
							i.setClass(GameActivity.this, TempGameActivity.class);
							startActivity(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
	        
		}else{
			list_display=false;
			listWindow.dismiss();
		}
	}
	/**
	 * The Timer thread starts a further thread per tick, which sets infojo and posts message 3;
	 * onDestroy cancels the timer.
	 */
	private void showPublicInfo() {
		timer=new Timer();
		timer.schedule(new TimerTask() {
		
		@Override
		public void run() {
			 new Thread(){
	                @Override
	                public void run() {
	        			 GetJsonData gd=new GetJsonData();
	        			String url=Constants.serverUrl+"/game_public_info_api.php";
	        			 infojo=gd.getDetailJson(url);
	                	handler.sendEmptyMessage(3);
	                    
	                }
	            }.start();
		}
        }, 0, 5*60*1000);  
	}
	/**
	 * Called only after the handler has checked that gold is non-null.
	 */
	protected void setPoint() {
		point.setText(userSimpleInfo.gold);
		diamond.setText(userSimpleInfo.diamond);
	}
	private void initpotin() {
		 new Thread(){
	            @Override
	            public void run() {
	    			 GetJsonData gd=new GetJsonData();
	    			String url=Constants.serverUrl+"/user_game_marks_api.php"+"?uid="+uid+"&gid="+"1";
	    			userSimpleInfo=gd.getUserSimpleInfo(url);
	            	handler.sendEmptyMessage(2);
	                
	            }
	        }.start();
		
	}
	/**
	 * Shows the prize image, plays the sound if enabled, and updates the counts from gameData.
	 * hold decides what happens next: hold==1 shows the hold button and leaves shaking off; any
	 * other value restarts detection at once.
	 */
	protected void showReward() {
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		Drawable d=asyncImageLoader.loadDrawable(10000,10000, gameData.imgurl, resultimg, new ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,
					String imageUrl) {
		
					// Both this callback and the direct path below stop the box animation before
					// showing the image, so the two never show together.
					frameimg.clearAnimation();
					frameimg.setVisibility(View.GONE);
                   imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));   
					imageView.setImageDrawable(imageDrawable);
					imageView.setVisibility(View.VISIBLE);
					imageView.startAnimation(scaleanim);
			}
		});
		
		// A drawable returned directly is shown at once with the same steps the callback uses.
		if(d!=null)
		{
		frameimg.clearAnimation();
		frameimg.setVisibility(View.GONE);
		resultimg.setImageDrawable(d);
		resultimg.setVisibility(View.VISIBLE);
		resultimg.startAnimation(scaleanim);

		}
		//声音
		if(sp.getBoolean("isSound", true))
			mSoundManager.playSound(1);
		point.setText(gameData.point);
		diamond.setText(gameData.diamond);
		if(gameData.hold==1)
			ishold=true;
		else ishold=false;
		if(ishold)
			hold.setVisibility(View.VISIBLE);
		else mShakeListener.start();
		
		
	}
	@Override
	public void onClick(View v) {
		textView.startAnimation(myAnimation_Translate);
	}
	
	 /**
	  * Created during construction on the main thread, so handleMessage runs there and all view
	  * changes from background fetches go through it.
	  */
	 private Handler handler = new Handler() {
//处理 收到的消息

		@Override
		public void handleMessage(Message m) {

			if (m.what == 0) {
				// A null result or a missing or empty image URL counts as a failed draw: the toast
				// appears and shaking restarts so the player can try again.
				if(gameData!=null&&gameData.imgurl!=null&&!gameData.imgurl.equals(""))
				showReward();
				else
				{

					frameimg.clearAnimation();
					frameimg.setVisibility(View.GONE);
					Toast.makeText(GameActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					mShakeListener.start();
				}
			}

			if (m.what == 2) {
				if(userSimpleInfo.gold!=null)
				setPoint();
			}
			if (m.what == 3) {
				publicinfo.setVisibility(View.VISIBLE);
				try {
					// Without a "text" key the earlier notice text stays on screen.
					if(infojo!=null&&infojo.has("text"))
					publicinfo.setText(infojo.getString("text"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (m.what == 1) {
				List<String> list=(List<String>) m.obj;
				// List slots are 0 gid, 1 name, 2 status. Example: ["12","Spring","1"] starts
				// TempGameActivity with gid 12 and closes this screen; a three-item list with
				// status "0" shows the wrong-number toast; anything else shows the service error.
				if(list.size()!=0&&list.get(0)!=null&&!list.get(0).equals("")&&list.get(2).equals("1")){
					progressDialog.dismiss();
					Intent i=new Intent();
			         i.putExtra("gid", list.get(0));
			         i.putExtra("name", list.get(1));
			         i.putExtra("userid",uid);
					i.setClass(GameActivity.this, TempGameActivity.class);
					startActivity(i);
					finish();
				}else if(list.size()==3&&list.get(2).equals("0")){
					progressDialog.dismiss();
					Toast.makeText(GameActivity.this, "活动编号错误，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(GameActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
				}	
			}
			if (m.what == 4) {
				progressDialog.dismiss();
				if (m.obj != null) {
					gja=(JSONArray) m.obj;
					showGameList();
				}
			}
		}

	};


	/**
	 * Loads the box animation fresh on each draw. setFillAfter keeps its last frame until
	 * showReward or a failed draw clears it.
	 */
	public void startAnim()
	{
		frameimg.setVisibility(View.VISIBLE);
		 Animation shake = AnimationUtils.loadAnimation(GameActivity.this, R.anim.gameboxanim);                       
			shake.reset();
			shake.setFillAfter(true);
		
			frameimg.startAnimation(shake);

		}
	ListAdapter resultlistAdapter = null;
	ListView yjlist;
	boolean ishold=false;
	/**
	 * Waits 1000 ms before requesting, so the box animation runs at least that long; an
	 * interruption is only logged. Sets gameData, then posts message 0.
	 */
	public  void getJiang()
    {
    	
    		 new Thread(){
	                @Override
	                public void run() {
	           		 try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
	        			 GetJsonData gt=new GetJsonData();
	        			 String url=Constants.serverUrl+"/game_go_api.php"+"?gid="+"1"+"&uid="+uid+"&hash="+hash;
	        			  gameData=gt.getGameData(url);
	        	
	                	handler.sendEmptyMessage(0);
	                    
	                }
	            }.start();
    }

	
	private boolean list_display=false;
	private PopupWindow listWindow;
	
	private boolean menu_display=false;
	/**
	 * Toggles the room-code popup on menu_display. When flag ends with 关闭, the title changes, the
	 * code field and both buttons are hidden, and the height drops from 800 to 500 px.
	 */
	public void menu_press(final String gname,String gid,String flag,String wap) {
		if(!menu_display)
		{
			inflater=(LayoutInflater)this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.room_code, null);
			TextView title=(TextView)layout.findViewById(R.id.game_room_text);
			TextView gamename=(TextView)layout.findViewById(R.id.game_room_name);
			code=(EditText)layout.findViewById(R.id.editText1);
			codeyes=(Button)layout.findViewById(R.id.button1);
			codeno=(Button)layout.findViewById(R.id.button2);
			int wheight=800;
			if(flag.endsWith("关闭"))
			{	
				title.setText("摇奖已关闭");
					code.setVisibility(View.GONE);
					codeyes.setVisibility(View.GONE);
					codeno.setVisibility(View.GONE);
					wheight=500;
			}
			menuWindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT,wheight);
			menuWindow.setFocusable(true);
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.showAsDropDown(game_btn_goto,0,0);
			gamename.setText(gname);
			iszhongjiang=(Button)layout.findViewById(R.id.btnjiang);
			// The page URL rides in the button's tag and is read back on click.
			String wapurl=wap+"?gid="+gid+"&uid="+uid;
			iszhongjiang.setTag(wapurl);
			iszhongjiang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();				
					i.putExtra("url", (String)v.getTag());
					i.setClass(GameActivity.this, WebActivity.class);
					startActivity(i);
					menuWindow.dismiss();
					menu_display=false;
				}
			});
			codeyes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty code only shows a toast and leaves the popup open. Otherwise
					// roomcode is set before getRoom reads it on its thread.
					roomcode=code.getText().toString();
					if(roomcode.equals(""))
					{Toast.makeText(GameActivity.this, "请输入编号", Toast.LENGTH_SHORT).show();}
					else{
						progressDialog.show();
						getRoom();
						menuWindow.dismiss();
						menu_display=false;
					}
				}
			});
			codeno.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuWindow.dismiss();
					menu_display=false;
				}
			});
			menu_display=true;
		}else{
			menuWindow.dismiss();
			menu_display=false;
		}
	}
	@Override
	public void onBackPressed() {
		// Back first closes an open room popup; only a second press leaves the screen.
		if(menu_display)
		{
			menuWindow.dismiss();
			menu_display=false;
				
		}
		else{
			finish();
		}
	}
	private String roomcode;
	/**
	 * Looks up the room for roomcode and posts the resulting list as message 1.
	 */
	public  void getRoom()
    {
    	
    		 new Thread(){
	                @Override
	                public void run() {
	        			 GetJsonData gt=new GetJsonData();
	        			 String url=Constants.serverUrl+"/game_room_api.php"+"?key="+roomcode;
	        			  List<String> list=gt.getGameRoom(url);
	        			  Message m=new Message();
	        			  m.what=1;
	        			  m.obj=list;
	                	handler.sendMessage(m);
	                    
	                }
	            }.start();
    }
	/**
	 * Rows come from the array's length and names. getItem returns null and getItemId returns 0,
	 * so clicks have to map position back to gja.
	 */
	public class SorListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private JSONArray itemjson;

		public SorListAdapter(Context context,JSONArray ja) {
			mInflater = LayoutInflater.from(context);
			this.itemjson = ja;
		}

		@Override
		public int getCount() {
			return itemjson.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				JSONObject jo=itemjson.getJSONObject(position);
				SortViewHolder holder;
				// Inflates a row only when there is no view to reuse; reused rows carry their
				// holder in the tag.
				if (convertView == null) {
					holder = new SortViewHolder();
					convertView = mInflater.inflate(R.layout.yj_list_item, null);
					holder.item = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(holder);
					convertView.setId(position);
				} else {
					holder = (SortViewHolder) convertView.getTag();
				}	
				holder.item.setText( jo.getString("name"));
				// A missing name or flag key throws JSONException, which is only logged.
				Log.v("flag", jo.getString("flag"));
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private class SortViewHolder {
		TextView item;
	}
	class Shake implements ShakeListener.OnShakeListener
	{
// 外部进行调用，进行动作实现提供了接口
			public void onShake()
			{
				sp=getSharedPreferences("setting_game", MODE_PRIVATE);
				// Detection stops here so one shake starts only one draw; showReward, a failed draw
				// or the hold button turns it back on.
				mShakeListener.stop();
				// Hides the previous prize before the box animation starts.
				resultimg.setVisibility(View.GONE);
				startAnim();
				getJiang();
			}

			
	}
    private void initprogressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候");
		
	}
    @Override
	protected void onPause() {
		super.onPause();
		// Shake detection runs only while the screen is in the foreground.
		mShakeListener.stop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mShakeListener.start();

	}

    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();// 防止开启后不关闭掉，因为在onResume中开启了
		// Stops future notice fetches; a fetch thread already running can still post message 3.
		timer.cancel();
	}
}
