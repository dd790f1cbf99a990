/*
 * Six public strings and no behavior; counts are kept as text.
 */
package com.obvifen.qx.beans;

public class UserInfoSimple {
	public String id;
	public String name;
	public String diamond;
	public String gold;
	public String parties;
	public String stores;
}
