/*
 * Plain holder for one event entry: image url, texts, download url and an integer version, with no
 * behaviour.
 */
package com.obvifen.qx.beans;

public class TeleEventData {

	public String imgurl;
	public String name;
	public String info;
	public String title;
	public String downloadurl;
	public int version;

}
