/*
 * Builds and displays a full-window splash from its constructor alone: a themed logo layer with a
 * top-right column of rating images and an explanation image drawn above it. The whole view fades
 * in over one second; two seconds after construction a one-second fade-out starts, and at its end
 * the logo layer is hidden and the end listener, if set, is called. Images come from assets
 * through getDrawableByPath and sizes from getConvertDensity.
 */
package com.solmelin.layout.splash;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelin.api.Ilovegame;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/// ILoveGameSplashView Layout Class
public class ILoveGameSplashView extends FrameLayout{
	/**
	 * Read only when the fade-out ends, about three seconds after construction, so setting it
	 * right after the constructor on the same thread is early enough.
	 */
	private onILoveGameSplashEndListener mListener = null;

	private Activity mActivity;

	private ImageView solmelinImageView;
	
	public interface onILoveGameSplashEndListener
	{
		public void onEnd();
	}

	public ILoveGameSplashView(Activity _activity, final ArrayList<String> arrGradeEtc, final Ilovegame.COMPANY_SPLASH_THEME _mode) {
		super(_activity);
		mActivity = _activity;

		// Margin in dp, applied as top and right spacing to every image in the grade and explain
		// rows.
		int layoutMargin = 7;
		// Layout 초기화		
		final LinearLayout mainLayout = new LinearLayout(_activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout gradeLayout = new LinearLayout(_activity);
		gradeLayout.setOrientation(LinearLayout.HORIZONTAL);
		gradeLayout.setGravity(Gravity.RIGHT);		

		// 일러 게임 등급		
		ImageView ivGrade = new ImageView(mActivity);		

		// A missing grade.png just leaves it out of the row; the other rating images still appear.
		try {
			ivGrade.setImageDrawable(getDrawableByPath("Solmelin/grade.png"));

			// Each rating image is 60 by 71 dp; at density 2.0 that is 120 by 142 pixels.
			LinearLayout.LayoutParams ivGradelp = new LinearLayout.LayoutParams(getConvertDensity(60), getConvertDensity(71));
			ivGradelp.topMargin = getConvertDensity(layoutMargin);
			ivGradelp.rightMargin = getConvertDensity(layoutMargin);

			ivGrade.setLayoutParams(ivGradelp);

			gradeLayout.addView(ivGrade);
		} catch (IOException e) {}

		// 일러 게임 & 컨텐츠 등급
		if (arrGradeEtc != null)
		{
			// Each entry is an asset file name under Solmelin/. An entry that fails to open is
			// skipped without a placeholder, and a null list adds nothing.
			for (int nCnt = 0; nCnt < arrGradeEtc.size(); nCnt++)
			{				
				ImageView ivGradeEtc = new ImageView(mActivity);		

				try {						
					ivGradeEtc.setImageDrawable(getDrawableByPath("Solmelin/" + arrGradeEtc.get(nCnt)));

					LinearLayout.LayoutParams ivGrade2lp = new LinearLayout.LayoutParams(getConvertDensity(60), getConvertDensity(71));
					ivGrade2lp.topMargin = getConvertDensity(layoutMargin);
					ivGrade2lp.rightMargin = getConvertDensity(layoutMargin);

					ivGradeEtc.setLayoutParams(ivGrade2lp);

					gradeLayout.addView(ivGradeEtc);
				} catch (IOException e) {}
			}	
		}
		mainLayout.addView(gradeLayout);

		// 게임 소개
		LinearLayout explainLayout = new LinearLayout(_activity);		
		explainLayout.setGravity(Gravity.RIGHT);

		ImageView ivExplain = new ImageView(mActivity);		

		// explainLayout is added to mainLayout only when explain.png loads, so on failure the row
		// and its spacing disappear.
		try {
			ivExplain.setImageDrawable(getDrawableByPath("Solmelin/explain.png"));

			LinearLayout.LayoutParams explainlp = new LinearLayout.LayoutParams(getConvertDensity(280), getConvertDensity(36));
			explainlp.topMargin = getConvertDensity(layoutMargin);
			explainlp.rightMargin = getConvertDensity(layoutMargin);

			ivExplain.setLayoutParams(explainlp);

			explainLayout.addView(ivExplain);
			mainLayout.addView(explainLayout);
		} catch (IOException e) {}		

		// 로고 이미지
		final FrameLayout solmelinLayout = new FrameLayout(_activity);
		solmelinImageView = new ImageView(_activity);		

		try {
			// BLACK gives a black background with the white logo; any other theme, null included,
			// gives white with the regular logo.
			if (_mode == Ilovegame.COMPANY_SPLASH_THEME.BLACK)
			{
				solmelinLayout.setBackgroundColor(Color.BLACK);
				solmelinImageView.setImageDrawable(getDrawableByPath("Solmelin/bi_ilovegame_white.png"));
			}
			else
			{
				solmelinLayout.setBackgroundColor(Color.WHITE);
				solmelinImageView.setImageDrawable(getDrawableByPath("Solmelin/bi_ilovegame.png"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		FrameLayout.LayoutParams entermatelp;	

		// The size is picked once from the orientation at construction: 240 by 58 dp in portrait,
		// 280 by 70 dp otherwise.
		if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			entermatelp = new FrameLayout.LayoutParams(getConvertDensity(240), getConvertDensity(58));
		} else{
			entermatelp = new FrameLayout.LayoutParams(getConvertDensity(280), getConvertDensity(70));

		}
		entermatelp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;			

		solmelinImageView.setLayoutParams(entermatelp);


		solmelinLayout.addView(solmelinImageView);
		// solmelinLayout is added first and mainLayout second, so the rating rows draw above the
		// logo layer.
		addView(solmelinLayout);

		addView(mainLayout);
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.addView(this);
		bringToFront();

		final AlphaAnimation fadeinAni = new AlphaAnimation(0, 1);
		fadeinAni.setDuration(1000);
		fadeinAni.setRepeatCount(0);
		fadeinAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				solmelinLayout.setAlpha((float) 1);	
			}
		});
		startAnimation(fadeinAni);

		// The two-second delay counts from construction, so the view stays fully visible for one
		// second after the fade-in ends before fading out.
		final Handler mHandle = new Handler();
		final Runnable mCountDownRun = new Runnable()
		{
			public void run()
			{
				AlphaAnimation fadeoutAni = new AlphaAnimation(1, 0);
				fadeoutAni.setDuration(1000);
				fadeoutAni.setRepeatCount(0);
				fadeoutAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The fade-out is not kept once it ends, so this alpha keeps the logo
						// layer from reappearing before the listener acts.
						solmelinLayout.setAlpha((float) 0.0);	
						if (mListener != null)
							mListener.onEnd();
					}
				});
				startAnimation(fadeoutAni);
			}
		};
		mHandle.postDelayed(mCountDownRun, 2000);
	}	

	public void setOnILoveGameSplashEndListener(onILoveGameSplashEndListener _listener)
	{
		this.mListener = _listener;
	}

	/**
	 * Opens the asset, decodes it into a bitmap drawable and closes the stream; an asset that
	 * cannot be opened throws IOException, which each caller catches to skip that image.
	 */
	private Drawable getDrawableByPath(String strPath) throws IOException {
		InputStream is = mActivity.getAssets().open(strPath);
		BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeStream(is));
		is.close();
		return drawable;
	}

	private int getConvertDensity(int nSize)
	{
		// Converts dp to pixels, rounding up: 71 dp at density 1.5 is 106.5, giving 107.
		return (int) Math.ceil(nSize * (mActivity.getResources().getDisplayMetrics().density));
	}
}
