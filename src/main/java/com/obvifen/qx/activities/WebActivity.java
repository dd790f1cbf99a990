/*
 * Shows a web page in a WebView for the "url" Intent extra, with the stored user id appended as a
 * uid query parameter. Links open in the same WebView, downloads go to whatever app handles
 * ACTION_VIEW for the URL, and a progress bar tracks loading. The page title fills the nav bar and
 * reveals a share button that posts the URL through OnekeyShare. The return button, and the back
 * key once the WebView has no history left, start MainTab before finishing when the Intent carries
 * "serviceflag".
 */
package com.obvifen.qx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class WebActivity extends Activity {

    private WebView web;
    private ProgressBar webp;
    private ImageView webreturn;
    /**
     * Share button; onReceivedTitle sets it VISIBLE once a page title has arrived.
     */
    ImageView  btnCode;
    TextView title;
    /**
     * The launching Intent, kept so that the click handlers and onBackPressed can read "url" and
     * "serviceflag" later.
     */
    Intent i;
    String share_title, share_content, share_url, share_imgurl;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_web);
        title = (TextView)findViewById(R.id.navtitle);
        btnCode = (ImageView)findViewById(R.id.btn_code);
        i = getIntent();
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 初始化ShareSDK
                ShareSDK.initSDK(WebActivity.this);

                OnekeyShare oks = new OnekeyShare();

                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题
                oks.setTitle(title.getText().toString());
                // titleUrl跳转链接
                oks.setTitleUrl("http://sharesdk.cn");
                // text是分享文本
                oks.setText(i.getExtras().getString("url"));
                // url是分享链接
                oks.setUrl(i.getExtras().getString("url"));
                // imageUrl是图片的网络路径
                oks.setImageUrl("http://7kttjt.com1.z0.glb.clouddn.com/image/view/app_icons/c59605f7ed7bada6d8e648151f6b5d4a/120");
                // site是分享此内容的网站名称
                oks.setSite(getString(R.string.app_name));
                // 启动分享GUI
                oks.show(WebActivity.this);
            }
        });
        webreturn = (ImageView) findViewById(R.id.news_web_return);
        webreturn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The hasExtra test reads the field i; the local Intent declared inside shadows it
                // only from the next line on.
                if(i.hasExtra("serviceflag")){
                    Intent i = new Intent();
                    i.setClass(WebActivity.this, MainTab.class);
                    startActivity(i);
                }
                finish();
            }
        });
        web = (WebView) findViewById(R.id.news_web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置能够执行JS脚本
        webSettings.setBuiltInZoomControls(true);// 设置支持缩放
        webSettings.setSupportZoom(true);
        web.requestFocus();
        String url = i.getExtras().getString("url");
        // A missing user id defaults to "", which still appends an empty "uid=" parameter.
        SharedPreferences ss = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String uid = ss.getString("userid", "");
        // Picks the separator by whether a query already exists: "page?p=1" becomes
        // "page?p=1&uid=42", and "page" becomes "page?uid=42".
        if (url.contains("?")) {
            url += "&uid=" + uid;
        } else {
            url += "?uid=" + uid;
        }
        webp = (ProgressBar) findViewById(R.id.web_progress);
        Log.v("wapurl", url);
        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回true，链接在本WebView中打开
                if (url != null)
                    view.loadUrl(url);
                // Returning true tells the WebView that the handler took over; the URL was already
                // loaded here, so navigation stays in this activity.
                return true;
            }
        });
        // 加入文件下载监听器
        web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Nothing is saved here; the URL is passed to an external app through ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });
        web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                webp.setProgress(newProgress);
                // The bar hides at 100 and nothing shows it again, so later pages load without it.
                if (newProgress == 100) {
                    webp.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                // Qualified with WebActivity.this because the parameter title shadows the TextView
                // field.
                WebActivity.this.title.setText(title);
                btnCode.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key walks the WebView history first; only with no history left does it leave,
        // using the same "serviceflag" rule as the return button.
        if (web.canGoBack())
            web.goBack();
        else{
            if(i.hasExtra("serviceflag")){
                Intent i = new Intent();
                i.setClass(WebActivity.this, MainTab.class);
                startActivity(i);
            }
            finish();
        }
    }
}
