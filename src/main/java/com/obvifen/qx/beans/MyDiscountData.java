package com.obvifen.qx.beans;

public class MyDiscountData {

	public String imgurl;
	public String title;
	public String content;
	public String time;
	public String code;
	public String discount;
	public String qudao;
	public String wap;
	public String status;
	/**
	 * storeId and qudaoid start empty, not null, because they are compared with equals.
	 */
	public String qudaoid = "";
	public String storeId = "";
	public int useflag;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Writes imgurl.
	 */
	public void setImgrul(String imgrul) {
		this.imgurl = imgrul;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
