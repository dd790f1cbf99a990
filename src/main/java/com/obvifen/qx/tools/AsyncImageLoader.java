package com.obvifen.qx.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.obvifen.qx.cons.Constants;

import java.io.File;

/**
 * Loads pictures off the UI thread. A picture is kept in memory (per url and size) and on disk at
 * Constants.PIC_FILE_DIR plus the last segment of its url.
 */
public class AsyncImageLoader {

	// 内存缓存，所有实例共用，按字节计
	private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the picture at once when it is in memory. Otherwise returns null, loads it in the
	 * background and hands it to callback on the UI thread, with the very imageUrl given. A
	 * picture that cannot be had is not reported.
	 */
	public Drawable loadDrawable(final int maxWidth, final int maxHeight,
			final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		final String key = maxWidth + "x" + maxHeight + ":" + imageUrl;
		Bitmap cached = imageCache.get(key);
		if (cached != null) {
			return new BitmapDrawable(context.getResources(), cached);
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadBitmap(maxWidth, maxHeight, imageUrl);
				if (bitmap == null)
					return;
				imageCache.put(key, bitmap);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(new BitmapDrawable(context
								.getResources(), bitmap), imageView, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Reads the picture from the disk cache, downloading it there first when missing. If the
	 * disk cannot take it, it is decoded straight from the url.
	 */
	private Bitmap loadBitmap(int maxWidth, int maxHeight, String imageUrl) {
		try {
			File file = new File(Constants.PIC_FILE_DIR
					+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
			if (!file.exists()) {
				try {
					ImageUtil.saveUrl(imageUrl, file);
				} catch (Exception e) {
					e.printStackTrace();
					return ImageUtil.returnBitMap(maxWidth, maxHeight, imageUrl);
				}
			}
			return ImageUtil.returnBitMap(maxWidth, maxHeight, file.toURI().toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}
}
