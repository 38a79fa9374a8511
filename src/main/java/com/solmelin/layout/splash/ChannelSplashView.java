/*
 * Base for full-screen splash overlays: the constructor builds the layout through initLayout,
 * subclasses attach it in show and fire the end listener, and remove detaches it from the decor
 * view.
 */
package com.solmelin.layout.splash;

import android.app.Activity;
import android.widget.FrameLayout;

public abstract class ChannelSplashView extends FrameLayout {
	protected Activity mActivity;
	protected onChannelSplashEndListener mListener = null;
	
	public interface onChannelSplashEndListener
	{
		public void onEnd();
	}
	
	protected ChannelSplashView(Activity _activity) {
		super(_activity);
		mActivity = _activity;
		
		// Runs before subclass field initializers, so fields assigned in initLayout must have
		// none.
		initLayout();
	}

	protected abstract void initLayout();
	
	public abstract void show();	
	
	public void remove()
	{
		removeAllViews();
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.removeView(this);
	}
	
	public void setOnChannelSplashEndListener(onChannelSplashEndListener _listener)
	{
		this.mListener = _listener;
	}
	
	protected int getConvertDensity(int nSize)
	{
		return (int) Math.ceil(nSize * (mActivity.getResources().getDisplayMetrics().density));
	}
}
