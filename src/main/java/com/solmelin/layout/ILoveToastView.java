package com.solmelin.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.api.ImageDownloader;

import java.util.LinkedList;

/**
 * In-game toast: queued messages (image, title, message) are shown one after another at the top
 * of the activity's window, SHOW_TIME ms each. Any thread may enqueue; the views live on the UI thread.
 */
public class ILoveToastView {
	private static final int SHOW_TIME = 3000;

	private Activity mActivity;
	private final LinkedList<Builder> mQueue = new LinkedList<Builder>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mCurrentView = null;
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			removeCurrent();
			showNext();
		}
	};

	public static class Builder {
		private String mTitle = "";
		private String mMessage = "";
		private String mImageUrl = "";

		public Builder setTitle(String _strTitle) { mTitle = _strTitle; return this; }
		public Builder setMessage(String _strMessage) { mMessage = _strMessage; return this; }
		public Builder setImageUrl(String _strUrl) { mImageUrl = _strUrl; return this; }
		public Builder build() { return this; }
	}

	public ILoveToastView(Activity _activity) {
		mActivity = _activity;
	}

	/** Later toasts appear on this activity; one already showing finishes where it is. */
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

	/** Removes the toast on screen; with _bClear the waiting ones are dropped too, otherwise the next enqueue resumes them. */
	public void stop(final boolean _bClear) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mHideRunnable);
				removeCurrent();
				if (_bClear) mQueue.clear();
			}
		});
	}

	private void showNext() {
		Builder builder = mQueue.poll();
		if (builder == null || mActivity == null) return;
		int pad = getConvertDensity(8);

		LinearLayout toastLayout = new LinearLayout(mActivity);
		toastLayout.setOrientation(LinearLayout.HORIZONTAL);
		toastLayout.setGravity(Gravity.CENTER_VERTICAL);
		toastLayout.setBackgroundColor(0xCC000000);
		toastLayout.setPadding(pad, pad, pad * 2, pad);

		if (builder.mImageUrl != null && builder.mImageUrl.length() > 0) {
			ImageView ivImage = new ImageView(mActivity);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getConvertDensity(40), getConvertDensity(40));
			imageParams.rightMargin = pad;
			toastLayout.addView(ivImage, imageParams);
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

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = getConvertDensity(10);
		((FrameLayout) mActivity.getWindow().getDecorView()).addView(toastLayout, params);
		mCurrentView = toastLayout;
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

	private int getConvertDensity(int nSize) {
		return (int) Math.ceil(nSize * mActivity.getResources().getDisplayMetrics().density);
	}
}
