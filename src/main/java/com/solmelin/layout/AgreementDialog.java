/*
 * Builds a title-less dialog in code: a centered title, a question, and two equal-width buttons.
 * Button clicks go only to the listener set by setAgreedListener. All texts come from a
 * MultiLanguageManager built for the given language type.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelin.api.MultiLanguageManager;
import com.solmelin.api.MultiLanguageMessage;

/**
 * Terms-agreement popup: "show terms" reports onShowAgreement, "agree" reports onAgreed.
 * The caller decides whether the dialog hides or closes.
 */
public class AgreementDialog extends Dialog {

	public interface AgreedClickListener {
		public void onShowAgreement();
		public void onAgreed();
	}

	private AgreedClickListener mListener = null;

	public AgreementDialog(Activity _activity, int _nLanguageType) {
		super(_activity);
		MultiLanguageManager lang = new MultiLanguageManager(_nLanguageType);
		// requestWindowFeature must run before setContentView at the end of the constructor, or
		// the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 16 dp converted to pixels and rounded up; for example, density 2.0 gives 32 px and
		// density 1.5 gives 24 px.
		int pad = (int) Math.ceil(16 * _activity.getResources().getDisplayMetrics().density);
		LinearLayout mainLayout = new LinearLayout(_activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(pad, pad, pad, pad);

		TextView tvTitle = new TextView(_activity);
		tvTitle.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_AGREEMENT));
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		mainLayout.addView(tvTitle);

		TextView tvQuestion = new TextView(_activity);
		tvQuestion.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_AGREEMENT_QUESTION));
		tvQuestion.setGravity(Gravity.CENTER);
		tvQuestion.setPadding(0, pad, 0, pad);
		mainLayout.addView(tvQuestion);

		LinearLayout buttonLayout = new LinearLayout(_activity);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 is shared by both buttons, so each gets half the row whatever its
		// text.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		Button btnShow = new Button(_activity);
		btnShow.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_AGREEMENT_SHOWAGREE));
		btnShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the click does nothing.
				if (mListener != null) mListener.onShowAgreement();
			}
		});
		buttonLayout.addView(btnShow, buttonParams);

		Button btnAgree = new Button(_activity);
		btnAgree.setText(lang.getMessage(MultiLanguageMessage.MESSAGE_AGREEMENT_AGREE));
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open after this call unless the listener closes it.
				if (mListener != null) mListener.onAgreed();
			}
		});
		buttonLayout.addView(btnAgree, buttonParams);

		mainLayout.addView(buttonLayout);
		setContentView(mainLayout);
	}

	public void setAgreedListener(AgreedClickListener _listener) {
		mListener = _listener;
	}
}
