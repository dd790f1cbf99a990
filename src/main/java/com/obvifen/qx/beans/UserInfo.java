/*
 * Public-field holder with no behavior; gender starts at 0 and every other field at null.
 */
package com.obvifen.qx.beans;

public class UserInfo {

	public String name;
	public String gold;
	public String qxcoin;
	public String userId;
	public String jf;

	public String headImgUrl;

	public String tel;
	public String email;
	public int gender;
	public String school;
	public String birth;
}
