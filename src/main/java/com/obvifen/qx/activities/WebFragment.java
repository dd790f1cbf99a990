/*
 * Shows a server page in a WebView: onCreateView inflates the layout, enables JavaScript, keeps
 * followed links inside the same WebView, lets the back key walk the WebView's history, and loads
 * cut_wap.php with the id read from the hosting activity's "pid" extra. The constructor arguments
 * are stored but not read by the code shown.
 */
package com.obvifen.qx.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvifen.qx.cons.Constants;

/**
 * A page of the item screen that shows the item's wap page (cut_wap.php) for the activity's
 * "pid" extra. Like NewsFragment, its data comes through the constructor.
 */
@SuppressLint("ValidFragment")
public class WebFragment extends Fragment {

	private String text;
	private Context con;
	private String id;
	WebView web;

	public WebFragment(String text, Context con, String id) {
		this.text = text;
		this.con = con;
		this.id = id;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor; one made this way
	 * leaves text, con and id null.
	 */
	public WebFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.webview_withtitle, container, false);
		// The intent must carry extras, or getExtras() is null and this line throws; when "pid" is
		// missing, getString gives null and the URL ends in "id=null".
		String pid = getActivity().getIntent().getExtras().getString("pid");
		web = (WebView) v.findViewById(R.id.tel_web_extended);
		WebSettings ws = web.getSettings();
		ws.setJavaScriptEnabled(true);
		// 在当前WebView中打开链接
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps the navigation in this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean goBack = false;
				// Only the key-down event acts, so the matching key-up does not go back a second
				// time.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (web.canGoBack()) {
							web.goBack();
							goBack = true;
						}
					}
				}
				// With no history left, false lets the back key reach the activity as usual.
				return goBack;
			}
		});
		web.loadUrl(Constants.serverUrl + "/cut_wap.php?id=" + pid);
		return v;
	}
}
