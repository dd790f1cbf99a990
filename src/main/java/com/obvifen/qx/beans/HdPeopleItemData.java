/*
 * Public-field holder whose empty constructor leaves every field null or 0.
 */
package com.obvifen.qx.beans;

public class HdPeopleItemData {
	public String headurl;
	public String user;
	public String id;
	public int num;

	public HdPeopleItemData() {
	}
}
