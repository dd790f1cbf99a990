/*
 * Holds one news item; the public fields can be written directly or through the setters, which
 * store values as given, null included.
 */
package com.obvifen.qx.beans;

public class NewsData {

	public String title;
	public String content;
	public String imgrul;
	public String time;
	public String url;
	/**
	 * cate and num have no reader in this class; cate has a setter and num does not.
	 */
	public int cate;
	public int num;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgrul(String imgrul) {
		this.imgrul = imgrul;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

}
