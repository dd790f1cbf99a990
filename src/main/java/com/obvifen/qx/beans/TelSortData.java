package com.obvifen.qx.beans;

import java.util.ArrayList;

public class TelSortData {

	public String id;
	public String name;
	/**
	 * The subcategories of this category.
	 */
	public ArrayList<TelSortData> td = new ArrayList<TelSortData>();

}
