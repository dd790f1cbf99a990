/*
 * Shows a mission screen of five tasks for the stored user, filled from one server JSON reply and
 * refreshed after each check-in. getTaskInfo and task1 each run a request on a background thread
 * and post the reply to the shared handler, with what 1 for task info and 0 for a check-in result.
 * The handler dismisses the progress dialog those methods show. A check-in reply shows its msg and
 * calls getTaskInfo again so the marks update. The morning and evening buttons both call task1,
 * each allowed only in its half of the day by the device clock.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.cons.Constants;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionCenterActivity extends Activity {

	ImageView check1,check2,check3,check4,check5,back;
	Button btnSb,btnXb;
	String hash;
	private String uid;
	/**
	 * The task links stay null until the first task-info reply, so tapping a row before then
	 * passes a null url to WebActivity.
	 */
	String mission2Url,mission3Url,mission4Url,mission5Url;
	private RelativeLayout mission1,mission2,mission4,mission5;;



    /**
     * The dialog is created in onCreate before the first request, because both request methods and
     * the handler use it.
     */
    private ProgressDialog progressDialog;
    
    
    	
    int fakecount=0;
    Calendar rightNow = Calendar.getInstance();
	Handler handler = new Handler() {

		public void handleMessage(Message m) {
			// The dialog is dismissed for both message kinds, including null replies from failed
			// requests.
			progressDialog.dismiss();
			if (m.what == 0) {
				if (m.obj != null) {
					JSONObject jo = (JSONObject) m.obj;
					try {
						// The refresh starts before the message is read, so a reply without "msg"
						// still triggers it before the JSONException is caught.
						getTaskInfo();
						Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				
			if (m.what == 1) {
				if (m.obj != null) {
					JSONObject jo = (JSONObject) m.obj;
					try {
						// task1 carries mark1 for the morning button and mark2 for the evening
						// one; each value of 1 switches that button's background, and task1 is
						// shown as done only when both are 1.
						JSONObject markjson=jo.getJSONObject("task1");
						int mark1=markjson.getInt("mark1");
						int mark2=markjson.getInt("mark2");
						if(mark1==1)	btnSb.setBackgroundResource(R.drawable.m_sb_done);
						if(mark2==1)	btnXb.setBackgroundResource(R.drawable.m_xb_done);
						if(mark1==1 && mark2 == 1){
							check1.setImageResource(R.drawable.m_done);
						}
						// Tasks 2 to 5 share the keys title, intro, ok and wap. They are read in a
						// single try block, so if task3 is missing, tasks 3 to 5 keep their old
						// text and links.
						JSONObject task2=jo.getJSONObject("task2");;
						TextView m2t1 = (TextView)findViewById(R.id.mymi1_text1);
						m2t1.setText(task2.getString("title"));
						TextView m2t2 = (TextView)findViewById(R.id.mymi1_text2);
						m2t2.setText(task2.getString("intro"));	
						int isdone  = task2.getInt("ok");
						if (isdone == 1){
							check2.setImageResource(R.drawable.m_done);						
						}
						mission2Url=task2.getString("wap");
						JSONObject task3=jo.getJSONObject("task3");;
						TextView m3t1 = (TextView)findViewById(R.id.mymi2_text1);
						m3t1.setText(task3.getString("title"));
						TextView m3t2 = (TextView)findViewById(R.id.mymi2_text2);
						m3t2.setText(task3.getString("intro"));	
						int isdone2  = task3.getInt("ok");
						if (isdone2 == 1){
							check3.setImageResource(R.drawable.m_done);						
						}
						mission3Url=task3.getString("wap");
						JSONObject task4=jo.getJSONObject("task4");;
						TextView m4t1 = (TextView)findViewById(R.id.mymi4_text1);
						m4t1.setText(task4.getString("title"));
						TextView m4t2 = (TextView)findViewById(R.id.mymi4_text2);
						m4t2.setText(task4.getString("intro"));	
						int isdone4  = task4.getInt("ok");
						if (isdone4 == 1){
							check4.setImageResource(R.drawable.m_done);						
						}
						mission4Url=task4.getString("wap");
						JSONObject task5=jo.getJSONObject("task5");;
						TextView m5t1 = (TextView)findViewById(R.id.mymi5_text1);
						m5t1.setText(task5.getString("title"));
						TextView m5t2 = (TextView)findViewById(R.id.mymi5_text2);
						m5t2.setText(task5.getString("intro"));	
						int isdone5  = task5.getInt("ok");
						if (isdone5 == 1){
							check5.setImageResource(R.drawable.m_done);						
						}
						mission5Url=task5.getString("wap");
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

				}
			}
		}

	};

	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mission_center);

		SharedPreferences pre = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		hash = pre.getString("userhash", "");
        uid=pre.getString("userid",""); 
        initprogressDialog();
        // This request runs before the views below are looked up, but the handler on the main
        // looper only runs after onCreate returns, so the check marks and buttons are assigned by
        // then.
        getTaskInfo();
        back=(ImageView)findViewById(R.id.login_return);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        check1=(ImageView)findViewById(R.id.isdone);
        check2=(ImageView)findViewById(R.id.isdone2);
        check3=(ImageView)findViewById(R.id.isdone3);
        check4=(ImageView)findViewById(R.id.isdone4);
        check5=(ImageView)findViewById(R.id.isdone5);


        
        
        
        mission1 = (RelativeLayout) findViewById(R.id.mission1);
        mission2 = (RelativeLayout) findViewById(R.id.mission2);
        mission4 = (RelativeLayout) findViewById(R.id.mission4);
        mission5 = (RelativeLayout) findViewById(R.id.mission5);
        // Each row opens the link of a different task: mission1 opens task2's, mission2 opens
        // task3's, mission4 opens task4's, and mission5 opens task5's.
        mission1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url",mission2Url);
                i.setClass(MissionCenterActivity.this,WebActivity.class);
                startActivity(i);
			}
        });
        mission4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url",mission4Url);
                i.setClass(MissionCenterActivity.this,WebActivity.class);
                startActivity(i);
			}
        });  
        mission5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url",mission5Url);
                i.setClass(MissionCenterActivity.this,WebActivity.class);
                startActivity(i);
			}
        });  
        mission2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.putExtra("url",mission3Url);
                i.setClass(MissionCenterActivity.this,WebActivity.class);
                startActivity(i);
			}
        });  
        btnSb = (Button) findViewById(R.id.m_sb);
        btnSb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// morning check-in is only allowed before noon
            	GregorianCalendar gc=new GregorianCalendar();
            	// AM_PM uses the default time zone, and AM covers hours 0 to 11, so a tap at 11:59
            	// checks in and one at 12:00 shows the toast.
            	int ampm=gc.get(Calendar.AM_PM);
            	if(ampm==Calendar.AM){
            		task1();
            	}else{
            		 Toast.makeText(getApplicationContext(), "非打卡时间",Toast.LENGTH_LONG).show();
            	}
            }
        });
        btnXb = (Button) findViewById(R.id.m_xb);
        btnXb.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {
             	// evening check-out is only allowed after noon
             	GregorianCalendar gc=new GregorianCalendar();
             	int ampm=gc.get(Calendar.AM_PM);
             	// PM covers hours 12 to 23, the complement of the morning button's window.
             	if(ampm==Calendar.PM){
             		task1();
             	}else{
             		 Toast.makeText(getApplicationContext(), "非打卡时间",Toast.LENGTH_LONG).show();
             	}
        	 }
        });
	}
	private void initprogressDialog() {
        progressDialog = new ProgressDialog(MissionCenterActivity.this);
    }
	 /**
	  * Posts the task-info reply with what 1; a null reply only dismisses the dialog.
	  */
	 private void getTaskInfo() {
		 progressDialog.show();
		 new Thread() {
				public void run() {
					GetJsonData gd=new GetJsonData();
					 JSONObject jo=gd.getDetailJson(Constants.serverUrl+"/task_info.php?uid="
							+ uid);
					 System.out.print(jo);
					 Message m=new Message();
					 m.obj=jo;
					 m.what=1;
					 handler.sendMessage(m);
				}
			}.start();

	 }
    /**
     * Both check-in buttons send this same request, so the reply decides which mark changes; the
     * result is posted with what 0.
     */
    private void task1() {
   	 progressDialog.show();
   	 new Thread() {
			public void run() {
				GetJsonData gd=new GetJsonData();
				 JSONObject jo=gd.getDetailJson(Constants.serverUrl+"/task_1_go.php?uid="
						+ uid );  
				 Message m=new Message();
				 m.obj=jo;
				 m.what=0;
				 handler.sendMessage(m);
			}
		}.start();

    }
}
