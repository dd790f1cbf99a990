/*
 * Runs a shake-to-draw game screen: a shake either opens a draw-code dialog (while flag is "开放")
 * or plays a box animation and asks the server for a prize. Each network call runs on a plain
 * background thread. The thread stores its result in a field or a Message and posts to the shared
 * handler, which updates the views on the UI thread. The message codes are 0 for a draw result, 1
 * for a code check and 2 for the player's marks. The shake listener is stopped during a pending
 * draw and in the background, and started again after a result or on resume.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.GameData;
import com.obvifen.qx.beans.UserInfoSimple;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.game.ShakeListener;
import com.obvifen.qx.game.SoundManager;
import com.obvifen.qx.tools.AsyncImageLoader;

import java.util.List;

public class TempGameActivity extends Activity implements OnClickListener{

	private TextView textView; 
	private Animation myAnimation_Translate;
	private ImageView frameimg;
	private ImageView resultimg;
	AnimationDrawable anim;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;

	private UserInfoSimple userSimpleInfo;
	private ContentResolver mContentResolver;

	private SoundManager mSoundManager;
	/**
	 * Player id and game id from the launching intent; they are put into the query strings of the
	 * server requests built below.
	 */
	String uid, gameid;
	GameData gameData;
	/**
	 * Session hash read from the "userinfo" preferences; it is sent only with the bonus-log page
	 * and the draw request.
	 */
	String hash;
	ShakeListener mShakeListener;
	ListView mListview;

	/**
	 * flag decides what a shake does: "开放" opens the code dialog, any other value starts a draw,
	 * and an accepted code switches it to "关闭".
	 */
	String roomnamestring, flag;
	private TextView roomname, point, diamond;
	private ImageView game_return;
	private Button gameStore, setting;
	private Button game_btn_jiangpin;
	private Button game_btn_mybonus;
	private Button game_btn_goto;
	private Button game_btn_intro;
	private Button game_btn_top;
	Animation scaleanim;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so the title removal and the
		// keep-screen-on flag come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.game3);  
		myAnimation_Translate = AnimationUtils.loadAnimation(this, R.anim.my_translate_action);//加载myAnimation_Translate这个XML文件名称里存放的动画
		myAnimation_Translate.setFillAfter(true);//设置真个动画结束后，保持动画状态
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		// Sound id 1 is the one showReward plays after a prize is shown.
		mSoundManager.addSound(1, R.raw.gold);		

		mShakeListener = new ShakeListener(this); 
		mShakeListener.setOnShakeListener(new Shake());	
		// setting_game holds the isSound switch that showReward checks.
		sp = this.getSharedPreferences("setting_game", MODE_PRIVATE);
		initprogressDialog();  
		frameimg = (ImageView)findViewById(R.id.frameimage);
		resultimg = (ImageView)findViewById(R.id.resultimage);

		Intent intent = getIntent();
		// getExtras() is dereferenced directly for userid, gid, name and flag, so the launching
		// intent must carry an extras bundle.
		uid = intent.getExtras().getString("userid");  
		SharedPreferences preference = getSharedPreferences("userinfo", MODE_PRIVATE);
		hash = preference.getString("userhash", "");
		gameid = intent.getExtras().getString("gid");  
		roomnamestring = intent.getExtras().getString("name");
		flag = intent.getExtras().getString("flag");
		roomname = (TextView)findViewById(R.id.roomname);
		roomname.setText(roomnamestring);
		roomname.setVisibility(View.VISIBLE);
		point = (TextView)findViewById(R.id.game_gold);
		diamond = (TextView)findViewById(R.id.game_diamond);

		scaleanim = AnimationUtils.loadAnimation(this, R.anim.scale_img); 
		gameStore = (Button)findViewById(R.id.game_btn_store);
		gameStore.setVisibility(View.GONE);

        // Each info button below opens WebActivity on a server page, passing the full address in
        // the "url" extra.
        game_btn_jiangpin = (Button)findViewById(R.id.game_btn_jiangpin);
        game_btn_jiangpin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_wap.php"+"?id="+gameid);
				i.setClass(TempGameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
        game_btn_mybonus = (Button)findViewById(R.id.game_btn_mybonus);
        game_btn_goto = (Button) findViewById(R.id.game_btn_goto);
        game_btn_goto.setVisibility(View.GONE);
        game_btn_mybonus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The bonus log page identifies the player by uid together with the session hash.
				i.putExtra("url", Constants.serverUrl+"/game_userlog_wap.php"+"?gid="+gameid+"&uid="+uid+"&hash="+hash);
				i.setClass(TempGameActivity.this, WebActivity.class);
				startActivity(i);
			}
		});
        game_btn_intro = (Button)findViewById(R.id.game_btn_intro);
        game_btn_top = (Button)findViewById(R.id.game_btn_top);
        game_btn_intro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_readme.php");
				i.setClass(TempGameActivity.this, WebActivity.class);
				startActivity(i);
			} 
		}); 
        game_btn_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", Constants.serverUrl+"/game_rank_wap.php"+"?gid="+gameid);
				i.setClass(TempGameActivity.this, WebActivity.class);
				startActivity(i);
			}
		}); 
		game_return = (ImageView)findViewById(R.id.game_return);
		game_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		// Starts the background fetch of the player's gold and diamond; the result comes back as
		// message 2.
		initpotin();
		setting = (Button)findViewById(R.id.game_btn_setting);
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TempGameActivity.this, SettingGameActivity.class);
				startActivity(i);
			}
		});


	}

	protected void setPoint() {

		// Runs only from the handler on the UI thread, after userSimpleInfo has been loaded and
		// its gold checked as non-null.
		point.setText(userSimpleInfo.gold);
		diamond.setText(userSimpleInfo.diamond);
	}

	private void initpotin() {

		 // The request runs off the UI thread; userSimpleInfo is written here and read only after
		 // the handler receives message 2, so that message is the hand-off point.
		 new Thread(){
			@Override
			public void run() {
				GetJsonData gd = new GetJsonData();
				userSimpleInfo  = gd.getUserSimpleInfo(com.obvifen.qx.cons.Constants.serverUrl+"/user_game_marks_api.php"+"?uid="+uid+"&gid="+gameid);
				handler.sendEmptyMessage(2);
			}                                         
		}.start();
		
	}  
	/**
	 * Created while the activity is constructed on the main thread, so it uses that thread's
	 * looper and every branch below may touch views.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			if (msg.what==0 ) 
			{
				// A draw counts as successful only when the response has a non-empty image
				// address. Otherwise the box animation is cleared and shaking is started again,
				// because the Shake handler stopped it before the request.
				if (gameData!=null&&gameData.imgurl!=null&&!gameData.imgurl.equals("")) {
					showReward();
				}
				else
				{
					frameimg.clearAnimation();
					frameimg.setVisibility(View.GONE);
					Toast.makeText(TempGameActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
					mShakeListener.start();
				}

			}
			if (msg.what==1) 
			{
				List<String> list = (List<String>) msg.obj;
				// An accepted reply needs at least three entries, a non-empty first entry and "1"
				// as the third. ["a","b","1"] is accepted and ["a","b","0"] reaches the wrong-code
				// toast. A two-entry list never calls get(2), because size()<3 and then size()==3
				// short-circuit first.
				if (list.size()<3||list.get(0)==null||list.get(0).equals("")||!list.get(2).equals("1")) {
					if (list.size()==3&&list.get(2).equals("0"))
					{				
						progressDialog.dismiss();	
						Toast.makeText(TempGameActivity.this,"活动编号错误，请重新输入", Toast.LENGTH_SHORT).show();						

					}
					else
					{					
						progressDialog.dismiss();	
						Toast.makeText(TempGameActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();						
					}

				}

				else {
					progressDialog.dismiss();	
					Toast.makeText(TempGameActivity.this, "输入正确，欢迎参加", Toast.LENGTH_SHORT).show();						
					// After an accepted code the next shake takes the draw path instead of
					// reopening the dialog.
					flag = "关闭";
				}

			}	

			if (msg.what ==2)
			{

				if (userSimpleInfo.gold != null) {
					setPoint();
				}
			}
		}

	};


	@Override
	public void onClick(View v) {
		textView.startAnimation(myAnimation_Translate);
	}

	/**
	 * isshow stops repeated shakes from stacking code dialogs; it is set once the dialog is shown
	 * and cleared by either button.
	 */
	boolean isshow = false;
	EditText simpleedit;
	public void showCode()
	{

		simpleedit = new EditText(this);
		simpleedit.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this)
		.setTitle("输入摇奖码")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(simpleedit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isshow = false;
				// An empty entry is rejected with a toast before any request is made.
				if(simpleedit.getText().toString().equals("")){
					Toast.makeText(TempGameActivity.this,"请输入编号",Toast.LENGTH_SHORT).show();
				}else{
					progressDialog.show();
					isshow = false;
					getRoom();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				isshow = false;

			}
		})
		.show();


	}

	public void getRoom() {
		progressDialog.show();	
		new Thread(){
			@Override
			public void run() {
				GetJsonData gt = new GetJsonData();  

				// The entered code goes in the key parameter, and the result list reaches the
				// handler as message 1.
				List<String> list = gt.getGameRoom(com.obvifen.qx.cons.Constants.serverUrl+"/game_room_api.php"+"?key="+simpleedit.getText().toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}.start();

	}
	public void startAnim() {
		frameimg.setVisibility(View.VISIBLE);


		// fillAfter keeps the box on the animation's last frame until clearAnimation runs, either
		// when the prize is shown or when the draw fails.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.gameboxanim); 
		shake.reset();
		shake.setFillAfter(true);
		frameimg.startAnimation(shake);
	} 
	public void getJiang(){
		new Thread(){
			@Override
			public void run() {
				GetJsonData gt = new GetJsonData();
				  // gameData is replaced before message 0 is posted, so the handler reads this
				  // draw's result.
				  gameData = gt.getGameData
						  (com.obvifen.qx.cons.Constants.serverUrl+"/game_go_api.php"+"?gid="+gameid+"&uid="+uid+"&hash="+hash);
						handler.sendEmptyMessage(0);
			} 
		}.start();
	}


	@Override
	public void onBackPressed() {
		this.finish(); 
	}

	class Shake implements ShakeListener.OnShakeListener
	{
		@Override
		public void onShake()
		{
			if(flag.equals("开放")){
				if(isshow){
				}else{
				showCode();//弹出输入摇奖码窗口
				isshow = true;
			}
			}else{	
			sp = TempGameActivity.this.getSharedPreferences("setting_game", MODE_PRIVATE);
			// Stops shake detection so a second shake cannot start another draw while this one
			// runs. showReward, a failed draw and onResume start it again.
			mShakeListener.stop();
			resultimg.setVisibility(View.GONE);

			startAnim();
			getJiang();
			}
		}
	} 
	private void initprogressDialog()
	{
		progressDialog = new ProgressDialog(TempGameActivity.this);
		progressDialog.setMessage("请稍候"); 

	}
	protected void onPause() 
	{
		super.onPause();
		// Shaking is detected only while the screen is in the foreground: onPause stops the
		// listener and onResume starts it.
		mShakeListener.stop();
	}
	protected void onResume() 
	{
		super.onResume();
		mShakeListener.start();
	} 
	protected void onDestroy()
	{
		super.onDestroy();
		mShakeListener.stop();
	}

	protected void showReward()
	{
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		// loadDrawable either returns a drawable at once or returns null. A returned drawable is
		// shown immediately below; otherwise the callback shows the image later. Either path hides
		// the box and runs the scale animation on the result image.
		Drawable d = asyncImageLoader.loadDrawable(10000, 10000, gameData.imgurl, resultimg, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl) {



				frameimg.clearAnimation();
				frameimg.setVisibility(View.GONE);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
				imageView.setImageDrawable(imageDrawable);


				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(scaleanim); 

			}
		}); 
		if(d != null)
		{

			frameimg.clearAnimation();
			frameimg.setVisibility(View.GONE);
			resultimg.setImageDrawable(d);


			resultimg.setVisibility(View.VISIBLE);
			resultimg.startAnimation(scaleanim); 
		}
		// Sound stays on unless setting_game stores isSound as false.
		if(sp.getBoolean("isSound", true))
		{		
			mSoundManager.playSound(1);
		}
		// The draw response carries the updated gold and diamond totals, which replace the ones
		// loaded by initpotin.
		point.setText(gameData.point);
		diamond.setText(gameData.diamond);
		mShakeListener.start(); 
	}
}
