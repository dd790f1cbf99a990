/*
 * Builds a list of seven identical sample PoiItemData entries with fixed field values. Each entry
 * is a separate object, so changing one leaves the others alone.
 */
package com.obvifen.qx.tools;

import com.obvifen.qx.activities.PoiItemData;

import java.util.ArrayList;
import java.util.List;

public class TestData {
	public static List<PoiItemData> getdata() {
		List<PoiItemData> list = new ArrayList<PoiItemData>();
		for (int i = 0; i < 7; i++) {
			PoiItemData item = new PoiItemData();
			item.setAddress("示例路1号");
			item.setId("23");
			item.setImgurl("http://ww4.sinaimg.cn/thumbnail/70a2f8b2jw1e0vqws2500g.gif");
			item.setPrice("21");
			item.setName("涵溪园");
			item.setDistance("2.3");
			list.add(item);
		}
		return list;
	}

}
