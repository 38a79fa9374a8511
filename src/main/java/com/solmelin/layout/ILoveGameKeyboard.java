/*
 * Wraps an AlertDialog around a single-line EditText. The constructor only stores the activity, a
 * MultiLanguageManager and the start text. show posts the build to the UI thread, and the OK
 * button passes the edited text to the onKeyboardListener.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.MultiLanguageManager;
import com.solmelin.api.MultiLanguageMessage;

/**
 * Text-input popup: an edit box (optionally pre-filled) and an OK button that hands the text to
 * the listener. It cannot be cancelled, so the caller always gets an answer.
 */
public class ILoveGameKeyboard {
	private Activity mActivity;
	private MultiLanguageManager mLanguageMgr;
	private String mInitText;
	private Ilovegame.onKeyboardListener mListener;

	public ILoveGameKeyboard(Activity _activity, int _nLanguageType, String _strInitText, Ilovegame.onKeyboardListener _listener) {
		mActivity = _activity;
		mLanguageMgr = new MultiLanguageManager(_nLanguageType);
		// Null becomes an empty string, so setText and setSelection in show always get a string.
		mInitText = _strInitText != null ? _strInitText : "";
		mListener = _listener;
	}

	public ILoveGameKeyboard(Activity _activity, int _nLanguageType, Ilovegame.onKeyboardListener _listener) {
		this(_activity, _nLanguageType, "", _listener);
	}

	/** Builds and shows the popup on the UI thread; the caller may be on any thread. */
	public void show() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText editText = new EditText(mActivity);
				editText.setSingleLine(true);
				editText.setText(mInitText);
				// Places the cursor after the start text; for example, a 5-character text puts it
				// at index 5.
				editText.setSelection(mInitText.length());
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
					.setView(editText)
					.setCancelable(false)
					.setPositiveButton(mLanguageMgr.getMessage(MultiLanguageMessage.MESSAGE_CONFIRM), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Reads the text at click time; with no listener, the button only
							// closes the dialog.
							if (mListener != null) mListener.onResult(editText.getText().toString());
						}
					})
					.create();
				// Asks for the soft keyboard to open with the dialog, so the player need not tap
				// the field first.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();
			}
		});
	}
}
