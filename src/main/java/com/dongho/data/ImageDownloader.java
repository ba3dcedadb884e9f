/*
 * Keeps a bitmap cache keyed by url that the calling thread and the download threads share under
 * this object's lock. download first checks the cache. On a miss it fetches on the calling thread
 * in NO_ASYNC_TASK mode; in CORRECT mode it fetches on a new thread and posts the result to the
 * main looper. Only successful decodes are cached, and clearCache empties the cache.
 */
package com.dongho.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images into image views and keeps them in memory until clearCache. In CORRECT mode
 * the download runs in the background and a reused view only gets the image it last asked for.
 */
public class ImageDownloader {
	public enum Mode {
		NO_ASYNC_TASK, CORRECT
	}

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Mode mode = Mode.NO_ASYNC_TASK;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(final String url, final ImageView imageView) {
		// The tag records the url this view asked for last, so a reused row whose tag has since
		// changed ignores the older download when it arrives.
		imageView.setTag(url);
		Bitmap cached = cached(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
		} else if (mode == Mode.NO_ASYNC_TASK) {
			// This read blocks the caller, which is the main thread when called from a list. A
			// failed fetch passes null, which leaves the view with no image.
			imageView.setImageBitmap(fetch(url));
		} else {
			imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
			new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = fetch(url);
					handler.post(new Runnable() {
						public void run() {
							if (bitmap != null && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
		}
	}

	public synchronized void clearCache() {
		cache.clear();
	}

	private synchronized Bitmap cached(String url) {
		return cache.get(url);
	}

	private Bitmap fetch(String url) {
		try {
			byte[] data = DHActivity.read(url);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// A body that fails to decode is not cached, so the next request for that url fetches
			// it again.
			if (bitmap != null) {
				synchronized (this) {
					cache.put(url, bitmap);
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
