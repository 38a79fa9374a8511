package com.solmelin.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * One-line message bar over the top of the game: queued messages are shown one after another,
 * SHOW_TIME ms each, scrolling when longer than the bar. Any thread may enqueue.
 */
public class Ticker {
	private static final int SHOW_TIME = 5000;

	private Activity mActivity;
	private final LinkedList<Builder> mQueue = new LinkedList<Builder>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mCurrentView = null;
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			removeCurrent();
			showNext();
		}
	};

	public static class Builder {
		private String mMessage = "";

		public Builder setMessage(String _strMessage) { mMessage = _strMessage; return this; }
		public Builder build() { return this; }
	}

	public Ticker(Activity _activity) {
		mActivity = _activity;
	}

	/** Later messages appear on this activity; one already showing finishes where it is. */
	public void setActivity(Activity _activity) {
		mActivity = _activity;
	}

	public void enqueue(final Builder _builder) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mQueue.add(_builder);
				if (mCurrentView == null) showNext();
			}
		});
	}

	/** Removes the bar and drops the waiting messages. */
	public void stop() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mHideRunnable);
				removeCurrent();
				mQueue.clear();
			}
		});
	}

	private void showNext() {
		Builder builder = mQueue.poll();
		if (builder == null || mActivity == null) return;
		int pad = (int) Math.ceil(4 * mActivity.getResources().getDisplayMetrics().density);

		TextView tvMessage = new TextView(mActivity);
		tvMessage.setText(builder.mMessage);
		tvMessage.setTextColor(Color.WHITE);
		tvMessage.setBackgroundColor(0xAA000000);
		tvMessage.setPadding(pad * 2, pad, pad * 2, pad);
		tvMessage.setSingleLine(true);
		tvMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvMessage.setMarqueeRepeatLimit(-1);
		tvMessage.setSelected(true);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		((FrameLayout) mActivity.getWindow().getDecorView()).addView(tvMessage, params);
		mCurrentView = tvMessage;
		mHandler.postDelayed(mHideRunnable, SHOW_TIME);
	}

	private void removeCurrent() {
		if (mCurrentView != null && mCurrentView.getParent() != null) {
			((ViewGroup) mCurrentView.getParent()).removeView(mCurrentView);
		}
		mCurrentView = null;
	}

	private void runOnMain(Runnable _runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) _runnable.run();
		else mHandler.post(_runnable);
	}
}
