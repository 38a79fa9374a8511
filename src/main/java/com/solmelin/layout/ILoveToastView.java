/*
 * Supplies the view for each toast to OverlayQueue, which handles queueing, threading and the 3000
 * ms display time passed to its constructor. Builder only collects three strings, and build
 * returns the same object. makeView builds a dark translucent horizontal bar with an optional 40
 * dp image, a bold title and an optional message line, and places it near the top center.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.api.ImageDownloader;

/**
 * In-game toast: queued messages (image, title, message) are shown one after another at the top
 * of the activity's window, 3 s each.
 */
public class ILoveToastView extends OverlayQueue<ILoveToastView.Builder> {
	public static class Builder {
		/**
		 * Fields default to empty strings; an image URL or message that is null or empty skips
		 * that part of the view.
		 */
		private String mTitle = "";
		private String mMessage = "";
		private String mImageUrl = "";

		public Builder setTitle(String _strTitle) { mTitle = _strTitle; return this; }
		public Builder setMessage(String _strMessage) { mMessage = _strMessage; return this; }
		public Builder setImageUrl(String _strUrl) { mImageUrl = _strUrl; return this; }
		/**
		 * Returns the same instance, so changing a builder after enqueue also changes a toast
		 * still waiting in the queue.
		 */
		public Builder build() { return this; }
	}

	public ILoveToastView(Activity _activity) {
		super(_activity, 3000);
	}

	@Override
	protected View makeView(Builder builder, FrameLayout.LayoutParams params) {
		int pad = getConvertDensity(8);

		LinearLayout toastLayout = new LinearLayout(mActivity);
		toastLayout.setOrientation(LinearLayout.HORIZONTAL);
		toastLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 0xCC is the alpha byte, giving about 80% opaque black behind the white text.
		toastLayout.setBackgroundColor(0xCC000000);
		// Right padding is double the other sides, e.g. 16 dp against 8 dp.
		toastLayout.setPadding(pad, pad, pad * 2, pad);

		if (builder.mImageUrl != null && builder.mImageUrl.length() > 0) {
			ImageView ivImage = new ImageView(mActivity);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getConvertDensity(40), getConvertDensity(40));
			imageParams.rightMargin = pad;
			toastLayout.addView(ivImage, imageParams);
			// The image view is added at its fixed 40 dp size before the download call, so the
			// layout does not depend on what arrives.
			new ImageDownloader().download(builder.mImageUrl, ivImage);
		}

		LinearLayout textLayout = new LinearLayout(mActivity);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(mActivity);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setText(builder.mTitle);
		textLayout.addView(tvTitle);
		if (builder.mMessage != null && builder.mMessage.length() > 0) {
			TextView tvMessage = new TextView(mActivity);
			tvMessage.setTextColor(Color.WHITE);
			tvMessage.setText(builder.mMessage);
			textLayout.addView(tvMessage);
		}
		toastLayout.addView(textLayout);

		// The params object comes from OverlayQueue with wrap-content size; only gravity and the
		// top margin are set here, before the view is added with it.
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.topMargin = getConvertDensity(10);
		return toastLayout;
	}
}
