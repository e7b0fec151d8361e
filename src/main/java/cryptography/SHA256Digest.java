/*
 * Hashes text to a SHA-256 value written as lower-case hex, encoding the text as UTF-8 first so
 * the same text gives the same digest on any platform.
 */
package cryptography;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Digest
{
	/**
	 * The SHA-256 of the text's UTF-8 bytes, as lower-case hex.
	 */
	public static String getStringDigest(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		StringBuilder hex = new StringBuilder();
		// For a byte, %02x formats its unsigned value, so -1 gives "ff"; each of the 32 digest
		// bytes gives two digits, 64 in all.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
