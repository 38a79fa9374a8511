/*
 * Covers the window with a centered asset image on a fixed background, then three seconds after
 * show fades out over one second and calls the end listener. The layout is built by initLayout
 * during construction; show attaches it and starts the timer.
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

public class KakaoChannelSplashView extends ChannelSplashView {
	private ImageView ivBI;
	
	
    private static int BG_COLOR = 0xFFFFEB00;

	public KakaoChannelSplashView(Activity _activity) {
		super(_activity);		
	}

	@Override
	protected void initLayout() {			    
	    
		this.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		
		ivBI = new ImageView(mActivity);

		// On a missing asset the trace is printed and an empty image view is still laid out.
		try {
			InputStream bi = mActivity.getAssets().open("Solmelin/KakaoGame_BI.png");
			ivBI.setImageDrawable(new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeStream(bi)));
			bi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(getConvertDensity(170), getConvertDensity(118));
		lParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// In a FrameLayout with vertical centering the bottom margin is subtracted, lifting the
		// image 10 dp above center, 20 pixels at density 2.0.
		lParam.bottomMargin = this.getConvertDensity(10);
			
		ivBI.setLayoutParams(lParam);
		
		this.setBackgroundColor(KakaoChannelSplashView.BG_COLOR);
		
		// A click listener, even null, makes the view clickable, so touches on the splash do not
		// reach views beneath.
		this.setOnClickListener(null);	
	}

	@Override
	public void show() {
		// A second show adds ivBI again while it already has a parent, which Android rejects with
		// an exception, so show is called once.
		this.addView(ivBI);	
		
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.addView(this);
		bringToFront();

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
		// The delay and the fade both run on the calling thread's Looper, so onEnd fires about
		// four seconds after show.
		mHandle.postDelayed(mCountDownRun, 3000);
	}	
}
