/*
 * Shows a dimmed, fullscreen, dialog-like window with a title, a white strip of three image
 * buttons loaded from the app's assets, and a close button. It has no layout XML: it builds every
 * view in code and sizes them in dp through getConvertDensity. Each image button hands a different
 * Ilovegame.RECOMMAND value to the static Ilovegame object. That object must be set through
 * setIloveAPI before the user taps a button. Results of activities started from here reach that
 * same object through onActivityResult, but only when it has been set.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class FriendRecommandActivity extends Activity {

	/**
	 * Static, so one Ilovegame object serves every instance of this activity. It is set only
	 * through setIloveAPI, which is package-private, so only classes in com.solmelin.api can set
	 * it.
	 */
	private static Ilovegame m_IloveApi = null;
	
	/**
	 * Assigned in makeView to the panel that makeRecommandView builds; nothing else in this class
	 * reads it.
	 */
	private LinearLayout mRecommandLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below must run before setContentView at the end of onCreate;
        // Android rejects window features requested after content is added.
        super.onCreate(savedInstanceState);

        // 타이틀 삭제
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 풀스크린
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 스크린 켜짐유지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        // 뒷면 어둡기 정도
        WindowManager.LayoutParams lpBlv = getWindow().getAttributes();
        // 0.5 dims the activity behind by half, on a scale from 0 (no dimming) to 1 (black). It
        // only has an effect because FLAG_DIM_BEHIND is added next.
        lpBlv.dimAmount = 0.5f;
        getWindow().setAttributes(lpBlv);	
        
        // 뒷면 어둡게
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        // 레이아웃 생성
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( 
        		getConvertDensity(280), FrameLayout.LayoutParams.WRAP_CONTENT);
        // The panel gets a fixed width of 280 dp converted to pixels, wraps its height, and is
        // centred in the window's frame.
        lp.gravity = Gravity.CENTER;
        setContentView(makeView(), lp); 
    }
    
    /**
     * Package-private setter for the static Ilovegame object; call it before this activity starts
     * so the button clicks have a target.
     */
    static void setIloveAPI(Ilovegame _iloveGameApi)
	{
		m_IloveApi = _iloveGameApi;
	}
    
    // 레이아웃 초기화
    private View makeView()
    {
        // The panel is wrapped in one more LinearLayout, so its MATCH_PARENT parameters are
        // measured against that wrapper.
        mRecommandLayout = (LinearLayout)makeRecommandView();
        
        LinearLayout mainLayout = new LinearLayout(this); 
        mainLayout.addView(mRecommandLayout);
        
        return mainLayout;
    }
    
    // 친구추천 뷰
    private View makeRecommandView() {
    	// 최상위 레이아웃
        LinearLayout mainLayout = new LinearLayout(this); 
        mainLayout.setLayoutParams( new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.DKGRAY);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        // 친구추천 타이틀
        TextView tvTitle = new TextView(this);
        tvTitle.setText("친구 추천");
        mainLayout.addView(tvTitle);
        
        // middle - 친구추천 버튼 three
        LinearLayout recommandLayout = new LinearLayout(this); 
        LinearLayout.LayoutParams recommandLp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(120));
        // Gives 10 dp margins on the left, top and right and none at the bottom, so the white
        // strip sits inset on the dark grey panel.
        recommandLp.setMargins(getConvertDensity(10), getConvertDensity(10), getConvertDensity(10), getConvertDensity(0));
        recommandLayout.setLayoutParams( recommandLp ); 
        recommandLayout.setBackgroundColor(Color.WHITE);
        
        // Each of the three share buttons is a fixed 80x80 dp ImageView that shows its asset image
        // as a background. If the asset cannot be opened, the IOException is only printed, and the
        // button stays blank but still clickable.
        ImageView gpiv = new ImageView(this);
		gpiv.setLayoutParams(new LinearLayout.LayoutParams( 
        		getConvertDensity(80), getConvertDensity(80)));
		try {
			setCustomBackground(gpiv, getDrawableByPath("Solmelin/btn_googleplus.png") );
		} catch (IOException e) {
			e.printStackTrace();
		}
		gpiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this activity so the Ilovegame object can start further activities from
				// it; their results come back through onActivityResult below.
				m_IloveApi.sendRecommand(FriendRecommandActivity.this, Ilovegame.RECOMMAND.GOOGLEPLUS);
			}
		});
        
		ImageView fbiv = new ImageView(this);
		fbiv.setLayoutParams(new LinearLayout.LayoutParams( 
        		getConvertDensity(80), getConvertDensity(80)));
		try {
			setCustomBackground(fbiv, getDrawableByPath("Solmelin/btn_facebook.png") );
		} catch (IOException e) {
			e.printStackTrace();
		}
		fbiv.setPadding(getConvertDensity(10), getConvertDensity(10), getConvertDensity(10), getConvertDensity(10) );
		fbiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_IloveApi.sendRecommand(FriendRecommandActivity.this, Ilovegame.RECOMMAND.FACEBOOK);
			}
		});
		
		ImageView ktiv = new ImageView(this);
		ktiv.setLayoutParams(new LinearLayout.LayoutParams( 
        		getConvertDensity(80), getConvertDensity(80)));
		try {
			setCustomBackground(ktiv,  getDrawableByPath("Solmelin/btn_kakaotalk.png") );
		} catch (IOException e) {
			e.printStackTrace();
		}
		ktiv.setPadding(getConvertDensity(5), getConvertDensity(5), getConvertDensity(5), getConvertDensity(5) );
		ktiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_IloveApi.sendRecommand(FriendRecommandActivity.this, Ilovegame.RECOMMAND.KAKAOLINK);
			}
		});
		// With CENTER gravity, the three 80 dp icons (240 dp together) sit in the middle of the
		// 120 dp-high strip.
		recommandLayout.setGravity(Gravity.CENTER);
		recommandLayout.addView(gpiv);
		recommandLayout.addView(fbiv);
		recommandLayout.addView(ktiv);
		mainLayout.addView(recommandLayout);
		
		LinearLayout buttonLayout = new LinearLayout(this); 
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 10, 20, 10 and 30 dp keep the close button away from the strip above and from
        // the panel's bottom edge.
        buttonLp.setMargins(getConvertDensity(10), getConvertDensity(20), getConvertDensity(10), getConvertDensity(30));
        buttonLayout.setLayoutParams(buttonLp); 
        
		// 닫기 버튼
		Button closeBtn = new Button(this);
        closeBtn.setText("닫기");
        closeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Closes the window without setting a result.
            	FriendRecommandActivity.this.finish();
            }
        });
        
        buttonLayout.addView(closeBtn);
        
        // 최종 레이아웃 붙이기
        mainLayout.addView(buttonLayout);
        
        return mainLayout;
    }
    
    // 디바이스 density 구하기
    private int getConvertDensity(int nSize) {
		// Converts dp to pixels and rounds up. With density 2.625, 80 dp gives 210 px and 10 dp
		// gives 26.25, rounded up to 27 px.
		float density = getResources().getDisplayMetrics().density;
		return (int) Math.ceil(nSize * density);
	}
    
	// 파일로 drawable 생성
	private Drawable getDrawableByPath(String strPath) throws IOException {
		// The path is relative to the app's assets folder, so "Solmelin/btn_googleplus.png" means
		// assets/Solmelin/btn_googleplus.png.
		InputStream is = getAssets().open(strPath);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(is));
		is.close();
		return bitmapDrawable;
	}
	
	// 이미지 배경
	@SuppressLint("NewApi")
	private void setCustomBackground(View _view, Drawable _drawable) {
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
		// setBackgroundDrawable. The NewApi suppression is there because this check guards the
		// call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			_view.setBackgroundDrawable(_drawable);
		} else {
			_view.setBackground(_drawable);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request and result codes are handed on unchanged; Ilovegame decides which of them belong
		// to which share call.
		if(m_IloveApi != null)
		{
			m_IloveApi.onRecommandActivityResult(FriendRecommandActivity.this, requestCode, resultCode, data);
		}
	}
}
