/*
 * Builds a dialog holding a full-size WebView and a Close button in the top-right corner. The URL
 * is static, so setURL must be called before the dialog is constructed, and construction starts
 * the load. The WebViewClient keeps every navigation inside the same WebView and reports the first
 * finished page through the listener.
 */
package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Package-item offer page in a dialog. The page (URL from setURL) starts loading at construction;
 * the listener hears onComplete once it has loaded, and the caller shows the dialog then.
 */
public class PackageItemPurchaseDialog extends Dialog {

	public interface LoadingCompleteListner {
		public void onComplete(PackageItemPurchaseDialog dialog);
	}

	/**
	 * Shared by every instance; null means the constructor loads nothing and the listener never
	 * hears onComplete.
	 */
	private static String sURL = null;
	private LoadingCompleteListner mListener = null;
	private boolean mIsLoaded = false;

	public static void setURL(String _strUrl) {
		sURL = _strUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public PackageItemPurchaseDialog(Activity _activity) {
		super(_activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout mainLayout = new FrameLayout(_activity);
		WebView webView = new WebView(_activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView _webview, String _url) {
				// Loading the URL here and returning true keeps link taps and redirects in this
				// WebView instead of handing them to another app.
				_webview.loadUrl(_url);
				return true;
			}

			@Override
			public void onPageFinished(WebView _webview, String _url) {
				super.onPageFinished(_webview, _url);
				// Redirects finish more than one page; the listener hears only the first.
				if (!mIsLoaded) {
					mIsLoaded = true;
					if (mListener != null) mListener.onComplete(PackageItemPurchaseDialog.this);
				}
			}
		});
		mainLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button btnClose = new Button(_activity);
		btnClose.setText("Close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mainLayout.addView(btnClose, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		setContentView(mainLayout);
		// The listener is read only when the page finishes, so setting it right after construction
		// in the same UI-thread call is in time.
		if (sURL != null) webView.loadUrl(sURL);
	}

	/**
	 * Replaces any earlier listener; a listener set after the first finish is never called.
	 */
	public void setLoadingCompleteListner(LoadingCompleteListner _listener) {
		mListener = _listener;
	}
}
