/*
 * Mutable record for one comment entry whose setters only assign, with no checks or conversion.
 */
package com.obvifen.qx.beans;

public class CommentItemData {
	public String user;
	public float starvalue;
	public String headurl;
	public String date;
	public String content;
	public String picurl;
	public String id;
	public int num;

	public CommentItemData() {
	}

	public void setHeadImgUrl(String url) {
		this.headurl = url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPicurl(String url) {
		this.picurl = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Despite its name, this stores into date.
	 */
	public void setData(String date) {
		this.date = date;
	}

	public void setContent(String con) {
		this.content = con;
	}

	/**
	 * No range check, so any float, negative ones too, is kept as given.
	 */
	public void setStar(float star) {
		starvalue = star;
	}
}
