/*
 * Public-field holder whose empty constructor leaves the strings null and imgId 0.
 */
package com.obvifen.qx.beans;

public class SortData {
	public String name;
	public String id;
	public int imgId;
	public String imgurl;

	public SortData() {
	}
}
