/*
 * Shows one state's order list as a server web page in a WebView. The request carries the stored
 * user_id and the state field as query parameters. The page loads in onCreateView and again each
 * time the fragment becomes visible to the user. On a visible reload a progress dialog stays up
 * until the page reports full progress. The back key steps back through the WebView's history
 * while it has any.
 */
package com.obvifen.qx.activities.rentcar;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvifen.qx.activities.R;
import com.obvifen.qx.util.ActivityUtils;

public class OneFragment extends Fragment {
	WebView myWeb;
	// 布局、WebView的id和订单状态，TwoFragment、ThreeFragment改为自己的
	protected int layoutId = R.layout.fragment_one;
	protected int webId = R.id.my_web_one;
	protected String state = "0";
    private ProgressDialog progDialog = null;
    /**
     * Lazily creates one dialog on the hosting activity and reuses it. setUserVisibleHint shows
     * it, and the chrome client dismisses it.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(getActivity());
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在加载数据");
        progDialog.show();
    }

    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

 
    }
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View rootView = inflater.inflate(layoutId, container, false);
		 	myWeb=(WebView) rootView.findViewById(webId);
	        // user_id is read from values stored through ActivityUtils, defaulting to an empty
	        // string.
	        myWeb.loadUrl("http://www.rentcar-orders.example/x/zuche/wap/orders.php?user_id="+ActivityUtils.getString(getActivity(),"user_id", "")+"&state="+state);
	        WebSettings ws = myWeb.getSettings();
	        ws.setJavaScriptEnabled(true);
	        myWeb.setWebViewClient(new WebViewClient() {
				//设置不用系统浏览器打开,直接显示在当前Webview
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		view.loadUrl(url);
	        		return true;
	        	}
			});
	        // Consumes only a back-key ACTION_DOWN when the WebView has history. Other keys,
	        // ACTION_UP, and back with no history return false so the activity handles them.
	        myWeb.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean goBack = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (myWeb.canGoBack()) {
								myWeb.goBack();
								goBack = true;
							}
						}
					}
					return goBack;
				}
			});
	        // A WebView holds one WebViewClient, so this client replaces the one set above. URLs
	        // starting with "sivozuche" or "tel" are swallowed, and returning false lets the
	        // WebView load any other URL itself.
	        myWeb.setWebViewClient(new WebViewClient() {

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                //拦截自定义协议和电话链接，不在当前Webview中加载
	                if (url.startsWith("sivozuche")||url.startsWith("tel")) {
	                	return true;
	                }
	                return false;
	            }
	        });
	        return rootView;
	    }
	 
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	        // This hint can arrive before onCreateView has assigned myWeb, hence the null check;
	        // only a visible fragment reloads.
	        if (isVisibleToUser && myWeb != null) {
	        	showProgressDialog();
	        	myWeb.loadUrl("http://www.rentcar-orders.example/x/zuche/wap/orders.php?user_id="+ActivityUtils.getString(getActivity(),"user_id", "")+"&state="+state);
	            // The chrome client is set again on every visible reload and dismisses the dialog
	            // once loading reaches 100.
	            myWeb.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if(newProgress==100){
							dissmissProgressDialog();
						}
					}
				});
	        }
	    }
}
