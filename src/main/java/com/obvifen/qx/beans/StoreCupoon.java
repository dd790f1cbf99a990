/*
 * Five public strings with no behavior, all starting null.
 */
package com.obvifen.qx.beans;

public class StoreCupoon {
	public String imgurl;
	public String info;
	public String wap;
	public String name;
	public String id;
}
