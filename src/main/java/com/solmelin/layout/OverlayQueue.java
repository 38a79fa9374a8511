/*
 * Base class for timed overlays: subclasses build one view per item, and this class owns the
 * queue, the current view and a main-looper Handler. enqueue and stop move to the UI thread
 * through runOnMain, so mQueue and mCurrentView are only touched there. showNext adds one view to
 * the window's decor view and schedules mHideRunnable, which removes it and shows the next. The
 * chain ends when the queue is empty.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * Shows queued items over the game one after another, each as a view laid on the activity's window
 * for a fixed time. Any thread may enqueue; the views live on the UI thread. Ticker and
 * ILoveToastView build the views.
 */
abstract class OverlayQueue<B> {
	private final int mShowTime;
	protected Activity mActivity;
	private final LinkedList<B> mQueue = new LinkedList<B>();
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread built the
	 * queue.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by showNext and cleared by removeCurrent; enqueue starts the chain only when it is null.
	 */
	private View mCurrentView = null;
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			removeCurrent();
			showNext();
		}
	};

	OverlayQueue(Activity _activity, int _nShowTime) {
		mActivity = _activity;
		mShowTime = _nShowTime;
	}

	/** The view for one item, and where it lies on the window. */
	protected abstract View makeView(B _item, FrameLayout.LayoutParams _params);

	/** Later items appear on this activity; one already showing finishes where it is. */
	public void setActivity(Activity _activity) {
		mActivity = _activity;
	}

	public void enqueue(final B _item) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				mQueue.add(_item);
				// If something is already showing, the item waits; the pending hide callback will
				// poll it.
				if (mCurrentView == null) showNext();
			}
		});
	}

	/** Removes the item on screen; with _bClear the waiting ones are dropped too, otherwise the next enqueue resumes them. */
	public void stop(final boolean _bClear) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Cancels the pending hide first, so it cannot remove a later view or show the
				// next item after the stop.
				mHandler.removeCallbacks(mHideRunnable);
				removeCurrent();
				if (_bClear) mQueue.clear();
			}
		});
	}

	private void showNext() {
		B item = mQueue.poll();
		// An empty queue or a missing activity ends the chain; with no activity, the polled item
		// is dropped.
		if (item == null || mActivity == null) return;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mCurrentView = makeView(item, params);
		((FrameLayout) mActivity.getWindow().getDecorView()).addView(mCurrentView, params);
		mHandler.postDelayed(mHideRunnable, mShowTime);
	}

	private void removeCurrent() {
		// Removes the view from whichever parent holds it, so a view shown on an earlier activity
		// is removed from that one.
		if (mCurrentView != null && mCurrentView.getParent() != null) {
			((ViewGroup) mCurrentView.getParent()).removeView(mCurrentView);
		}
		mCurrentView = null;
	}

	private void runOnMain(Runnable _runnable) {
		// On the UI thread the work runs at once, keeping calls made from UI code in step with
		// their effects.
		if (Looper.myLooper() == Looper.getMainLooper()) _runnable.run();
		else mHandler.post(_runnable);
	}

	protected int getConvertDensity(int nSize) {
		return (int) Math.ceil(nSize * mActivity.getResources().getDisplayMetrics().density);
	}
}
