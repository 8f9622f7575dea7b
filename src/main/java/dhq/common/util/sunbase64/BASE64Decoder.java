package dhq.common.util.sunbase64;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes base-64 text; line breaks and other white space in the text are skipped.
 */
public class BASE64Decoder {

	public BASE64Decoder() {
	}

	public byte[] decodeBuffer(String s) throws IOException {
		if (s == null)
			throw new IOException("no base-64 text");
		try {
			// Bad characters or padding throw IllegalArgumentException, which is reported as
			// IOException like the null case.
			return Base64.decode(s, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base-64 text", e);
		}
	}
}
