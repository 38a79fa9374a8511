/*
 * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lower-case hex digits,
 * giving 32 characters; masking with 0xff makes byte -1 print as "ff" rather than a sign-extended
 * value.
 */
package com.solmelin.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string's UTF-8 bytes.
 */
public class MD5Hash {

	public static String get(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
