/*
 * Mutable record whose public fields can be set directly or through setters that only assign, with
 * no checks. picsurl starts as an empty list and vote as the string 0. comment_num is 0 and
 * isattend is false until something sets them.
 */
package com.obvifen.qx.beans;

import java.util.ArrayList;
import java.util.List;

public class HuodongData {
	public String picurl;
	public String subtitle;
	public String uname;
	public String name2;

	public double x;
	public double y;
	public String address;
	public List<String> picsurl = new ArrayList<String>();
	public String info;
	public String starter;
	public String headurl;
	public String attendNum;

	public String time1;
	public String id;
	public String name;

	public String vote = "0";

	public int comment_num;
	public boolean isattend;

	public String comment_name;
	public String comment_head;
	public String comment_text;

	public HuodongData() {
	}

	/**
	 * Stores the caller's list object itself, so later changes to that list show here. Passing
	 * null leaves picsurl null instead of the empty default.
	 */
	public void setGalleryurl(List<String> list) {
		picsurl = list;
	}

	public void setUname(String uname2) {
		this.uname = uname2;
	}

	public void setSubTitle(String subTitle) {
		this.subtitle = subTitle;
	}

	public void setx(double x2) {
		this.x = x2;
	}

	public void sety(double y2) {
		this.y = y2;
	}

	public void setAddress(String add) {
		this.address = add;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicurl(String url) {
		this.picurl = url;
	}

	public void setTime1(String time) {
		this.time1 = time;
	}

	public void setId(String id) {
		this.id = id;
	}
}
