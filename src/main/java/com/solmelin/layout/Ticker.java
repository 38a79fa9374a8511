/*
 * Supplies one-line views to OverlayQueue with a 5000 ms display time; the queue handles ordering,
 * threading and removal. Builder only holds the message, and build returns the same object.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One-line message bar over the top of the game: queued messages are shown one after another,
 * 5 s each, scrolling when longer than the bar.
 */
public class Ticker extends OverlayQueue<Ticker.Builder> {
	public static class Builder {
		private String mMessage = "";

		public Builder setMessage(String _strMessage) { mMessage = _strMessage; return this; }
		public Builder build() { return this; }
	}

	public Ticker(Activity _activity) {
		super(_activity, 5000);
	}

	/** Removes the bar and drops the waiting messages. */
	public void stop() {
		stop(true);
	}

	@Override
	protected View makeView(Builder _builder, FrameLayout.LayoutParams _params) {
		int pad = getConvertDensity(4);
		TextView tvMessage = new TextView(mActivity);
		tvMessage.setText(_builder.mMessage);
		tvMessage.setTextColor(Color.WHITE);
		tvMessage.setBackgroundColor(0xAA000000);
		tvMessage.setPadding(pad * 2, pad, pad * 2, pad);
		tvMessage.setSingleLine(true);
		tvMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit, and selecting the view is what starts the scroll,
		// since an unselected TextView does not run its marquee.
		tvMessage.setMarqueeRepeatLimit(-1);
		tvMessage.setSelected(true);
		// Widening the shared params to the full window width gives the marquee a fixed box to
		// scroll in.
		_params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		_params.gravity = Gravity.TOP;
		return tvMessage;
	}
}
