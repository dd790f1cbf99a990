/*
 * Plain holder pairing text fields with an AMap LatLonPoint, which stays null until assigned.
 */
package com.obvifen.qx.beans;

import com.amap.api.services.core.LatLonPoint;

public class DingDanBean {
	public String name;
	public String id;
	public String time;
	public LatLonPoint latLonPoint;
	public String address;
	public String tel;
}
