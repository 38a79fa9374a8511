/*
 * Covers the window with a centered asset image on a fixed background, then fades the view out and
 * calls the end listener. initLayout, run from the base constructor, loads and sizes the image;
 * show attaches the view and starts a three-second timer whose one-second fade-out ends in the
 * listener call.
 */
package com.solmelin.layout.splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

// GoogleChannelSplashView Class
public class GoogleChannelSplashView extends ChannelSplashView {
	private ImageView ivBI;
	
    private static int BG_COLOR = 0xFFF7F7F6;

	public GoogleChannelSplashView(Activity _activity) {
		super(_activity);
	}

	@Override
	protected void initLayout() {			    
	    
		this.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		
		ivBI = new ImageView(mActivity);

		// If the asset cannot be opened the stack trace is printed and the image view stays empty
		// but is still shown.
		try {
			InputStream bi = mActivity.getAssets().open("Solmelin/googleplay_bi.png");
			ivBI.setImageDrawable(new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeStream(bi)));
			bi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(getConvertDensity(277), getConvertDensity(63));
		lParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			
		ivBI.setLayoutParams(lParam);
		
		this.setBackgroundColor(GoogleChannelSplashView.BG_COLOR);
		// Setting a click listener, even null, makes the view clickable, so touches on the splash
		// are consumed instead of reaching views beneath.
		this.setOnClickListener(null);	
	}

	@Override
	public void show() {
		this.addView(ivBI);	
		
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.addView(this);
		bringToFront();

		// The Handler binds to the calling thread's Looper, so show must run on a thread that has
		// one, normally the UI thread.
		final Handler mHandle = new Handler();
		final Runnable mCountDownRun = new Runnable()
		{
			public void run()
			{
				AlphaAnimation fadeoutAni = new AlphaAnimation(1, 0);
				fadeoutAni.setDuration(1000);
				fadeoutAni.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					
					public void onAnimationRepeat(Animation animation) {
					}
					
					public void onAnimationEnd(Animation animation) {
						if (mListener != null)
							mListener.onEnd();
					}
				});
				
				startAnimation(fadeoutAni);
			}
		};
		mHandle.postDelayed(mCountDownRun, 3000);
	}	
}
