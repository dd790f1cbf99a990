/*
 * Two public strings and nothing else; both start null.
 */
package com.obvifen.qx.beans;

public class RenCarBean {
	public String name;
	public String id;
}
