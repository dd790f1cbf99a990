/*
 * Stand-in for AMap's DrivingRouteOverlay (the driving-route overlay of AMap's 2D map samples), which is in
 * none of the served AMap jars. Written against map2d 6.0.0 and search 6.9.2, with only the members the app
 * calls: it draws the DrivePath's steps as one polyline with start and end markers and zooms the map to them.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private AMap aMap;
	private List<LatLng> points = new ArrayList<LatLng>();
	private LatLng startPoint;
	private LatLng endPoint;
	private Polyline polyline;
	private List<Marker> markers = new ArrayList<Marker>();

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		startPoint = toLatLng(start);
		endPoint = toLatLng(end);
		points.add(startPoint);
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) {
				points.add(toLatLng(p));
			}
		}
		points.add(endPoint);
	}

	public void addToMap() {
		polyline = aMap.addPolyline(new PolylineOptions().addAll(points).width(12).color(Color.BLUE));
		markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
		markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng p : points) {
			b.include(p);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
