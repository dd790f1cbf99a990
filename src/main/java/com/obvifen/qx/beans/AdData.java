/*
 * Plain holder of three public strings; callers set and read the fields directly.
 */
package com.obvifen.qx.beans;

public class AdData {
	public String wapurl;
	public String imgurl;
	public String title;
}
