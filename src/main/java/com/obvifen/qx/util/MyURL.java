/*
 * Holds the server endpoints as public static strings: a base API address, relative action paths
 * that callers append to it, a few full URLs already joined to the base, and a separate address
 * using the ws scheme.
 */
package com.obvifen.qx.util;

public class MyURL {
	public static String SIVOTECHURL = "http://www.carhire.example/x/zuche/api/";//共用位置路由
	public static String CITIES = "cities.php?action=list"; 
	public static String CARS = "cars.php?action=types"; 
	public static String CITIESCARS = "cities.php?action=cars"; 
	public static String ORDERS = "orders.php?action=create"; 
	public static String ADDRESS = "address.php?action=create"; 
	public static String ADDRESSLIST = "address.php?action=list"; 
	public static String REMOLIST = "address.php?action=delete"; 
	/**
	 * Joined once during class initialisation, so reassigning SIVOTECHURL later does not change
	 * this, QUEREN or DRIVER.
	 */
	public static String WEIXIN = SIVOTECHURL+"wxpay.php";
	 
	public static String MyURL = "ws://203.0.113.10:9000"; 
	public static String QUEREN = SIVOTECHURL+"orders.php?action=confirm";
	
	public static String DRIVER = SIVOTECHURL+"drivers.php?action=info";
	
}
