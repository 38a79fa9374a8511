/*
 * Builds a full-screen overlay that shows one site in a web view, with a bottom bar of close, back
 * and "don't show today" controls, and adds it on top of the activity's decor view. The
 * constructor picks the page from the type constant, lays out the views, sets up the web view with
 * a header map, and starts loading; show() then attaches the overlay and Close() detaches it and
 * calls the exit listener. Pages talk back through the "HybridApp" JavaScript bridge, which can
 * vibrate, close the overlay, open a browser or store, or build a link-share URI. The INTRO and
 * SURVEY types can be hidden for the rest of the day, using a time saved in the "time_check"
 * preferences.
 */
package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.Base64;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.MultiLanguageManager;
import com.solmelin.api.MultiLanguageMessage;
import com.solmelin.api.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the bottom-bar controls; onClick tells them apart by the view
 * ids below, so those ids must stay distinct.
 */
public class ILoveGameWebView extends FrameLayout implements View.OnClickListener 
{
	/**
	 * Fixed view ids given to the child views in SetLayout and switched on in onClick.
	 */
	public final static int WEBVIEW_ID		= 100;
	public final static int CHECKBTN_ID	= 101;
	public final static int CLOSEBTN_ID	= 102;
	public final static int CHECKBTN_TEXT_ID	= 103;
	public final static int BACKBTN_ID	= 104;
	
	/**
	 * Asset paths, opened through the activity's AssetManager; a missing asset is only printed,
	 * and that control is left without its image.
	 */
	private final static String CHECK_OFF_IMAGE_PATH = "Solmelin/bt_check_off.png";
	private final static String CHECK_ON_IMAGE_PATH = "Solmelin/bt_check_on.png";
	private final static String CLOSE_IMAGE_PATH = "Solmelin/bt_close.png";
	private final static String BACK_IMAGE_PATH = "Solmelin/bt_arrow.png";	
	private final static String BOTTOM_IMAGE_PATH = "Solmelin/bg_checkbox.png";
	/**
	 * Base for the CUSTOM type: the custom type number is added to its end (type 7 gives
	 * CUSTOM_EVENT_URL + "7"). It is also one of the hosts that isHeaderTarget accepts.
	 */
	private final static String CUSTOM_EVENT_URL = "https://gameapi.vendor.example/eventgame/index/";
	

	private WebView mWebView = null;
	private CheckBox mCheckBtn = null;
	private ImageView mCloseBtn = null;
	private TextView mCheckTextView = null;
	private ImageView mBackBtn = null;
	
	
	/**
	 * Charset and settings for building the share URI; mKakaoLinkEncoding is the name used by
	 * URLEncoder in appendParam and appendMetaInfo.
	 */
	private Charset KakaoLinkCharset = Charset.forName("UTF-8"); // 인코딩 캐릭터셋
	private String mKakaoLinkEncoding = KakaoLinkCharset.name(); 
	private String mKakaoLinkApiVersion = "2.0";										        // API version
	private String mKakaoLinkURLBaseString = "kakaolink://sendurl"; 							// Base KakaoLink URI
	/**
	 * Query string being built: getBaseKakaoLinkUrl resets it, appendParam and appendMetaInfo add
	 * to it, and openKakaoLink(Activity, String) sends it. Two builds must not interleave.
	 */
	private String mParams = "";
	
	/**
	 * Static, so every instance shares one map; each init replaces it through setHeader, and the
	 * most recently built instance's headers are then sent by all of them.
	 */
	private static Map<String, String> m_mapHeader = null; 
	/**
	 * One of the WEBVIEWTYPE values; it chooses the start URL, which bottom-bar controls show,
	 * what the close button does and which preference key records "don't show today".
	 */
	private int m_nWebviewType = 0;
	/**
	 * Set by show() and cleared by Close(); this is the value isVisible() reports.
	 */
	private boolean mIsVisible = false; 
	private Activity m_activity = null;
	private View m_viewMain = null;
	private String m_strCustomUrl = "";
	private int m_nCustomType = 0;
	
	private MultiLanguageManager mLanguageMgr = null;
	
	/**
	 * Cover view shown while a page loads (onPageStarted) and removed when it finishes or when the
	 * overlay closes.
	 */
	private WaitCoverView mCoverView = null;
	
	/**
	 * Optional; Close() calls it last, after the overlay is already detached.
	 */
	private Ilovegame.onWebViewExitListener exitListener = null;
	
	/**
     *  WebView Type
     */
	public class WEBVIEWTYPE
	{
		/**
		 * Type values passed to the constructors; 10 loads the caller's URL and 9 adds the custom
		 * type number to CUSTOM_EVENT_URL.
		 */
		public final static int INTRO 	 = 1; 
		public final static int RULE 	 = 2;
		public final static int HOMEPAGE = 3;
		public final static int HELP 	 = 4;
		public final static int EVENT 	 = 5;
		public final static int TICKET 	 = 6;
		public final static int AGREEMENT = 7;
		public final static int SURVEY = 8;
		public final static int CUSTOM = 9;
		public final static int CUSTOMURL = 10;
		public final static int PRIVACY = 11;
	}
	
