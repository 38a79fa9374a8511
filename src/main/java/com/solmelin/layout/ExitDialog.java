/*
 * Builds the exit dialog in code and keeps a static image cache for it. saveImageCacheToURL queues
 * downloads on one background thread into bitmapHashMap. The constructor later reads the cache
 * under the same lock and pairs each index with the gm_url at the same index in the
 * recommended-game JSON from Settings. It lays out image 0 large and the rest in a horizontal
 * scroll row. Images must therefore be requested before the dialog is built; those that arrive
 * later appear only in the next dialog.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.api.MultiLanguageManager;
import com.solmelin.api.MultiLanguageMessage;
import com.solmelin.api.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Exit popup with the "more games" list: item 0 as a banner, the others as icons, then Yes/No.
 * The images come from bitmapHashMap, keyed by the list index as a string.
 */
public class ExitDialog extends Dialog {

	public interface ExitClickListener {
		public void onExit();
		public void onDismiss();
	}

	/** Recommended-game images by list index ("0", "1", ...), filled by saveImageCacheToURL. */
	public static HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	// One loader thread, so the downloads of one list are stored in call order.
	private static final ExecutorService sLoader = Executors.newSingleThreadExecutor();

	/**
	 * Kept so the density helper and the link clicks can reach the activity's resources and
	 * startActivity.
	 */
	private Activity mActivity;
	private ExitClickListener mListener = null;

	public ExitDialog(Activity _activity, int _nLanguageType) {
		super(_activity);
		mActivity = _activity;
		MultiLanguageManager lang = new MultiLanguageManager(_nLanguageType);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = getConvertDensity(10);
		LinearLayout mainLayout = new LinearLayout(_activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(pad, pad, pad, pad);

		TextView tvTitle = new TextView(_activity);
		tvTitle.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_EXIT));
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		mainLayout.addView(tvTitle);

		// Stays null when the list is missing or is not a JSON array; the images still show, but
		// none gets a link.
		JSONArray games = null;
		try {
			games = new JSONArray(Settings.get_recommandGameList());
		} catch (Exception e) {
			Log.d("ILoveGameSDK", "ExitDialog - no game list");
		}

		LinearLayout iconLayout = new LinearLayout(_activity);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setGravity(Gravity.CENTER);
		// Locked because the loader thread may be clearing or filling the map at the same time.
		synchronized (bitmapHashMap) {
			// Walks the keys "0" through size-1; a key with no bitmap is skipped.
			for (int nIndex = 0; nIndex < bitmapHashMap.size(); nIndex++) {
				Bitmap bitmap = bitmapHashMap.get(String.valueOf(nIndex));
				if (bitmap == null) continue;
				ImageView iv = new ImageView(_activity);
				iv.setImageBitmap(bitmap);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Falls back to an empty link when the list is absent, is shorter than the images,
				// or the item has no gm_url. An empty link leaves the image without a click
				// handler.
				final String strLink = games != null && games.optJSONObject(nIndex) != null ? games.optJSONObject(nIndex).optString("gm_url") : "";
				if (strLink.length() > 0) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The catch covers a link that no activity can open, which would
								// otherwise crash the click.
								mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
							} catch (Exception e) {
								Log.d("ILoveGameSDK", "ExitDialog - can not open " + strLink);
							}
						}
					});
				}
				// Index 0 is the banner: full width and 120 dp tall. It sits above the icon row
				// because the row is added only after the loop.
				if (nIndex == 0) {
					mainLayout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(120)));
				} else {
					// The other images are 60 dp squares, using the padding as their left, top and
					// right margins.
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(getConvertDensity(60), getConvertDensity(60));
					iconParams.setMargins(pad, pad, pad, 0);
					iconLayout.addView(iv, iconParams);
				}
			}
		}
		HorizontalScrollView iconScroll = new HorizontalScrollView(_activity);
		iconScroll.addView(iconLayout);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView(iconScroll, scrollParams);

		TextView tvMessage = new TextView(_activity);
		tvMessage.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_EXIT_MESSAGE));
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setPadding(0, pad, 0, pad);
		mainLayout.addView(tvMessage);

		LinearLayout buttonLayout = new LinearLayout(_activity);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		Button btnYes = new Button(_activity);
		btnYes.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_YES));
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the dialog is already gone if the listener
				// finishes the activity or throws.
				dismiss();
				if (mListener != null) mListener.onExit();
			}
		});
		buttonLayout.addView(btnYes, buttonParams);
		Button btnNo = new Button(_activity);
		btnNo.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_NO));
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) mListener.onDismiss();
			}
		});
		buttonLayout.addView(btnNo, buttonParams);
		mainLayout.addView(buttonLayout);

		setContentView(mainLayout);
	}

	public void setOnExitListerner(ExitClickListener _listener) {
		mListener = _listener;
	}

	/**
	 * Downloads one list image off the UI thread and stores it under its index. Index 0 starts a
	 * new list, so it drops the images of an older one; a failed download leaves its index empty.
	 */
	public static void saveImageCacheToURL(final int _nIndex, final String _strUrl) {
		// Runs on the single loader thread, so a later index-0 call clears the map only after the
		// earlier list's downloads are stored.
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				if (_nIndex == 0) {
					synchronized (bitmapHashMap) { bitmapHashMap.clear(); }
				}
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(_strUrl).openConnection();
					// 10 s for the connect and 10 s for each read, so a stalled server frees the
					// loader thread instead of blocking later downloads.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					try {
						// decodeStream returns null for data it cannot decode; that case is
						// treated like a failed download below.
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.d("ILoveGameSDK", "saveImageCacheToURL - " + _nIndex + " : " + e);
				}
				synchronized (bitmapHashMap) {
					// A failure removes the key, so a stale image from an earlier list cannot
					// remain under this index.
					if (bitmap != null) bitmapHashMap.put(String.valueOf(_nIndex), bitmap);
					else bitmapHashMap.remove(String.valueOf(_nIndex));
				}
			}
		});
	}

	private int getConvertDensity(int nSize) {
		// Converts dp to px, rounding up; for example, 10 dp at density 1.5 gives 15 px.
		return (int) Math.ceil(nSize * mActivity.getResources().getDisplayMetrics().density);
	}
}
