/*
 * Decodes a byte array to a String in the named charset through EncodingUtils.
 */
package dhq.common.util;

import org.apache.http.util.EncodingUtils;

public class MyEncodingUtils {
	public static String getString(byte[] content, String encoding) {
		return EncodingUtils.getString(content,encoding);
		
	}
}
