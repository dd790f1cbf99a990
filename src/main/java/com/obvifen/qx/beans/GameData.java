/*
 * Plain data holder; hold starts at 0 and every string at null.
 */
package com.obvifen.qx.beans;

public class GameData {
	public int hold = 0;
	public String diamond;
	public String point;
	public String error;
	public String imgurl;
}
