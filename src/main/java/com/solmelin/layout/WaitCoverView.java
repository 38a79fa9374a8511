/*
 * Shows a translucent full-screen cover with a centered spinner over an activity's decor view
 * while work is pending. show and remove toggle it, and a repeated call to either one is ignored.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WaitCoverView extends FrameLayout {

	/**
	 * ARGB: black at alpha 0x40, about 25% opacity.
	 */
	private static int BG_COLOR = 0x40000000;
	private Activity mActivity;
	private ProgressBar mProgressBar;
	private boolean mIsWaiting = false;
	
	
	public WaitCoverView(Activity _activity) {
		super(_activity);
		
		mActivity = _activity;
		
		init();
	}
	
	protected void init() {
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressBar = new ProgressBar(mActivity);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParam.gravity = Gravity.CENTER;
		mProgressBar.setLayoutParams(lParam);
		setBackgroundColor(BG_COLOR);
		// Marks the cover clickable, so touches stop at it instead of reaching the views beneath.
		setOnClickListener(null);
	}
	
	/**
	 * 대기 화면 UI를 출력한다.
	 */
	public void show() {
		if (!mIsWaiting) {
			mIsWaiting = true;
			addView(mProgressBar);
			((FrameLayout)mActivity.getWindow().getDecorView()).addView(this);
			bringToFront();
		}
	}
	
	/**
	 * 대기 화면 UI를 제거한다.
	 */
	public void remove() {
		if (mIsWaiting) {
			mIsWaiting = false;
			removeAllViews();
			((FrameLayout)mActivity.getWindow().getDecorView()).removeView(this);
		}
	}

}
