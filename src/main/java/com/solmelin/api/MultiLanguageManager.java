/*
 * Owns one message table for its whole lifetime and forwards every lookup and login-type change to
 * it, keeping the raw language code only for reporting.
 */
package com.solmelin.api;

/**
 * Picks the message table for a language code: 3 is Taiwanese Chinese, every other code Korean
 * (the code itself is still reported back by getCurrentLanguageCode).
 */
public class MultiLanguageManager {

	private final int mLanguageCode;
	private final MultiLanguageMessage mMessages;

	public MultiLanguageManager(int languageCode) {
		mLanguageCode = languageCode;
		mMessages = languageCode == 3 ? new MultiLanguageTaiwan() : new MultiLanguageKorean();
	}

	public int getCurrentLanguageCode() {
		return mLanguageCode;
	}

	// The gift/invite/social-unregister texts have Kakao wording for login type 2.
	public void setLoginType(int loginType) {
		mMessages.setLoginType(loginType);
	}

	/**
	 * Index values are the MultiLanguageMessage constants, such as MESSAGE_TRY_AGAIN.
	 */
	public String getMessage(int index) {
		return mMessages.getMessage(index);
	}
}
