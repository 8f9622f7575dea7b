/*
 * Computes MD5 digests of a byte array, as a 32-character lowercase hex string or as the raw 16
 * bytes, and concatenates two arrays; both digest methods print any exception and return null.
 */
package dhq.common.util.fileencryption;

import java.security.MessageDigest;

public class MD5 {

	public static String getMD5(byte[] b) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest messageDigest = null;
		String str = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(b);

			byte[] bs = messageDigest.digest();
			char[] ch = new char[32];
			for (int i = 0, j = 0; i < 16; i++) {
				// Each byte yields two hex characters, high nibble first, so 0x3C becomes "3c";
				// the masks keep indices non-negative for signed bytes.
				ch[j++] = hexDigits[(0xf0 & bs[i]) >>> 4];
				ch[j++] = hexDigits[0xf & bs[i]];
			}
			str = new String(ch);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public static byte[] getMD5_(byte[] b) {

		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(b);

			byte[] bs = messageDigest.digest();

			return bs;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static byte[] byteMerger(byte[] bt1, byte[] bt2){  
        // The result is bt1 followed by bt2, so its length is the sum of both lengths.
        byte[] bt3 = new byte[bt1.length+bt2.length];  
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);  
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;  
   } 
	
}
