package com.obvifen.qx.beans;

public class DiscountData {

	/**
	 * storeId starts empty, not null, because the list compares it with "".
	 */
	public String storeId = "";
	public String imgrul;
	public String title;
	public String content;
	public String time;
	public String cid;
	public int num;

}
