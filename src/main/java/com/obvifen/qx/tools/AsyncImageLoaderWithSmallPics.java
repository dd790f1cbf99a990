/*
 * Loads small pictures by handing each request to its own AsyncImageLoader and wrapping the
 * caller's SmallImageCallback in that loader's callback type.
 */
package com.obvifen.qx.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The loader for small pictures (comment thumbnails). It loads through AsyncImageLoader and has
 * its own callback type.
 */
public class AsyncImageLoaderWithSmallPics {

	private AsyncImageLoader loader;

	public AsyncImageLoaderWithSmallPics(Context context) {
		loader = new AsyncImageLoader(context);
	}

	public Drawable loadDrawable(int maxWidth, int maxHeight, String imageUrl,
			ImageView imageView, final SmallImageCallback callback) {
		// The result is AsyncImageLoader's: the picture when it is already in memory, otherwise
		// null, with the callback called later on the UI thread.
		return loader.loadDrawable(maxWidth, maxHeight, imageUrl, imageView,
				new AsyncImageLoader.ImageCallback() {
					// Passes on the same drawable, view and url unchanged.
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						callback.imageLoaded(imageDrawable, imageView, imageUrl);
					}
				});
	}

	public interface SmallImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}
}
