package com.obvifen.qx.tools;

import android.net.Uri;

import com.obvifen.qx.activities.GetJsonData;
import com.obvifen.qx.activities.PoiItemData;
import com.obvifen.qx.beans.StoreDetailData;
import com.obvifen.qx.beans.StoreProduct;
import com.obvifen.qx.cons.Constants;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Store requests of the store screens, served by GetJsonData.
 */
public class StoreService {

	/**
	 * See GetJsonData.getdata: uid and fullUrl are "" when not given.
	 */
	public List<PoiItemData> getStoresAll(String classId, String page,
			String uid, String fullUrl) {
		return new GetJsonData().getdata(classId, page, uid, fullUrl);
	}

	public StoreDetailData getDetailData(String storeId) {
		return new GetJsonData().getStoreDetail(storeId);
	}

	/**
	 * The store's products, or null when the store cannot be fetched.
	 */
	public List<StoreProduct> getproduct(String storeId) {
		GetJsonData data = new GetJsonData();
		JSONObject json = data.getDetailJson(Constants.serverUrl
				+ "/unit_api_detail.php" + "?id=" + storeId + "&x=" + Location.x
				+ "&y" + "=" + Location.y);
		if (json == null)
			return null;
		return data.getStoreProduc(json);
	}

	/**
	 * Downloads the picture at url into cacheDir (once; it is named by the url's last segment)
	 * and returns the file's path as a Uri.
	 */
	public Uri getImageURI(String url, File cacheDir) throws IOException {
		File file = new File(cacheDir, url.substring(url.lastIndexOf("/") + 1));
		if (!file.exists()) {
			ImageUtil.saveUrl(url, file);
		}
		return Uri.parse(file.getPath());
	}
}
