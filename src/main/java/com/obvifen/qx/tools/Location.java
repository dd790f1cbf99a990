package com.obvifen.qx.tools;

/**
 * The user's position, sent with store requests: x is the longitude, y the latitude. Both stay 0
 * until a locator sets them.
 */
public class Location {
	public static double x;
	public static double y;
}
