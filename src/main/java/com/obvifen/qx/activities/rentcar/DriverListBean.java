/*
 * Holds one order record's string fields and a list of strings, with no methods.
 */
package com.obvifen.qx.activities.rentcar;

import java.util.List;

public class DriverListBean {

	String id;
	String startAddress;
	String endAddress;
	String time;
	String fee_total;
	String order_no;
	String zhifu;
	List<String> zAddress;
}
