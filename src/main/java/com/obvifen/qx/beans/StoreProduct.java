/*
 * Mutable record whose setters only assign; imgsurls starts as an empty list until it is replaced.
 */
package com.obvifen.qx.beans;

import java.util.ArrayList;
import java.util.List;

public class StoreProduct {
	public String name;
	public String imgurl;
	public String info;
	public String more;
	public String id;
	public List<String> imgsurls = new ArrayList<String>();

	public StoreProduct() {
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Keeps the caller's list object, and null replaces the empty default.
	 */
	public void setImgsurls(List<String> list) {
		this.imgsurls = list;
	}

	/**
	 * Writes imgurl despite its lowercase, differently spelled name.
	 */
	public void setimgrul(String imgrul) {
		this.imgurl = imgrul;
	}

	public void setinfo(String info) {
		this.info = info;
	}

	public void setName(String name) {
		this.name = name;
	}

}
