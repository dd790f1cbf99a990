package com.obvifen.qx.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.DecimalFormat;

public class AMapUtil {

	/**
	 * A search result point as a map point.
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	/**
	 * E.g. 45 -> "45秒", 300 -> "5分钟", 3900 -> "1小时5分钟".
	 */
	public static String getFriendlyTime(int second) {
		if (second >= 3600)
			return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
		if (second >= 60)
			return second / 60 + "分钟";
		return second + "秒";
	}

	/**
	 * E.g. 800 -> "800米", 12345 -> "12.3公里".
	 */
	public static String getFriendlyLength(int lenMeter) {
		if (lenMeter >= 1000)
			return new DecimalFormat("0.0").format(lenMeter / 1000.0) + "公里";
		return lenMeter + "米";
	}
}
