/*
 * Shows the detail screen of one activity. Name, description, time, coordinates, picture and
 * gallery come from the launching intent's extras, and the user id comes from the "userinfo"
 * preferences. A worker thread started in onCreate fetches the wap address and the detailed record
 * through GetJsonData and posts them to handler as codes 2 and 3. On the UI thread, handler shows
 * the wap button and, through setComment, the first comment and the comment count. The same
 * handler also reacts to code 0 (join or leave result) and code 1 (comment submission), and a
 * successful comment calls refreshComment, which reloads the record as code 3.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.HuodongData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HddetailActivity extends Activity {
	private String userheadurl;
	private LinearLayout info;
	Button toComment;//转到发表评论页
	private TextView name;//活动名称
	private TextView time;//活动时间
	private String hdid;//活动id
	private TextView describe;//活动简介
	private TextView gonum;//已参加人数
	private TextView address;
	private ImageView img;//活动图片
	private String imgurl;//活动图片地址
	private double x,y;//活动坐标
	private LinearLayout addresstomap;//查看地图
	/**
	 * Gallery URLs; replaced in onCreate by the intent's "picsurl" list and handed to
	 * ViewPagerGallery when the picture is tapped.
	 */
	private List<String> picsurl = new ArrayList<String>();//活动大图url列表	
	TextView commentname,commenttext;
	ImageView commenthead;
	TextView commentnum;
	private RelativeLayout moreComment;
	/**
	 * Comment count from the latest detail record; the more-comments row opens the list only when
	 * it is positive.
	 */
	private int cm = 0;
	private ProgressDialog progressDialog;
	private Button newhd;
	private LinearLayout first_comment;
	
	private Button gowap;
	private ImageView returnimg;
	private EditText comment;//输入评论
	private ImageView photo;
	private Button insertPic;
	private Button submitComment,attend;//提交评论 、参不参加
	
	/**
	 * Join count kept as a string; the code 0 branches of handler parse it, add or subtract one
	 * and write it back.
	 */
	String attendnum;//参加活动人数
	private String cstring;
	private String wapurl;//活动wapurl
	private String res;
	
	/**
	 * Empty string when no user id is stored; reread in onActivityResult so the screen uses the
	 * currently stored id.
	 */
	private String uid;//登录用户的id
	String imageUrlForShare,nameforshare,addforshare;//用于分享
	
	private View loadingView;
	@Override

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
		this.setContentView(R.layout.huodong_detail);
		LinearLayout scroll = (LinearLayout) this.findViewById(R.id.hd_scroll_content);
		
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		uid = userinfo.getString("userid", "");
		
		returnimg = (ImageView)this.findViewById(R.id.party_return);
		returnimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		
		info = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.myhd_content, null);
	    // Added before the lookups below so views inside this inflated layout can also be found
	    // through the activity.
	    scroll.addView(info, layoutParams);	
	    Intent thisintent = getIntent();
		hdid = thisintent.getExtras().getString("id");
								
	        
		toComment = (Button) info.findViewById(R.id.postcomment);
        toComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
	  			// The post-comment screen receives the activity id under "storeID" and type "2".
	  			i.putExtra("storeID", hdid);
				i.putExtra("title","我的活动");
				i.putExtra("type","2");
	 			i.setClass(HddetailActivity.this,PostCommentActivity.class);
	  			HddetailActivity.this.startActivity(i);	
			}
        });											
        
 								
        commentname = (TextView)findViewById(R.id.hd_comment_user);
        commenttext = (TextView)findViewById(R.id.hd_comment_user_first);
        commentnum = (TextView)findViewById(R.id.TextView2);
        commenthead = (ImageView)findViewById(R.id.userhead);
        first_comment = (LinearLayout)findViewById(R.id.first_comment);
        moreComment = (RelativeLayout)findViewById(R.id.hd_more_comment);
        moreComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// cm stays 0 until a detail record with comments arrives, so taps before that do
				// nothing.
				if(cm>0){
				Intent i = new Intent();
				i.putExtra("fid",hdid);
				i.putExtra("type","2");
		    	i.setClass(HddetailActivity.this,CommentListActivity.class);
		 		HddetailActivity.this.startActivity(i);	
		    	}
			}   	
        }); 	
        
        
        name = (TextView)findViewById(R.id.hd_name);
	    address = (TextView)findViewById(R.id.hd_address);
	    describe = (TextView)findViewById(R.id.hd_describe);
	    img = (ImageView)findViewById(R.id.hd_pic);
	    time = (TextView)findViewById(R.id.hd_time);
	    photo = (ImageView)findViewById(R.id.comment_photo_thumnil);
	    newhd = (Button)findViewById(R.id.newhd);
	    newhd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				HddetailActivity.this.startActivity(new Intent(HddetailActivity.this,HdNewActivity.class));
			}
		});
	    gowap = (Button)findViewById(R.id.gowap);
		gowap.setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View v) {
				Intent i = new Intent();
				// wapurl is set by the worker thread; the button only becomes visible after a
				// non-empty address arrives (code 2) or the record marks a vote.
				i.putExtra("url",wapurl);
				i.setClass(HddetailActivity.this,WebActivity.class);
				HddetailActivity.this.startActivity(i);
				}	
			});
			
	    initprogressDialog();
	        
		// Both requests run in order on one thread. The wap address is posted as code 2 before the
		// detail fetch starts, so the button can appear before the comment loads.
		new Thread(){
	       	@Override
			public void run() {
	       		GetJsonData gd = new GetJsonData();
	       	//加载数据		
	       		wapurl = gd.getHdWap(hdid);
	       		Message msg = new Message();
				msg.what = 2;
				msg.obj = wapurl;
				handler.sendMessage(msg);
				
				// The record may be null; handler ignores a null code 3 message.
				HuodongData dd = gd.getRealHdDetail(uid,hdid);
				Message msgplus = new Message();
				msgplus.what = 3;
				msgplus.obj = dd;
				handler.sendMessage(msgplus);
	
	      	}
	    }.start();
	        
		picsurl = thisintent.getStringArrayListExtra("picsurl");
		       			
        img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String iu = Constants.serverUrl + "/";
				// An empty gallery (its detail request failed) or an entry equal to the bare server
				// prefix is treated as "no picture", so the gallery is not opened for it.
				if(!picsurl.isEmpty() && !picsurl.get(0).equals(iu))
				{
				Intent i = new Intent();
				i.putStringArrayListExtra("purls", (ArrayList<String>) picsurl);
				i.setClass(HddetailActivity.this,ViewPagerGallery.class);
				HddetailActivity.this.startActivity(i);	
				}
				else
				{
					Toast.makeText(HddetailActivity.this, "暂无图片", Toast.LENGTH_SHORT).show();
				}
		    }
        });

			    name.setText(thisintent.getExtras().getString("name"));
			    describe.setText(thisintent.getExtras().getString("des"));
			    time.setText(thisintent.getExtras().getString("hdtime"));
			    x = thisintent.getExtras().getDouble("x"); 
			    y = thisintent.getExtras().getDouble("y");
	        imgurl = thisintent.getExtras().getString("imgurl");
	        		
	        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
	       	// A null result means the picture is not ready yet, so the placeholder is shown now.
	       	// The callback later fills the view, stretched with FIT_XY.
	       	Drawable d = asyncImageLoader.loadDrawable(10000, 10000,imgurl , img, new AsyncImageLoader.ImageCallback(){
	         	@Override
	    		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {		    		    	
	         		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	         		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	   	         	imageView.setImageDrawable(imageDrawable);
	   	         	
	         	}
	         });
	        if (d==null){
	         	img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	         	img.setImageResource(R.drawable.activenonepic);
	         }
	         else
	         {
	         	img.setImageDrawable(d);
	         }
	        nameforshare = thisintent.getExtras().getString("name");
	        addforshare = thisintent.getExtras().getString("des");
	        ImageView share = (ImageView)findViewById(R.id.party_config);
	        imageUrlForShare = imgurl;
	        share.setOnClickListener(new View.OnClickListener(){
	        	@Override
				public void onClick(View v) {
	        		Intent i = new Intent();
					
					i.putExtra("title",nameforshare);
					// Falls back to a fixed site address when no wap address has arrived or it is
					// empty.
					if(wapurl!=null&&!wapurl.equals(""))
						i.putExtra("url",wapurl);
					else
						i.putExtra("url","http://www.partyapp.example");
					i.putExtra("imgurl", imageUrlForShare);
					i.putExtra("add",addforshare);
					i.setClass(HddetailActivity.this,WebActivity.class);
					HddetailActivity.this.startActivity(i);	
				}
	        });	      					       											
	   }
	   
	   /**
	    * Reloads only the detail record, not the wap address, so handler runs just the code 3
	    * path; called after a comment is posted.
	    */
	   private void refreshComment(){
		   new Thread(){
		       	@Override
				public void run() {
		       		GetJsonData gd = new GetJsonData();
		       	//加载数据					
					HuodongData dd = gd.getRealHdDetail(uid,hdid);
					Message msgplus = new Message();
					msgplus.what = 3;
					msgplus.obj = dd;
					handler.sendMessage(msgplus);
		      	}
		    }.start();
	   }
	   
	   /**
	    * A vote flag of "1" turns the wap button into a voting entry; any other value leaves its
	    * visibility as code 2 set it. dd.vote must be non-null, since equals is called on it.
	    */
	   private void setComment(HuodongData dd){
		   if(dd.vote.equals("1"))//参与投票
	       {
	    	gowap.setVisibility(View.VISIBLE);
	    	gowap.setText("参与投票");
	    	}
	       commentname.setText(dd.comment_name);
		   commenttext.setText(dd.comment_text);
		   commentnum.setText(Integer.toString(dd.comment_num));
		   cm = dd.comment_num;
		   // Example: comment_num 0 hides the first-comment block and leaves cm at 0, so
		   // more-comments does nothing. comment_num 3 shows the block and loads the commenter's
		   // head from the server URL plus "/" plus comment_head.
		   if(dd.comment_num==0){
			 	first_comment.setVisibility(View.GONE);
			 }
		 else
		  {
			 first_comment.setVisibility(View.VISIBLE);
			 userheadurl = Constants.serverUrl + "/" + dd.comment_head;	   
			 AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
			 Drawable d = asyncImageLoader.loadDrawable(104, 104,userheadurl , commenthead, new AsyncImageLoader.ImageCallback(){
		         	@Override
		    		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {		    		    	
		         		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		   	         	imageView.setImageDrawable(imageDrawable);
		         	}
		         });
		        if (d==null){
		         	commenthead.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		         	commenthead.setImageResource(R.drawable.default_head);
		         }
		         else
		         {
		         	commenthead.setImageDrawable(d);
		         }
		   }
	   }	

			/**
			 * Runs on the UI thread and dispatches on msg.what; the codes are checked one after
			 * another, so exactly one branch acts per message.
			 */
			Handler handler = new Handler(){
				
			public void handleMessage(Message msg){
				// Code 0 carries a result string: "0" means joining succeeded and "1" means
				// leaving succeeded, while anything else is a network error. For example,
				// attendnum "12" becomes "13" on a join and "11" on a leave.
				if(msg.what==0)
				{
					if(msg.obj.equals("0"))
					{
						progressDialog.dismiss();
						int n = Integer.parseInt(attendnum); 
						attendnum =  Integer.toString(n+1);
						gonum.setText("已参加：" + attendnum);
						Toast.makeText(HddetailActivity.this, "参加活动成功", Toast.LENGTH_SHORT).show();
						attend.setText("退出活动");
					}
					else if(msg.obj.equals("1"))
					{
						progressDialog.dismiss();
						int n = Integer.parseInt(attendnum); 
						attendnum =  Integer.toString(n-1);
						gonum.setText("已参加：" + attendnum);
						Toast.makeText(HddetailActivity.this, "退出活动成功", Toast.LENGTH_SHORT).show();
						attend.setText("参加活动");
					}				
				else
				{
					progressDialog.dismiss();
					Toast.makeText(HddetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				}
				
				// Code 1 is a comment submission. On "1" it clears the input and the picked photo,
				// and resets PicDealActivity.photouri to an empty Uri so onActivityResult stops
				// showing it. It then reloads the comments.
				if(msg.what==1){
					if(msg.obj.equals("1"))
					{
						progressDialog.dismiss();
						comment.setText("");
						photo.setVisibility(View.INVISIBLE);
						PicDealActivity.photouri = Uri.parse("");
						refreshComment();
						//更新界面评论
						Toast.makeText(HddetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();	
					}
					else
					{
						progressDialog.dismiss();
						Toast.makeText(HddetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
				// Code 2 shows the wap button only for a non-null, non-empty address.
				if(msg.what==2){
					String u = (String)msg.obj;
					if(u!=null&&!u.equals(""))
						gowap.setVisibility(View.VISIBLE);
				}
				if(msg.what==3){
					HuodongData dd = (HuodongData) msg.obj;
					if(dd!=null)
					setComment(dd);
				}
	
			}
		};
		
		
		
		/**
		 * Created once in onCreate and reused; handler dismisses it for codes 0 and 1.
		 */
		private void initprogressDialog(){
		    progressDialog = new ProgressDialog(this);
		    progressDialog.setMessage("正在提交");
		}
		
		@Override
		protected void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
			uid = userinfo.getString("userid", "");
  		 // An empty photouri means no photo is pending; otherwise its string form is decoded as a
  		 // file path.
  		 if(!PicDealActivity.photouri.toString().equals(""))
  		 {
  		     BitmapFactory.Options options = new BitmapFactory.Options();	
  		     options.inSampleSize = 10; // width，hight设为原来的十分一
  		     // RGB_565 stores two bytes per pixel instead of four, halving the thumbnail's memory
  		     // on top of the sampling.
  		     options.inPreferredConfig = Bitmap.Config.RGB_565;
    	     options.inPurgeable = true;
    	     options.inInputShareable = true;
  		     Bitmap bitmap = BitmapFactory.decodeFile(PicDealActivity.photouri.toString(), options);  	     
  	         photo.setImageBitmap(bitmap);
  	         photo.setVisibility(View.VISIBLE);
  		 }

		}
		
		/**
		 * Finds the file path of a media content URI by querying its DATA column and reading that
		 * column from the first row the query returns.
		 */
		protected String getAbsoluteImagePath(Uri uri) {
		    String [] proj={MediaStore.Images.Media.DATA};
		    Cursor cursor = managedQuery( uri,
		                    proj, // Which columns to return
		                    null,       // WHERE clause; which rows to return (all rows)
		                    null,       // WHERE clause selection arguments (none)
		                    null); // Order-by clause
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();

		    return cursor.getString(column_index);
		}

}
