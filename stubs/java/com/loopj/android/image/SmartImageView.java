/*
 * Replacement for SmartImageView (com.loopj.android.image, a small image view library not served
 * by any registry), written from its callers: an ImageView that loads its image from a URL on a
 * background thread and shows it, with an optional loading image meanwhile and a fallback image
 * when the load fails.
 */
package com.loopj.android.image;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	// Bumped on every new image, so a late load for a recycled view is dropped.
	private int request;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource,
			Integer loadingResource) {
		final int current = ++request;
		if (loadingResource != null) {
			super.setImageResource(loadingResource);
		}
		// Each call starts a new thread and downloads again with no cache, whereas the loopj
		// library caches web images in memory and on disk and loads them through a thread pool.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (current != request) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							SmartImageView.super.setImageResource(fallbackResource);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void setImageResource(int resId) {
		request++;
		super.setImageResource(resId);
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
