/*
 * Two static text helpers: one reads a whole stream into a string, the other gives a hex MD5
 * digest.
 */
package jp.belviren.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String valueOf(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		// Decoding once at the end keeps intact a multi-byte character split across two 4096-byte
		// reads; an empty stream gives "".
		return out.toString("UTF-8");
	}

	/**
	 * The MD5 digest of the text as 32 lower-case hex digits.
	 */
	public static String md5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff makes the byte non-negative and %02x pads it: a byte of -1 becomes "ff",
			// and 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
