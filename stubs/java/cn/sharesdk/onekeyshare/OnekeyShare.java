/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share GUI of a third-party social
 * sharing service, not available here). Only the members the app calls: show(Context) hands the title,
 * the text and the url to Android's own share chooser (ACTION_SEND); the other settings are ignored.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void show(Context context) {
		String body = text == null ? "" : text;
		if (url != null && !body.contains(url)) {
			body = body + "\n" + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(send, title));
	}
}
