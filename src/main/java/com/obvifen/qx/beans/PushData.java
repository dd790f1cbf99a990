/*
 * Plain holder of two public strings with no behavior.
 */
package com.obvifen.qx.beans;

public class PushData {
	public String wapurl;
	public String title;
}
