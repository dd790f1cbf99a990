/*
 * Plain data holder; only title and imgrul have setters, and the other fields are assigned
 * directly.
 */
package com.obvifen.qx.beans;

public class CupoonData {

	public String imgrul;
	public String title;
	public String type;
	public String oldprice;
	public String newprice;
	public String timestring = "";
	public String leftnumber;
	public String pid;
	
	public String btnString;
	/**
	 * Starts as the string 0 rather than null.
	 */
	public String buttontype="0";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgrul(String imgrul) {
		this.imgrul = imgrul;
	}

}
