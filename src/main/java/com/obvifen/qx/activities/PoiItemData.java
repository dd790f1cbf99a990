/*
 * Plain data holder for one store row: String fields that can be assigned directly or through
 * setters, plus a float rating.
 */
package com.obvifen.qx.activities;

/**
 * One store row of the store lists.
 */
public class PoiItemData {

	public String id;
	public String name;
	public String price;
	public String address;
	public String distance;
	public String imgurl;
	public String qu;
	public String fenlei;
	/**
	 * rate has no setter and is assigned directly. It is 0 until set.
	 */
	public float rate;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setqu(String qu) {
		this.qu = qu;
	}

	public void setfenlei(String fenlei) {
		this.fenlei = fenlei;
	}

}
