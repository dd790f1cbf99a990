/*
 * Mutable record with public fields and setters that only assign. Several setters write to fields
 * with other names, such as setName to storename and setTel to telnum. picsurl, plist and clist
 * start as empty lists, so they can be appended to without a null check until they are replaced.
 */
package com.obvifen.qx.beans;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailData {
	public List<String> picsurl = new ArrayList<String>();
	public String imgurl;
	public String pv;
	public String pv2;
	public String describe;
	public String storename;
	public String telnum;
	public String address;
	public float star;
	public String distance;
	public String category;
	public double x;
	public double y;

	public String commentname;
	public String commenthead;
	public int commentnum;
	public String commenttext;
	public String area;
	public String wapurl;
	public List<StoreProduct> plist = new ArrayList<StoreProduct>();
	public List<StoreCupoon> clist = new ArrayList<StoreCupoon>();

	public StoreDetailData() {
	}

	/**
	 * Keeps the caller's list object rather than a copy, so null here replaces the empty default.
	 */
	public void setGalleryurl(List<String> list) {
		picsurl = list;
	}

	public void setImgurl(String url) {
		this.imgurl = url;
	}

	public void setName(String name) {
		this.storename = name;
	}

	public void setArea(String area2) {
		this.area = area2;
	}

	public void setCategory(String cate) {
		this.category = cate;
	}

	public void setTel(String tel) {
		this.telnum = tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Sets both coordinates in one call; x and y can also be written on their own.
	 */
	public void setLocation(double x1, double y1) {
		this.x = x1;
		this.y = y1;

	}
}
