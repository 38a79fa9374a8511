/*
 * Presents a two-step login dialog: a first panel needs both agreement checkboxes ticked before it
 * is swapped for a panel of login buttons, one per entry in the token array. Tapping a login
 * button shows the API's cover view and sends that entry's token through loginWithToken; on
 * success it calls Login, which may retry once. The outcome goes back to the caller through
 * setResult as ILOVELOGIN_SUCCESS, ILOVELOGIN_FAIL, or ILOVELOGIN_FINISH when the back-key exit
 * flow confirms. All server work, popups and back-key handling go through the static Ilovegame
 * instance, which setIloveAPI must set before the activity is created.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.api.Ilovegame.onExitListener;
import com.solmelin.listener.LoginResponseListener;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ILoveLoginActivity extends Activity implements OnClickListener {
	public static final String ILOVELOGIN_MESSAGE = "message";
	public static final int ILOVELOGIN_FINISH 	= -99;
	public static final int ILOVELOGIN_SUCCESS = 1;
	public static final int ILOVELOGIN_FAIL = -1;
	/**
	 * Shared by every instance through a static field. onCreate dereferences it at once, so
	 * setIloveAPI has to run before this activity starts.
	 */
	private static Ilovegame m_IloveApi = null;
	
	/**
	 * Only one of the two panels is visible at a time. makeView starts with the agree panel shown,
	 * and the agree button swaps them.
	 */
	private LinearLayout mAgreeLayout;
	private LinearLayout mLoginLayout;
	
	/**
	 * Each token's second underscore-separated segment picks its button image. A button's position
	 * in this array is also its view id, which onClick uses as the index back into it.
	 */
	private String[] m_arrayTokens = null;
	private CheckBox m_ckPrivacy = null;
	private CheckBox m_ckRule = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Dims whatever is drawn behind this window to half strength, so the content reads as a
		// dialog.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 

	    lp.dimAmount=0.5f;
	    getWindow().setAttributes(lp); 
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
        m_IloveApi.setActivity(this);
        
        // Must be filled before makeView runs, because makeLoginView builds one button per entry.
        m_arrayTokens = new String[] {
    			"GOOGLE_ILOVEGAME_ARCANEMOBILETK",
    			"GOOGLE_FACEBOOK_ARCANEMOBILETK",
    			"GOOGLE_GOOGLE_ARCANEMOBILETK"
    	};
		
        // 280 dp wide, converted to pixels, and centred; the height follows the content.
        LayoutParams contentLp = new LayoutParams(
				getConvertDensity(280),
				LayoutParams.WRAP_CONTENT
		);
        
        contentLp.gravity = Gravity.CENTER;
        setContentView(makeView(), contentLp);
	}
	
	static void setIloveAPI(Ilovegame _iloveGameApi) {
		m_IloveApi = _iloveGameApi;
	}

	private View makeView() {			
		// The agree panel is shown first, and the login panel stays GONE until both boxes are
		// ticked.
		mAgreeLayout = (LinearLayout) makeAgreeView();
		mLoginLayout = (LinearLayout) makeLoginView();
		mLoginLayout.setVisibility(View.GONE);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.addView(mAgreeLayout);
		mainLayout.addView(mLoginLayout);
		
		return mainLayout;
	}
	
	private View makeLoginView() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.DKGRAY);
		
		TextView tvDescription = new TextView(this);
		tvDescription.setText("로그인을 해주세요.");
		mainLayout.addView(tvDescription);
		
		// The cast works only because addView has already given the text view default LinearLayout
		// params, which are MarginLayoutParams; reading them before addView would give null.
		MarginLayoutParams params = (MarginLayoutParams)tvDescription.getLayoutParams();
        params.setMargins(getConvertDensity(10), getConvertDensity(10), getConvertDensity(10), getConvertDensity(5));
        
        int nBtnIndex = 0;
		for (int n = 0; n < m_arrayTokens.length; n++) {
			// For the first entry the split yields three parts, and index 1 is "ILOVEGAME", which
			// selects the Enter_btn_login.png asset. An entry without an underscore would throw
			// here.
			String[] arrayHeader = m_arrayTokens[n].split("_");
			String strTokenHeader = arrayHeader[1];
			
			Drawable loginImage = null;
			try {
				if (strTokenHeader.equals("GOOGLE")) {
					loginImage = getDrawableByPath("Solmelin/Google_btn_login.png");
				} else if (strTokenHeader.equals("FACEBOOK")) {
					loginImage = getDrawableByPath("Solmelin/Facebook_btn_login.png");
				} else if (strTokenHeader.equals("ILOVEGAME")) {
					loginImage = getDrawableByPath("Solmelin/Enter_btn_login.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getConvertDensity(55));
			
			btnLayoutParams.setMargins(
					getConvertDensity(5),
					getConvertDensity(10),
					getConvertDensity(5),
					getConvertDensity(10));
			
			Button btnLogin = new Button(this);
			btnLogin.setLayoutParams(btnLayoutParams);
			
			if (loginImage != null) {
				setCustomBackground(btnLogin, loginImage);
			}
			
			// Ids run 0, 1, 2 in array order, matching the indexes onClick reads from
			// m_arrayTokens.
			btnLogin.setId(nBtnIndex++);
			btnLogin.setOnClickListener(this);
			mainLayout.addView(btnLogin);
		}

		return mainLayout;
	}
	
	private View makeAgreeView() {
		LinearLayout mainLayout = new LinearLayout(this);
		
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(Color.DKGRAY);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tvTitle = new TextView(this);
		tvTitle.setText("게임 플레이를 위해 약관 동의가 필요합니다.");
		mainLayout.addView(tvTitle);
		
		// 게임 규칙 레이아웃
		{
			
			LinearLayout ruleLayout = new LinearLayout(this);
			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			lineLp.setMargins(
					getConvertDensity(10),
					getConvertDensity(10),
					getConvertDensity(10),
					getConvertDensity(0));
			 
			ruleLayout.setLayoutParams(lineLp);
			ruleLayout.setBackgroundColor(Color.WHITE);	
			
			m_ckRule = new CheckBox(this);
			ruleLayout.addView(m_ckRule);
	
			TextView tvRule = new TextView(this);
			tvRule.setText("게임 이용약관에 동의합니다.");
			
			// Tapping the label opens the terms through the API; it does not toggle the checkbox
			// beside it.
			tvRule.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_IloveApi.openRule();
				}		
			});
			
			ruleLayout.addView(tvRule);
			mainLayout.addView(ruleLayout);
		}
		// 개인정보 보호계약 레이아웃
		{
			LinearLayout privacyLayout = new LinearLayout(this);
			LinearLayout.LayoutParams privacyLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			privacyLp.setMargins(
					getConvertDensity(10),
					getConvertDensity(10),
					getConvertDensity(10),
					getConvertDensity(0));
			 
			privacyLayout.setLayoutParams(privacyLp);
			privacyLayout.setBackgroundColor(Color.WHITE);
		
			m_ckPrivacy = new CheckBox(this);
			privacyLayout.addView(m_ckPrivacy);
	
			TextView tvPrivacy = new TextView(this);
			tvPrivacy.setText("개인정보 보호정책에 동의합니다.");
			
			tvPrivacy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_IloveApi.openPrivacy();
				}
			});
	
			privacyLayout.addView(tvPrivacy);
			mainLayout.addView(privacyLayout);
		}
		// 동의 버튼 레이아웃
		{
			LinearLayout buttonLayout = new LinearLayout(this);
			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonLp.setMargins(	getConvertDensity(10),
									getConvertDensity(20),
									getConvertDensity(10),
									getConvertDensity(30));
			
			buttonLayout.setLayoutParams(buttonLp);
			
			Button agreeBtn = new Button(this);
			agreeBtn.setText("동의합니다");
			agreeBtn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Both boxes must be ticked. Otherwise an alert asks for full agreement and
					// the agree panel stays.
					if (m_ckPrivacy.isChecked() && m_ckRule.isChecked()) {
						mAgreeLayout.setVisibility(View.GONE);
						mLoginLayout.setVisibility(View.VISIBLE);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(ILoveLoginActivity.this);
						alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.setTitle("동의");
						alert.setMessage("모두 동의 해야 합니다.");
						alert.show();
					}
				}	
			});
			
			buttonLayout.addView(agreeBtn);
			mainLayout.addView(buttonLayout);
		}
		
		return mainLayout;
	}

	/**
	 * Converts dp to pixels, rounding up. 10 dp at density 1.5 gives 15 px; at density 1.33 it
	 * gives 13.3, which ceil raises to 14.
	 */
	private int getConvertDensity(int nSize) {
		return (int) Math.ceil(nSize * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Decodes an image from the app's assets folder. An IOException from open reaches the caller,
	 * which logs it.
	 */
	private Drawable getDrawableByPath(String strPath) throws IOException {
		InputStream is = getAssets().open(strPath);
		BitmapDrawable drawable = new BitmapDrawable(
				getResources(),
				BitmapFactory.decodeStream(is));
		is.close();
		return drawable;
	}
	
	@SuppressLint("NewApi")
	private void setCustomBackground(View _view, Drawable _drawable) {
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable. The NewApi suppression covers the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			_view.setBackgroundDrawable(_drawable);
		} else {
			_view.setBackground(_drawable);
		}
	}

	@Override
	public void onClick(View v) {
		// The view id is the token index assigned in makeLoginView.
		int nClickIndex = v.getId();
	
		if (m_arrayTokens != null && m_IloveApi != null) {
			String strToken = m_arrayTokens[nClickIndex];
			
			// Shown before the request, and removed on each success, retry or failure path below.
			m_IloveApi.getCoverView().show();
			
			// Runs in two stages: the token request first, then Login only if that request
			// succeeds.
			m_IloveApi.loginWithToken(strToken, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					
					m_IloveApi.Login(new LoginResponseListener() {

						@Override
						public void onSuccess() {
							m_IloveApi.getCoverView().remove();
							
							Intent intent = new Intent();
							intent.putExtra(ILOVELOGIN_MESSAGE, "로그인 성공");
							setResult(ILOVELOGIN_SUCCESS, intent);
							finish();
						}

						@Override
						public void onRetry() {
							// Only one retry is made. A second onRetry just removes the cover and
							// leaves the login panel open.
							m_IloveApi.Login(new LoginResponseListener() {

								@Override
								public void onSuccess() {
									m_IloveApi.getCoverView().remove();
									
									Intent intent = new Intent();
									intent.putExtra(ILOVELOGIN_MESSAGE, "로그인 성공");
									setResult(ILOVELOGIN_SUCCESS, intent);
									finish();
								}

								@Override
								public void onRetry() {
									m_IloveApi.getCoverView().remove();
								}

								@Override
								public void onFail(int nResultCode,
										JSONObject responseData) {
									m_IloveApi.getCoverView().remove();
									m_IloveApi.showErrorPopup(ILoveLoginActivity.this, nResultCode, responseData);
								}
								
							});	
						}

						// A Login failure shows the error popup but, unlike a token failure, keeps
						// the activity open so another button can be tried.
						@Override
						public void onFail(int nResultCode,
								JSONObject responseData) {
							m_IloveApi.getCoverView().remove();
							m_IloveApi.showErrorPopup(ILoveLoginActivity.this, nResultCode, responseData);
						}
					});
				}

				// A failed token request ends the activity with ILOVELOGIN_FAIL and the response's
				// "error" field as the message, or an empty message if that field is absent.
				@Override
				public void onFailure(int statusCode, JSONObject result) {
					m_IloveApi.getCoverView().remove();
					m_IloveApi.showErrorPopup(ILoveLoginActivity.this, statusCode, result);
					
					Intent intent = new Intent();
					intent.putExtra(ILOVELOGIN_MESSAGE, getMessage(result, "error"));
					setResult(ILOVELOGIN_FAIL, intent);
					finish();
				}	
			});
		}	
	}
	
	/**
	 * Returns "" instead of throwing when the key is missing.
	 */
	public String getMessage(JSONObject result, String name) {
		String message = "";
		try {
			message =  result.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The API gets the first chance at every result. The default handling runs only when it
		// reports false.
		if (m_IloveApi.onActivityResult(requestCode, resultCode, data) == false ) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    /**
     * Registered on each back-key press. onExit closes this screen with ILOVELOGIN_FINISH and no
     * intent data, while onDismiss leaves it open.
     */
    private onExitListener exitListener = new onExitListener() {
    	public void onDismiss() {}
    	public void onExit() {
    		setResult(ILOVELOGIN_FINISH);
			finish();
    	};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key never reaches the default finish path. The API decides what happens,
			// and its return value tells the system whether the key was consumed.
			m_IloveApi.setExitHandler(exitListener);
			result = m_IloveApi.onBackPressed(this);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
