/*
 * Loads a list of event entries on a background thread, shows each with an image and a download
 * button, and lets the user sign up with a phone number once every entry has been downloaded. Both
 * background threads report through the handler: code 0 when the list has arrived, code 1 with the
 * sign-up reply. Progress lives in the "dlinfo" preferences: one "d"+index flag per downloaded
 * entry, the event version and an "iscommited" flag, all wiped when the fetched version differs
 * from the stored one. The commit button stays unclickable until isDownLoadAllDone finds every
 * flag set.
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.qx.beans.TeleEventData;
import com.obvifen.qx.cons.Constants;
import com.obvifen.qx.tools.AsyncImageLoader;
import com.obvifen.qx.tools.AsyncImageLoader.ImageCallback;
import com.obvifen.qx.widget.TeleEventBaomingItem;
import com.obvifen.qx.widget.TeleEventItem;

import java.util.ArrayList;
import java.util.List;

public class TeleEventActivity extends Activity {
    LinearLayout header;
    TextView info;
    TextView chint;
    EditText cphone;
    Button ccommit;
    TeleEventBaomingItem citem;
    TextView cbaoming;
    private ProgressDialog progressDialog;
    private String uid;

    SharedPreferences dlpreferences;
    SharedPreferences.Editor dleditor;
    SharedPreferences preferences;

    private View loadingView;

    private ListView list;
    private ImageView list_return;

    AsyncImageLoader asyncImageLoader;
    TextView title;
    /**
     * Message code for a finished list fetch; the sign-up reply uses code 1.
     */
    protected static final int SUCCESS_GET_CONTACT = 0;
    private int downloadcount = 0;
    /**
     * Replaced wholesale by the fetch thread and read on the UI thread only after its code 0
     * message; entry 0 carries the event version and the info text.
     */
    private List<TeleEventData> datalist = new ArrayList<TeleEventData>();
    Boolean finish = true;
    /**
     * Created with the activity on the UI thread, so messages from both worker threads are handled
     * where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS_GET_CONTACT) {
                loadingView.setVisibility(View.GONE);
                // no event came (a failed request gives an empty list too): nothing to show
                if (datalist.isEmpty()) {
                    Toast.makeText(TeleEventActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                initTitle();
                // checkVersion must run before isCommited: on a new version it wipes the stored
                // flags and leaves shouldCheck false, so a sign-up from the old event is never
                // read.
                checkVersion();//检查版本
                if (shouldCheck) {
                    isCommited();//判断版本是否一致,以及是否提交
                }
                // Example: a user already signed up for the same version sees only the notice;
                // anyone else gets the list, with the commit button enabled only if every entry is
                // flagged as downloaded.
                if (!isCommited) {
                    resultAdapter = new PoiResultAdapter(getApplicationContext(), datalist);
                    list.setAdapter(resultAdapter);
                    list.setVisibility(View.VISIBLE);
                    info.setVisibility(View.VISIBLE);
                }
            }
            if (msg.what == 1) {
                progressDialog.dismiss();
                // the sign-up did not reach the server: the user may send it again
                if (msg.obj == null) {
                    Toast.makeText(TeleEventActivity.this, R.string.service_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored as well as kept in the field, so a later visit for the same version shows
                // the notice instead of the list.
                isCommited = true;
                dleditor.putBoolean("iscommited", true);
                dleditor.commit();
                Toast.makeText(TeleEventActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                cphone.setVisibility(View.GONE);
                ccommit.setVisibility(View.GONE);
                chint.setVisibility(View.GONE);
                cbaoming.setVisibility(View.VISIBLE);
            }
        }
    };
    ListAdapter resultAdapter = null;
    /**
     * Mirrors the stored "iscommited" flag once isCommited() runs; stays false for a new version.
     */
    boolean isCommited = false;
    boolean allDownLoad = false;
    /**
     * Set only when the stored version equals the fetched one.
     */
    boolean shouldCheck = false;
    private TextView alreadyBaoming;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.telecomevent);
        // Per-event progress store; its editor is shared by the handler, the version check and the
        // row buttons.
        dlpreferences = this.getSharedPreferences("dlinfo", Context.MODE_PRIVATE);
        dleditor = dlpreferences.edit();
        initprogressDialog();
        asyncImageLoader = new AsyncImageLoader(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        uid = preferences.getString("userid", "");
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Loading footer stays visible until the code 0 message hides it.
        loadingView =  LayoutInflater.from(this).inflate(R.layout.listfooter,null);
        LinearLayout mainView  = (LinearLayout)findViewById(R.id.mytest);
        mainView.addView(loadingView,layoutParams);
        loadingView.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(this);
        header = (LinearLayout) mInflater.inflate(R.layout.telecomevent_header, null);
        info = (TextView)header.findViewById(R.id.tele_info);
        alreadyBaoming = (TextView)findViewById(R.id.tele_info);
        citem = (TeleEventBaomingItem)mInflater.inflate(R.layout.tele_event_item_commit, null);
        chint = citem.hint;
        cphone = citem.phone;
        ccommit = citem.btnCommint;
        cbaoming = citem.baoming;
        ccommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (cphone.getText().toString() == null || cphone.getText().toString().equals("")) {
                    Toast.makeText(TeleEventActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (cphone.length() < 11) {
                    Toast.makeText(TeleEventActivity.this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            GetJsonData gt = new GetJsonData();
                            Message m = new Message();
                            // The version of entry 0 tells the server which event the number is
                            // for; the handler treats a null reply as a failed sign-up and lets
                            // the user retry.
                            m.obj = gt.telBaoming(Constants.serverUrl + "/dianxin_get.php" + "?ver=" + datalist.get(0).version + "&tel=" + cphone.getText().toString());
                            m.what = 1;
                            handler.sendMessage(m);
                        }
                    }.start();
                }
            }
        });
        // setOnClickListener makes a view clickable, so this must come after it to keep the button
        // disabled until all entries are downloaded.
        ccommit.setClickable(false);

        list_return = (ImageView) findViewById(R.id.list_return);
        list_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (ListView)findViewById(R.id.resultlist);
        info.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        // Header and footer are added before the handler sets the adapter, which older ListView
        // versions require.
        list.addFooterView(citem);
        list.addHeaderView(header);
        //加载搜索出来的数据
        new Thread() {
            @Override
            public void run() {
                GetJsonData gt = new GetJsonData();
                // Runs off the UI thread; the handler reads the new list only after the message
                // below.
                datalist = gt.getTeleEventData(Constants.serverUrl+ "/dianxin.php");
                handler.sendEmptyMessage(SUCCESS_GET_CONTACT);
            }
        }.start();
    }

    private void initprogressDialog() {
        progressDialog = new ProgressDialog(TeleEventActivity.this);
        progressDialog.setMessage("正在提交");

    }

    protected void isCommited() {
        // Reads the stored flag; only called when the version matched, so it reflects a sign-up
        // for this same event.
        isCommited = dlpreferences.getBoolean("iscommited", false);
        if (isCommited) {
            list.setVisibility(View.GONE);
            alreadyBaoming.setVisibility(View.VISIBLE);
            alreadyBaoming.setText("您已参加本活动,请等待下一次活动");
        } else {
            // Enables the button here because downloads may have been flagged on an earlier visit.
            if (isDownLoadAllDone()) {
                ccommit.setClickable(true);
                ccommit.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * True only for a non-empty list whose every index has its flag: with 3 entries and only "d0"
     * and "d1" set, "d2" is missing and the result is false.
     */
    protected boolean isDownLoadAllDone() {
        if (datalist.size() != 0) {
            for (int i = 0; i < datalist.size(); i++) {
                if (!dlpreferences.getBoolean("d" + i, false)) {
                    return false;
                }
            }
            return true;
        } else
            return false;
    }

    protected void checkVersion() {
        int ver = dlpreferences.getInt("version", 0);
        // Example: stored 3 and fetched 3 sets shouldCheck; stored 3 and fetched 4 takes the else
        // branch; a first visit reads the default 0.
        if (ver == datalist.get(0).version) {
            shouldCheck = true;
        } else {
            // clear() drops every key, including "iscommited" and all "d" flags, so a new event
            // starts with nothing downloaded and no sign-up.
            dleditor.clear();
            dleditor.putInt("version", datalist.get(0).version);
            dleditor.commit();
        }
    }

    // 初始化title数据
    protected void initTitle() {
        title = (TextView)findViewById(R.id.tele_title);
        // Repoints info from the header's view to the one found in the activity, which is also
        // alreadyBaoming.
        info = (TextView)findViewById(R.id.tele_info);
        info.setText(datalist.get(0).info);
    }

    /**
     * Adapts datalist into rows; the list header and footer are added by the ListView itself, so
     * positions here index datalist directly.
     */
    public class PoiResultAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<TeleEventData>	storeSimpleItem;

        public PoiResultAdapter(Context context,List<TeleEventData>	storeSimpleItem) {
            this.mInflater = LayoutInflater.from(context);
            this.storeSimpleItem = storeSimpleItem;
        }

        @Override
        public int getCount() {
            return storeSimpleItem.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled, so every field below is reset for the current entry rather
            // than only at inflation.
            TeleEventData itemData = storeSimpleItem.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.tele_event_item, null);
                holder.item = (TeleEventItem)convertView;
                convertView.setTag(holder);
                convertView.setId(position);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.item.name.setText(itemData.name);
            // The URL tag lets the load callback find the row still showing this image.
            holder.item.img.setTag(itemData.imgurl);
            Drawable asyndrawable = asyncImageLoader.loadDrawable(100, 100, itemData.imgurl, holder.item.img, new ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, ImageView item, String imageUrl) {
                            // Looks the view up by URL instead of using the captured one: if the
                            // row was recycled for another entry, no view matches and the late
                            // image is dropped.
                            ImageView imageView = (ImageView) list.findViewWithTag(imageUrl);
                            if (imageView != null) {
                                imageView.setLayoutParams(new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
                                imageView.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            // A null result means the image is still loading; the placeholder uses wrap size and
            // the callback switches to match_parent when the image arrives.
            if(asyndrawable == null){
                holder.item.img.setLayoutParams(new RelativeLayout.LayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
                holder.item.img.setImageResource(R.drawable.placeholder_loading);
            }
            else
                holder.item.img.setImageDrawable(asyndrawable);
            // The position in the tag becomes the key suffix, so row 2 writes "d2", the same key
            // isDownLoadAllDone reads.
            holder.item.btnDownload.setTag(position);
            boolean isdown = dlpreferences.getBoolean("d" + position, false);
            if(isdown)
            {
                // Downloaded rows get no listener; the button is hidden instead.
                holder.item.btnDownload.setVisibility(View.GONE);
                holder.item.downloadDone.setVisibility(View.VISIBLE);
            }else
            {
                // a recycled row may have shown another entry as downloaded
                holder.item.btnDownload.setVisibility(View.VISIBLE);
                holder.item.downloadDone.setVisibility(View.GONE);
                final ViewHolder holder1 = holder;
                holder.item.btnDownload.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The row is flagged as downloaded as soon as the link is opened; whether
                        // the download finishes is not checked.
                        holder1.item.btnDownload.setVisibility(View.GONE);
                        holder1.item.downloadDone.setVisibility(View.VISIBLE);
                        dleditor.putBoolean("d" + arg0.getTag(), true);
                        dleditor.commit();
                        // Re-checked on each click so the commit button unlocks right after the
                        // last entry is flagged.
                        if (isDownLoadAllDone()) {
                            ccommit.setClickable(true);
                            ccommit.setTextColor(Color.BLACK);
                        }
                        //打开应用的下载地址
                        String url = datalist.get((Integer) arg0.getTag()).downloadurl;
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        i.setData(content_url);
                        startActivity(i);
                    }
                });
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TeleEventItem item;
    }

    private class ViewHolderCommit {
        TeleEventBaomingItem item;
    }

}
