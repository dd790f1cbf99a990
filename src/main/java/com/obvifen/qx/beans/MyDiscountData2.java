/*
 * Public-field holder with no methods; every field starts null except cupooncode, which starts as
 * an empty string, and counts such as num and total are kept as text.
 */
package com.obvifen.qx.beans;

public class MyDiscountData2 {

	public String title;
	public String info;
	public String note;
	public String text;
	public String time;

	public String name;
	public String tel;
	
	public String id;
	public String img;
	public String num;
	public String total;
	public String kuaidi;
	public String alino;
	public String ali;
	public String cut;
	public String shoptype;
	public String cid;
	public String cupooncode = "";
	
}
