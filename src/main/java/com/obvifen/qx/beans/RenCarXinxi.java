/*
 * Public-field holder in which every value, including sizes and prices, is a string, so any
 * numeric use needs parsing first.
 */
package com.obvifen.qx.beans;

public class RenCarXinxi {
	public String id;
	public String car_type;
	public String price;
	public String deadweight;
	public String started_price;
	public String started_distance;
	public String load_length;
	public String load_width;
	public String load_height;
	public String disabled;
}
