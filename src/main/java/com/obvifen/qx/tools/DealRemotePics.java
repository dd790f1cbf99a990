package com.obvifen.qx.tools;

import android.graphics.Bitmap;

import com.obvifen.qx.cons.Constants;

public class DealRemotePics {

	/**
	 * The picture at url in full size, or null when it cannot be had.
	 */
	public static Bitmap returnBitMap(String url) {
		try {
			return ImageUtil.returnBitMap(Constants.defautlImgSize,
					Constants.defautlImgSize, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
