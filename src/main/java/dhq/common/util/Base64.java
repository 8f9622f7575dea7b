package dhq.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Base-64 text helpers over android.util.Base64.
 */
public class Base64 {

	/**
	 * Encodes bytes as one line of base-64 text (no line breaks).
	 */
	public static String encode(byte[] data) {
		if (data == null)
			return "";
		// NO_WRAP matters: with DEFAULT the encoder breaks lines every 76 characters and adds a
		// trailing newline.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes base-64 text to a UTF-8 string; null when s is null or not base-64.
	 */
	public static String getFromBASE64(String s) {
		if (s == null)
			return null;
		try {
			// DEFAULT accepts line breaks in the input. Text that is not valid base-64 throws
			// IllegalArgumentException, which is caught below and becomes null.
			byte[] bytes = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
