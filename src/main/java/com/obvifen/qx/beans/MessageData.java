package com.obvifen.qx.beans;

public class MessageData {

	public String id;
	public String title;
	public String url;
	/**
	 * "0" means unread. It starts as "1" (read), since the server may leave it out.
	 */
	public String read = "1";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
