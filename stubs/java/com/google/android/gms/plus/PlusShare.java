/* Stand-in for Google Play services' com.google.android.gms.plus.PlusShare (outside code): the share screen is a plain ACTION_SEND
   Intent carrying the text and link. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The activity is ignored and the link is appended to the text, not put in a separate extra as
 * Play services does.
 */
public final class PlusShare {
	private PlusShare() {
	}

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);
		private CharSequence mText = "";
		private Uri mUrl;

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			mIntent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			mText = text;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			mUrl = url;
			return this;
		}

		public Intent getIntent() {
			return mIntent.putExtra(Intent.EXTRA_TEXT, mUrl == null ? mText.toString() : mText + " " + mUrl);
		}
	}
}
