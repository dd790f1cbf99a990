package com.obvifen.qx.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtil {

	/**
	 * Reads the picture at url (http or file) and decodes it, halved as often as needed so that it
	 * is not much bigger than maxWidth x maxHeight. Returns null when the data is not a picture.
	 */
	public static Bitmap returnBitMap(int maxWidth, int maxHeight, String url)
			throws IOException {
		InputStream is = new URL(url).openStream();
		byte[] data;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			data = bos.toByteArray();
		} finally {
			is.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// 按长宽缩小到不超过两倍的目标大小
		while (options.outWidth / (sample * 2) >= maxWidth
				|| options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Writes bitmap as a JPEG to path, creating the folders on the way. Failures are printed.
	 */
	public static void saveJPGE_After(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the bytes at url into file. They go to a temporary file first, so the file appears
	 * only when complete.
	 */
	static void saveUrl(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File temp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		InputStream is = new URL(url).openStream();
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				copy(is, out);
			} finally {
				out.close();
			}
		} finally {
			is.close();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("cannot write " + file);
		}
	}

	private static void copy(InputStream is, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