	/**
	 * WebView Constructor 
	 * @param _activity - activity
	 * @param _nType - WebView Type
	 * @param _nLanguageType - Language Type
	 */
	public ILoveGameWebView(Activity _activity, int _nType, int _nLanguageType)
	{
		super(_activity);
		
		// WebView 타입별 초기화 
		m_activity = _activity;
		m_nWebviewType = _nType;
		mLanguageMgr = new MultiLanguageManager(_nLanguageType);
	    
		// Intro Webview 노출체크 			
		if( m_nWebviewType == WEBVIEWTYPE.INTRO ){
			// Skips init() when "don't show today" was ticked earlier on the same day. The view is
			// then never built, and show() makes the same check and returns early.
			SharedPreferences pref = m_activity.getSharedPreferences("time_check", Context.MODE_PRIVATE);
			long checkTime = pref.getLong("time", 0);
			
			// Compares whole days since the epoch in UTC, not a 24-hour span: saved at 23:59 UTC
			// and checked at 00:01 UTC the next day gives 1 - 0 = 1, so the page shows again. A
			// stored 0 means the box was never ticked.
			long gapTime = System.currentTimeMillis()/1000/60/60/24 - checkTime/1000/60/60/24;
			if( (checkTime > 0) && (gapTime < 1) ) {
				return;
			}
		}
		
		// 설문조사 Webview 노출체크 			
		if( m_nWebviewType == WEBVIEWTYPE.SURVEY ){
			SharedPreferences pref = m_activity.getSharedPreferences("time_check", Context.MODE_PRIVATE);
			long checkTime = pref.getLong("surveytime", 0);
			
			long gapTime = System.currentTimeMillis()/1000/60/60/24 - checkTime/1000/60/60/24;
			if( (checkTime > 0) && (gapTime < 1) ) {
				return;
			}
		}
		
		init();
	}
	
	/**
	 * WebView Constructor 
	 * @param _activity - activity
	 * @param _nType - WebView Type
	 * @param _nLanguageType - Language Type
	 * @param _customType - custom type
	 */
	public ILoveGameWebView(Activity _activity, int _nType, int _nLanguageType, int _customType)
	{
		// No daily check here, so a type built through this constructor always builds and loads.
		super(_activity);
		
		// WebView 타입별 초기화 
		m_activity = _activity;
		m_nWebviewType = _nType;
		m_nCustomType = _customType;
		
		
		mLanguageMgr = new MultiLanguageManager(_nLanguageType);
		
		init();
	}
	
	
	/**
	 * WebView Constructor
	 * @param _activity - activity
	 * @param _nType - WebView Type
	 * @param _nLanguageType - Language Type
	 * @param _url - custom url
	 */
	public ILoveGameWebView(Activity _activity, int _nType, int _nLanguageType, String _url)
	{
		// This constructor is meant for CUSTOMURL and SURVEY, which load m_strCustomUrl. It also
		// skips the daily check, so show() is the only place a SURVEY built this way is
		// suppressed.
		super(_activity);
		
		// WebView 타입별 초기화 
		m_activity = _activity;
		m_nWebviewType = _nType;
		m_strCustomUrl = _url;
		
		mLanguageMgr = new MultiLanguageManager(_nLanguageType);
		
		init();
	}
	
	/**
	 * DISMISS 핸들러 등록
	 * @param listener - Ilovegame.onWebViewExitListener
	 */
	public void setWebViewExitHandler(Ilovegame.onWebViewExitListener listener)
	{
		exitListener = listener;
	}
	
	/**
	 * WebView Show
	 */
	public void show()
	{
		// Repeats the constructor's daily check because time may have passed between construction
		// and show, or the box may have been ticked by another instance.
		if( m_nWebviewType == WEBVIEWTYPE.INTRO ){
			SharedPreferences pref = m_activity.getSharedPreferences("time_check", Context.MODE_PRIVATE);
			long checkTime = pref.getLong("time", 0);
			
			long gapTime = System.currentTimeMillis()/1000/60/60/24 - checkTime/1000/60/60/24;
			if( (checkTime > 0) && (gapTime < 1) ) {
				return;
			}
		}
		
		// 설문조사 Webview 노출체크 			
		if( m_nWebviewType == WEBVIEWTYPE.SURVEY ){
			SharedPreferences pref = m_activity.getSharedPreferences("time_check", Context.MODE_PRIVATE);
			long checkTime = pref.getLong("surveytime", 0);
			
			long gapTime = System.currentTimeMillis()/1000/60/60/24 - checkTime/1000/60/60/24;
			if( (checkTime > 0) && (gapTime < 1) ) {
				return;
			}
		}
		
		// Adds the overlay as the last child of the decor view and raises it, so it covers the
		// whole activity window, system bars area included.
		FrameLayout vg = (FrameLayout) (m_activity.getWindow().getDecorView());
		vg.addView(this);
		bringToFront();

		// The main layout can have only one parent, so show() must run once per attachment; a
		// second call without Close() in between makes addView throw.
		addView(m_viewMain);
		
		mIsVisible = true;
	}
	
