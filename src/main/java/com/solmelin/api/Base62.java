/*
 * Builds a random string of the requested length, drawing each character uniformly from the 62
 * digits through one shared SecureRandom; length 0 gives "".
 */
package com.solmelin.api;

import java.security.SecureRandom;

/**
 * Random strings over [0-9A-Za-z], used for guest ids and passwords.
 */
public class Base62 {

	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom sRandom = new SecureRandom();

	public static String generate(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(DIGITS.charAt(sRandom.nextInt(DIGITS.length())));
		return sb.toString();
	}
}
