/*
 * Fetches an image over HTTP on a fresh thread for each call. Only when it decodes is it set on
 * the view, and that happens on the main looper, since views may be touched only there. Any
 * failure (a non-200 status, an exception or undecodable data) is logged or yields null, and
 * leaves the view as it was; nothing is cached or cancelled.
 */
package com.solmelin.api;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads an image from a URL on a background thread and shows it in an ImageView.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	public void download(final String url, final ImageView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null)
					return;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}, TAG).start();
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on connecting and on each read, so a stalled server ends the
			// thread with null instead of holding it indefinitely.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download failed " + conn.getResponseCode() + ": " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
