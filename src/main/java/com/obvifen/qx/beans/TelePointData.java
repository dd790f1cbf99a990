/*
 * Holds one offer entry in public fields. Five of them have setters that store values unchanged,
 * while cid, wap and addressFlag are written directly.
 */
package com.obvifen.qx.beans;

public class TelePointData {

	public String title;
	public String content;
	public String imgrul;
	public String time;
	public String discount;
	public String cid;
	public String wap;
	/**
	 * 1 when the gift is posted and needs a name and address.
	 */
	public int addressFlag;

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

	public void setDiscount(String discount) {
		this.discount = discount;
	}

}
