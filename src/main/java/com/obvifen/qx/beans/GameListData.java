/*
 * Public-field holder with no behavior; imgurl and imgres are separate, independent fields.
 */
package com.obvifen.qx.beans;

public class GameListData {
	public String title;
	public String buttonTest ;
	public String downloadurl;
	public String packagename;
	public String activityname;
	public int id;
	public String imgurl;
	public int imgres;
	public int type;
	public String filename;
}
