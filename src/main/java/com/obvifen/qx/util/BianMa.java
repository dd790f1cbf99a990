/*
 * Forward-geocodes an address with the AMap search SDK. The constructor creates a GeocodeSearch
 * from the given context, and getLatlon (or the same-named method that forwards to it) sends an
 * asynchronous query. onGeocodeSearched takes the first match from a delivered result, animates
 * the map camera there, moves a marker and keeps a text summary in addressName. The aMap and
 * geoMarker fields are read in that callback, so they must be non-null before a successful result
 * arrives.
 */
package com.obvifen.qx.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

public class BianMa implements GeocodeSearch.OnGeocodeSearchListener {
	private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private ProgressDialog progDialog = null;// 搜索时进度条

    private Marker geoMarker;
    private Marker regeoMarker;

    private LatLonPoint latLonPoint = new LatLonPoint(40.003662, 116.465271);
    private String addressName;
	public BianMa(Context context){
		geocoderSearch = new GeocodeSearch(context);
	}
	/**
	 * Declared void, so this is an ordinary method rather than a constructor; it only forwards to
	 * getLatlon.
	 */
	public void BianMa(String address){
		getLatlon(address);
	}
	 /**
     * 按地址发起地理编码查询
     */
    public void getLatlon(String name) {
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        // 如果指定省市区则中文全拼，城市，citycode、adcode，不用指定则默认为全国
        GeocodeQuery query = new GeocodeQuery(name, "010");
        geocoderSearch.getFromLocationNameAsyn(query);// 异步地理编码请求

    }

	/**
     * 地理编码查询回调
     */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
	    // Only result code 1000 is handled, and only the first entry of a non-empty address list.
	    // Any other code, a null result or an empty list leaves the map, marker and addressName as
	    // they were.
	    if (rcode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                geoMarker.setPosition(AMapUtil.convertToLatLng(address
                        .getLatLonPoint()));
                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
            }
        }
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
	}
}