	/**
	 * return WebView show status
	 * @see show()
	 * @return true - WebView 를 보여준 경우
	 */
	public boolean isVisible()
	{
		return mIsVisible;
	}
	
	/**
	 * 디바이스의 px를 density에 맞춰 값을 계산한다. 
	 * @param nSize 계산할 px 값
	 * @return 계산된 px값 
	 */
	private int getConvertDensity (int nSize)
	{
		// Turns dp into pixels, rounding up: 30 at density 2.75 gives 82.5, which becomes 83.
		return ((int)Math.ceil(nSize * m_activity.getResources().getDisplayMetrics().density));
	}
	
	/**
	 * SDK 버전에 따라 callback을 구분해서 이미지를 설정한다. 
	 * @param _view 이미지를 삽입할 view 
	 * @param _drawable drawable
	 */
	@SuppressLint("NewApi")
	private void setCustomBackground (View _view, Drawable _drawable)
	{
		// setBackground only exists from API 16; older devices use the deprecated
		// setBackgroundDrawable, which does the same job.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			_view.setBackgroundDrawable(_drawable);
		}
		else 
		{
			_view.setBackground(_drawable);
		}
	}
	
	/**
	 * layout 설정
	 */
	private void SetLayout ()
	{
		// Main layout
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout mainLayout = new RelativeLayout(m_activity);
		mainLayout.setLayoutParams (mainLayoutParams);
		m_viewMain = mainLayout;
		
		// WebView layout
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The web view fills the whole layout, and the 50dp bottom bar added after it is drawn on
		// top of its lower edge.
		mWebView = new WebView(m_activity);
		mWebView.setLayoutParams(webViewParams);
		mWebView.setId(WEBVIEW_ID);
		mainLayout.addView (mWebView);
		
		// bottom Layout
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				getConvertDensity(50));
		// The bar is pinned to the bottom; its children are centered vertically inside it.
		bottomLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout bottomLayout = new RelativeLayout(m_activity);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		try {
			InputStream bg_Bottom =  m_activity.getAssets().open(BOTTOM_IMAGE_PATH);
			setCustomBackground(bottomLayout, new BitmapDrawable(m_activity.getResources(), BitmapFactory.decodeStream(bg_Bottom)));
			bg_Bottom.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mainLayout.addView (bottomLayout);
		
		// bottom / close button
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(getConvertDensity(30),
				getConvertDensity(30));
		closeButtonLayoutParams.rightMargin = getConvertDensity(10);
		closeButtonLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLayoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
		mCloseBtn = new ImageView(m_activity);
		mCloseBtn.setId(CLOSEBTN_ID);
		mCloseBtn.setLayoutParams(closeButtonLayoutParams);
		mCloseBtn.setClickable(true);
		mCloseBtn.setOnClickListener(this);
		mCloseBtn.setContentDescription(mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_BROWSERACTIVITY_CLOSE));
		
		try {
			InputStream CloseImage =  m_activity.getAssets().open(CLOSE_IMAGE_PATH);
			setCustomBackground(mCloseBtn, new BitmapDrawable(m_activity.getResources(), BitmapFactory.decodeStream(CloseImage)));
			CloseImage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bottomLayout.addView (mCloseBtn);
		
		// bottom / check button
		RelativeLayout.LayoutParams bottomCheckButtonLayoutParams = new RelativeLayout.LayoutParams( getConvertDensity(34), 
				getConvertDensity(30) );
		bottomCheckButtonLayoutParams.leftMargin = getConvertDensity(10);
		bottomCheckButtonLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		bottomCheckButtonLayoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
		mCheckBtn = new CheckBox(m_activity);
		mCheckBtn.setId(CHECKBTN_ID);
		mCheckBtn.setLayoutParams(bottomCheckButtonLayoutParams);
		mCheckBtn.setClickable(true);
		mCheckBtn.setOnClickListener(this);
		
		// States are matched in the order they are added, so the unchecked image (-state_checked)
		// comes first and the checked image second.
		StateListDrawable states = new StateListDrawable();
		
		try {
			InputStream ipsmCheck = m_activity.getAssets().open(CHECK_OFF_IMAGE_PATH);
			InputStream ipsmChecked = m_activity.getAssets().open(CHECK_ON_IMAGE_PATH);
			Drawable  drawNormal;
			Drawable  drawChecked;	
			
			Bitmap bitmap = BitmapFactory.decodeStream(ipsmCheck);
			// Both check images are scaled to 30x25 dp, so the assets' own sizes do not matter.
			Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);
			drawNormal = new BitmapDrawable(m_activity.getResources(), bitmapResize);
			
			bitmap = BitmapFactory.decodeStream(ipsmChecked);	
			bitmapResize = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);
			drawChecked = new BitmapDrawable(m_activity.getResources(), bitmapResize);
			ipsmCheck.close();
			ipsmChecked.close();
				
			states.addState(new int[] { -android.R.attr.state_checked}, drawNormal);
			states.addState(new int[] { android.R.attr.state_checked}, drawChecked);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mCheckBtn.setButtonDrawable(states);
		bottomLayout.addView (mCheckBtn);
		
		// bottom / checked text view
		RelativeLayout.LayoutParams bottomCheckButtonTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				getConvertDensity(50));
		// A 50dp left margin puts the label just past the checkbox (10dp margin plus 34dp width is
		// 44dp).
		bottomCheckButtonTextLayoutParams.leftMargin = getConvertDensity(50);
		bottomCheckButtonTextLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		bottomCheckButtonTextLayoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
		mCheckTextView = new TextView(m_activity);
		mCheckTextView.setId(CHECKBTN_TEXT_ID);
		mCheckTextView.setLayoutParams(bottomCheckButtonTextLayoutParams);		
		mCheckTextView.setTextColor(Color.WHITE);
		mCheckTextView.setTextSize(17);
		mCheckTextView.setText(mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_DONTSHOW_DAY));
		mCheckTextView.setGravity(Gravity.CENTER_VERTICAL);
		mCheckTextView.setClickable(true);
		mCheckTextView.setOnClickListener(this);		
		bottomLayout.addView (mCheckTextView);
		
		// bottom / back button
		RelativeLayout.LayoutParams bottomBackButtonLayoutParams = new RelativeLayout.LayoutParams( getConvertDensity(30), 
				getConvertDensity(35));
		// The back button sits where the checkbox is, but the visibility rules below never show
		// both at once: back shows only for HOMEPAGE, the checkbox only for INTRO and SURVEY.
		bottomBackButtonLayoutParams.leftMargin = getConvertDensity(5);
		bottomBackButtonLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		bottomBackButtonLayoutParams.addRule (RelativeLayout.CENTER_VERTICAL);
		mBackBtn = new ImageView(m_activity);
		mBackBtn.setId(BACKBTN_ID);
		mBackBtn.setLayoutParams(bottomBackButtonLayoutParams);
		mBackBtn.setClickable(true);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setContentDescription(mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_BROWSERACTIVITY_BACK));
		
		try {
			InputStream BackImage =  m_activity.getAssets().open(BACK_IMAGE_PATH);
			setCustomBackground (mBackBtn, new BitmapDrawable(m_activity.getResources(), BitmapFactory.decodeStream(BackImage)));
			BackImage.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		bottomLayout.addView (mBackBtn);
		
		// INVISIBLE keeps the layout space. onClick uses the checkbox's visibility to decide
		// whether to save the "don't show today" time.
		if(m_nWebviewType != WEBVIEWTYPE.INTRO && m_nWebviewType != WEBVIEWTYPE.SURVEY){
			mCheckBtn.setVisibility(View.INVISIBLE);
			mCheckTextView.setVisibility(View.INVISIBLE);
		}
		
		if( m_nWebviewType == WEBVIEWTYPE.HOMEPAGE ){
			mBackBtn.setVisibility(View.VISIBLE);
		}else{
			mBackBtn.setVisibility(View.INVISIBLE);
		}
	
		mCloseBtn.setOnClickListener(this);
	}
	
	/**
	 * variable 초기화
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init()
	{
		// The layout must come first, because the settings below use mWebView, which SetLayout
		// creates.
		SetLayout();
		
		// Created here but only attached through show() and remove() on WaitCoverView, which the
		// page-load callbacks call.
		mCoverView = new WaitCoverView(m_activity);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setSupportMultipleWindows(false);
		// Exposes AndroidBridge to page scripts as window.HybridApp; only methods marked
		// @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
	
		setHeader(); // set Webview header

		// The start URL depends on the type; an unknown type loads nothing and leaves the web view
		// blank.
		switch(m_nWebviewType){
		case WEBVIEWTYPE.INTRO:
			mWebView.loadUrl(Settings.get_introsite(), m_mapHeader);
			break;
			
		case WEBVIEWTYPE.AGREEMENT:
			mWebView.loadUrl(Settings.get_agreementsite(), m_mapHeader);
			break;
			
		case WEBVIEWTYPE.RULE:
			// RULE and PRIVACY reuse the agreement site with a view query, which assumes that
			// setting has no query string of its own.
			mWebView.loadUrl(Settings.get_agreementsite() + "?view=rule", m_mapHeader);
			break;
		
		case WEBVIEWTYPE.PRIVACY:
			mWebView.loadUrl(Settings.get_agreementsite() + "?view=privacy", m_mapHeader);
			break;
			
		case WEBVIEWTYPE.TICKET:
			mWebView.loadUrl(Settings.get_ticketsite(), m_mapHeader);
			break;
			
		case WEBVIEWTYPE.EVENT:
			mWebView.loadUrl(Settings.get_eventsite(), m_mapHeader);
			break;
			
		case WEBVIEWTYPE.HOMEPAGE:
			mWebView.loadUrl(Settings.get_homepagesite(), m_mapHeader);
			break;
			
		case WEBVIEWTYPE.HELP:
			mWebView.loadUrl(Settings.get_helpsite(), m_mapHeader);
			break;
		case WEBVIEWTYPE.CUSTOMURL:
			mWebView.loadUrl(m_strCustomUrl, m_mapHeader);
			break;
		case WEBVIEWTYPE.SURVEY:
			mWebView.loadUrl(m_strCustomUrl, m_mapHeader);
			break;
		case WEBVIEWTYPE.CUSTOM:
			mWebView.loadUrl(CUSTOM_EVENT_URL + m_nCustomType, m_mapHeader);
			break;
		default:
			break;
		}
		
		// From here on, links and alerts go through the two inner classes below.
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.setWebChromeClient(new WebChromeClientClass());
	}
	
	public void onBackPressed()
	{
		// Steps back through the web view's history first and closes the overlay only once there
		// is nothing to go back to. The host must forward back presses here itself.
		if(mWebView.canGoBack())
		{
			mWebView.goBack();
		}
		else
		{
			Close();
		}
	}
	
	private void setHeader(){
		// Sends token, device and version values from Settings with every load, plus a Basic
		// Authorization header.
		m_mapHeader = new HashMap<String, String>();
		
		// default Header
		m_mapHeader.put("token", Settings.get_token());
		m_mapHeader.put("devicename", Settings.get_devicename());
		m_mapHeader.put("deviceos", Settings.get_deviceos());
		m_mapHeader.put("version", Settings.get_version());
	
		
		String strUserName = Settings.get_private_key();
		
		// Basic 인증 헤더
		String strPrivate = strUserName + ": ";
		byte[] credentials;
		String authEncoded;
		credentials = strPrivate.getBytes();
		// The credential is the private key from Settings, a colon and a single space, so the
		// password part is " ". getBytes uses the platform default charset.
		authEncoded = new String(Base64.encode(credentials));
		String auth = "Basic " + authEncoded;
		
		m_mapHeader.put("Authorization", auth);		
	}
	
	/**
	 * 헤더를 전달할 수 있는 사이트의 url 인지 확인한다.
	 * @param _url 확인할 url
	 * @return true - 설정된 사이트와 같은 host 인 경우
	 */
	private boolean isHeaderTarget(String _url)
	{
		if (_url == null) return false;
		// Only the host is compared, so any path or scheme on a listed site counts as a match; a
		// URL with no host is never a target.
		String host = Uri.parse(_url).getHost();
		if (host == null) return false;
		
		// An empty m_strCustomUrl has no host, so equalsIgnoreCase(null) returns false and that
		// entry never matches.
		String[] sites = {
			Settings.get_introsite(),
			Settings.get_agreementsite(),
			Settings.get_ticketsite(),
			Settings.get_homepagesite(),
			Settings.get_helpsite(),
			m_strCustomUrl,
			CUSTOM_EVENT_URL
		};
		for (String site : sites) {
			if (site != null && host.equalsIgnoreCase(Uri.parse(site).getHost())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) 
	{
		int nClickID = v.getId();

		switch(nClickID){
		case CLOSEBTN_ID:
			// The time is saved only if the checkbox is shown (INTRO or SURVEY) and ticked; the
			// default branch falls back to the INTRO key.
			if(mCheckBtn.getVisibility() == View.VISIBLE){
				if(mCheckBtn.isChecked()){
					String timeType = "";
					switch(m_nWebviewType){
					case WEBVIEWTYPE.INTRO:
						timeType = "time";
						break;
					case WEBVIEWTYPE.SURVEY:
						timeType = "surveytime";
						break;
						
					default:
						timeType = "time";
						break;
					}
				
					SharedPreferences pref = m_activity.getSharedPreferences("time_check", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					// Writes the full millisecond time; the constructor and show() later reduce it
					// to a UTC day. commit() writes it at once, before the overlay closes.
					edit.remove(timeType);
					long lTime =  System.currentTimeMillis();
					edit.putLong(timeType, lTime);
					edit.commit();
				}
			}
			
			// Close 버튼에 대한 Event 처리 
			if( (m_nWebviewType == WEBVIEWTYPE.EVENT) || (m_nWebviewType == WEBVIEWTYPE.INTRO) ){
				// For EVENT and INTRO the overlay is not removed here; it calls the page's
				// onClose() script and stays until something calls Close(), such as the bridge's
				// closeWindow.
				invalidate();
				mWebView.loadUrl("javascript:onClose()");
			}
			else{
				Close();
			}
			
			break;
		// Tapping the label toggles the checkbox, so the whole label works as the tap target; the
		// checkbox toggles itself, so CHECKBTN_ID has no case of its own.
		case CHECKBTN_TEXT_ID:
			if(mCheckBtn.isChecked()){
				mCheckBtn.setChecked(false);
			}
			else{
				mCheckBtn.setChecked(true);
			}
			break;
			
		case BACKBTN_ID:
			// Goes back through the history; on the first page it shows a localized toast instead
			// of closing.
			if( mWebView.canGoBack() ){
				mWebView.goBack();
			}else{
				Toast.makeText(m_activity, mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_BROWSERACTIVITY_FIRSTPAGE), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * exit WebView
	 */
	public void Close()
	{
		// Posted to the UI thread because bridge methods such as closeWindow run on a web view
		// background thread, where views must not be touched.
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Removes the loading cover and all children first, so a later show() can attach
				// the main layout again.
				if(mCoverView != null) mCoverView.remove();
				removeAllViews();
				FrameLayout vg = (FrameLayout) m_activity.getWindow().getDecorView();
				vg.removeView(ILoveGameWebView.this);
				mIsVisible = false;
				
				// After the AGREEMENT page closes, Ilovegame's agreement dialog is shown again
				// when Settings asks for the agree popup.
				if( Settings.get_isVisibleAgreePopup() ){
					if( m_nWebviewType == WEBVIEWTYPE.AGREEMENT ){
						if(Ilovegame.agreementDialog != null){
							Ilovegame.agreementDialog.show();
						}
					}
				}
				
				if(exitListener != null){
					exitListener.onExit();
				}
				
			}
		});
	}
	
	
	/**
	 * Sends every navigation to either a header-carrying reload or an outside app, and hides the
	 * overlay on certificate errors.
	 */
	private class WebViewClientClass extends WebViewClient 
	{	
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    {	
	        super.onPageStarted(view, url, favicon);
	       
	        // Runs for every page start, including reloads caused by shouldOverrideUrlLoading, so
	        // the cover comes back on each navigation.
	        if(mCoverView != null) mCoverView.show();
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{	
	        super.onPageFinished(view, url);
			
			if(mCoverView != null) mCoverView.remove();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _url) 
		{
			// Reloading with m_mapHeader gives pages on the listed hosts the same headers on every
			// link click as on the first load.
			if (isHeaderTarget(_url)) {
				_webview.loadUrl(_url, m_mapHeader);
			} else {
				// an outside page opens in the browser, away from the HybridApp bridge
				m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
			}
			
			// Always true, so the web view never follows a link on its own; every link goes
			// through one of the two branches above.
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView _webview, SslErrorHandler _handler, SslError _error) 
		{
			// Any certificate error cancels the load and closes the whole overlay; the page is
			// never shown over a connection that failed its check.
			super.onReceivedSslError(_webview, _handler, _error);		
			_handler.cancel();
			Close();
		}
		
	}
	
	private class WebChromeClientClass extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView _webview, String _url, String _strMessage, final JsResult _jsResult) 
		{
			// Shows the page's alert() as a native dialog with a localized confirm button; it
			// cannot be cancelled, so the script only resumes through that button.
			new AlertDialog.Builder(_webview.getContext())
				.setMessage(_strMessage)
				.setPositiveButton(mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_CONFIRM), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_jsResult.confirm();
					}
				})
			.setCancelable(false)
			.create()
			.show();
			
			// Returning true tells the web view the alert is handled, so it does not show its own
			// dialog.
			return true;
		}
	}
	
	/**
	 * Methods called from page script as HybridApp.<name>. They run off the UI thread, which is
	 * why Close() posts its work to it.
	 */
	private class AndroidBridge
	{
		@JavascriptInterface
		public void Vibrator(int _nMillis)
		{
			// The duration comes straight from the page, in milliseconds.
			Vibrator vib = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(_nMillis);
		}
		
		@JavascriptInterface
		public void closeWindow(){
			Close(); 
			
			// The success message with code 1000 is sent right away, possibly before the Close
			// work posted to the UI thread has run.
			if(Settings.get_lastHandler() != null){
				Settings.get_lastHandler().sendSuccessMessage(1000, null);
			}
		}
		
		@JavascriptInterface
		public void OpenBrowser(String _strUrl){
			// Hands the page's URL to whatever app handles ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_strUrl));
			m_activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void OpenAppStore(int _nStoreType, String _strAppId)
		{
			goAppStore(m_activity, _nStoreType, _strAppId);
		}
		
		@JavascriptInterface
		public void KakaoLink(String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName )
		{
			Vibrator vib = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms to confirm the tap, then builds a "link" type share URI with
			// UTF-8 encoding.
			vib.vibrate(500);
			
			openKakaoLink(m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8");
		}
		
		@JavascriptInterface
		public void KakaoAppLink(String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName )
		{
			// Builds the one metainfo entry that openKakaoAppLink turns into JSON; installurl
			// points to the market details page for the given app id, and executeurl is left
			// empty.
			Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		    metaInfoAndroid.put("os", "android");
		    metaInfoAndroid.put("devicetype", "phone");
		    metaInfoAndroid.put("installurl", "market://details?id=" + _strAppId);
		    metaInfoAndroid.put("executeurl", "");
		    
		    ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
		    metaInfoArray.add(metaInfoAndroid);
			
			openKakaoAppLink(m_activity, _strUrl, _strMessage, _strAppId, _strAppVer, _strAppName, "UTF-8", metaInfoArray);
		}
	}
	
	/**
	 * Open AppStore
	 * @param _activity - activity
	 * @param _nStoreType - Store Type
	 * @param _strAppId - App id
	 */
	public static void goAppStore(Activity _activity, int _nStoreType, String _strAppId )
	{	
		Uri.parse(_strAppId);
		Uri marketUri = null;
		Intent intent = null;
		
		// Each store type builds its own intent; an unknown type leaves intent null, so
		// startActivity fails inside the try below and the error is only printed.
		switch(_nStoreType)
		{
		case Ilovegame.STORE.GOOGLE: // Google Play
			marketUri = Uri.parse("market://details?id=" + _strAppId);
			intent = new Intent(Intent.ACTION_VIEW, marketUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case Ilovegame.STORE.NAVERAPP:
			final String appStorePackagePrefix = "appstore://store?version=7&action=view&originalProductId="; 
			String packageName = _strAppId;
			Log.e("ILOVEGAME" ,  appStorePackagePrefix + packageName);
			marketUri = Uri.parse(appStorePackagePrefix + packageName);
			intent = new Intent(Intent.ACTION_VIEW, marketUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case Ilovegame.STORE.TSTORE: // T store
			intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            intent.setAction("COLLAB_ACTION");
            // The extras are the fixed layout the target store's activity expects; the URI extra
            // is sent as bytes made from "PRODUCT_VIEW/<id>/0".
            intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + _strAppId + "/0").getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            break;
		case Ilovegame.STORE.OLLEHSTORE: // olleh market
			intent  = new Intent(Intent.ACTION_VIEW);
		    intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
		    intent.putExtra("CONTENT_TYPE", "APPLICATION");
		    intent.putExtra("P_TYPE", "c");
		    intent.putExtra("P_ID", _strAppId);
		    intent.putExtra("N_ID", "A001");
		    intent.putExtra("IS_ADULT", "");
		    intent.putExtra("CAT_TYPE", "GAME");
			break;
		case Ilovegame.STORE.UPLUSSTORE: // U+ store
			intent = new Intent();
            intent.setClassName("android.lgt.appstore","android.lgt.appstore.Store");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String value = "PID=" + _strAppId;
            intent.putExtra("payload", value);
			break;
		// Type 11 treats the app id as a URL: it opens it, then finishes the activity and ends the
		// process with System.exit(0), so this call never returns.
		case 11: // URL 을 연 뒤 앱 종료
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_strAppId));
			
			try {
				_activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(_activity != null){
				_activity.finish();
			}
			System.exit(0);		
			return;
			
		case Ilovegame.STORE.KAKAO:
			marketUri = Uri.parse( "http://gameapi.vendor.example/rest/api/v1/redirect/kakaoshop?store_id=" + _strAppId );
			intent = new Intent(Intent.ACTION_VIEW, marketUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		}
		
		// Launch failures, such as no app handling the intent, are caught and only printed.
		try {
			_activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  kakao 앱 링크
	 * @param _activity - activity
	 * @param _strUrl - kakao url
	 * @param _strMessage - kakao message
	 * @param _strAppId - app id
	 * @param _strAppVer - app version
	 * @param _strAppName - app name
	 * @param _strEncoding - parameter encoding
	 * @param _metaInfoArray - link 설치 후 링크를 실행하기 위한 메타정보
	 * (os : android(필수), devicetype : phone(optional), installurl : 스토어 링크 주소(필수), executeurl : 앱 실행시 전달된 인자를 파싱할 수 있는 Url 문자열(optional)  
	 */
	private void openKakaoAppLink(Activity _activity , String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding, ArrayList<Map<String,String>> _metaInfoArray)
	{
	    // 필수 파라메터
	    if (isEmptyString(_strUrl) || isEmptyString(_strMessage)
	        || isEmptyString(_strAppId) || isEmptyString(_strAppVer)
	        || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
	        // Every argument is required; null or whitespace-only values throw before anything is
	        // built.
	        throw new IllegalArgumentException();
	    }

	    // UTF8 기본설정.
	    try {
	        // The message is decoded again only when the requested encoding is the same charset as
	        // KakaoLinkCharset; other encodings leave it as passed.
	        if(KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
	        	_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
	        }
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }

	    // 파라메터 추가
	    mParams = getBaseKakaoLinkUrl();
	    appendParam("url", _strUrl);
	    appendParam("msg", _strMessage);
	    appendParam("apiver", mKakaoLinkApiVersion);
	    appendParam("appid", _strAppId);
	    appendParam("appver", _strAppVer);
	    appendParam("appname", _strAppName);
	    appendParam("type", "app");
	    appendMetaInfo(_metaInfoArray);
	    openKakaoLink(_activity, mParams);
	}
	
	
	/**
	 *  kakao 링크
	 * @param _activity - activity
	 * @param _strUrl - kakao url
	 * @param _strMessage - kakao message
	 * @param _strAppId - app id
	 * @param _strAppVer - app version
	 * @param _strAppName - app name
	 * @param _strEncoding - parameter encoding
	 */
	private void openKakaoLink(Activity _activity , String _strUrl, String _strMessage, String _strAppId, String _strAppVer, String _strAppName, String _strEncoding)
	{
	    // 필수 파라메터
	    if (isEmptyString(_strUrl) || isEmptyString(_strMessage)
	        || isEmptyString(_strAppId) || isEmptyString(_strAppVer)
	        || isEmptyString(_strAppName) || isEmptyString(_strEncoding)) {
	        throw new IllegalArgumentException();
	    }

	    // UTF8 기본설정.
	    try {
	        if(KakaoLinkCharset.equals(Charset.forName(_strEncoding))) {
	        	_strMessage = new String(_strMessage.getBytes(_strEncoding), mKakaoLinkEncoding);
	        }
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }

	    // 파라메터 추가
	    mParams = getBaseKakaoLinkUrl();
	    appendParam("url", _strUrl);
	    appendParam("msg", _strMessage);
	    appendParam("apiver", mKakaoLinkApiVersion);
	    appendParam("appid", _strAppId);
	    appendParam("appver", _strAppVer);
	    appendParam("appname", _strAppName);
	    appendParam("type", "link");
	    openKakaoLink(_activity, mParams);
	}
	
	private boolean isEmptyString(String _strCheckString) 
	{
	    // Whitespace-only text counts as empty: "  " trims to length 0 and returns true.
	    return _strCheckString == null || _strCheckString.trim().length() == 0;
	}
	
	/**
	* KakaoLink를 호출한다.
	* @param _activity  호출할 Activity 
	* @param _strParams 호출 url
	*/
	private void openKakaoLink(final Activity _activity, final String _strParams)
	{
		// The whole built query is sent as the data URI of an ACTION_SEND intent; with no app to
		// handle it, startActivity throws to the bridge caller.
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(_strParams));
		_activity.startActivity(intent);
	}
	
	/**
	* Url 생성중 파라메터를 추가한다.
	* @param _strName 이름
	* @param _strValue 값
	*/
	private void appendParam(final String _strName, final String _strValue) {
	    // Each pair ends with "&", so url=a then msg=b gives "<base>?url=a&msg=b&"; the value is
	    // URL-encoded but the name is added as given.
	    try {
	        // 파라메터 문자열에 추가한다.
	        mParams += _strName + "=" + URLEncoder.encode(_strValue, mKakaoLinkEncoding) + "&";
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	} 

	
	
	/**
	* KakaoLink 기본 Url을 리턴한다.
	* @return KakaoLink 기본 Url
	*/
	private String getBaseKakaoLinkUrl() {
		// The "?" starts the query; appendParam adds pairs after it.
		return mKakaoLinkURLBaseString + "?"; 
	} 

	/**
	* 메타 정보를 JSON 으로 만들어 파라메터에 추가한다.
	* @param _metaInfoArray 전달할 메타 정보
	*/
	private void appendMetaInfo(ArrayList<Map<String,String>> _metaInfoArray){
		// Added straight after the last appendParam "&", so metainfo is always the final
		// parameter.
		mParams += "metainfo=";

		// Builds {"metainfo":[{...}, ...]}, one object per map; key order follows the map's own
		// iteration order.
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();

		try {
			JSONObject jsonMetaObj;

			for(Map<String,String> metaInfo : _metaInfoArray)
			{
				jsonMetaObj = new JSONObject();

				Set<String> keys= metaInfo.keySet();
				for(String key: keys)
				{
					jsonMetaObj.put(key, metaInfo.get(key));
				}
				jsonArr.put(jsonMetaObj);
			}
			jsonObj.put("metainfo",jsonArr);	

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 파라메터 문자열에 추가한다.
		try {
			// The whole JSON text is URL-encoded as one value; if a JSONException stopped the
			// loop, whatever was built so far is encoded.
			mParams += URLEncoder.encode(jsonObj.toString(), mKakaoLinkEncoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
