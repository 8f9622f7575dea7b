/*
 * Static AES helpers that encrypt, decrypt, derive keys and format bytes as hex. encrypt runs one
 * CBC pass without padding under a caller-supplied key and IV. initialDecrypt, decrypt and
 * decryptFinal share one CFB8 decrypting cipher held in static fields, so initialDecrypt must run
 * before the other two, and each call changes state that all instances see. The remaining methods
 * derive AES keys from a seeded SecureRandom or from MD5 digests, decrypt ECB data under a
 * password-derived key, and render bytes as upper-case hex.
 */
package dhq.common.util.fileencryption;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES2 {

	/**
	 * Static, so calling initialDecrypt on any instance replaces the cipher used by decrypt and
	 * decryptFinal on every instance.
	 */
	static Cipher cipher;
	static IvParameterSpec ivps;
	static SecretKeySpec secretKeySpec;

	public static byte[] encrypt(byte[] message, byte[] theKey, byte[] ivt) {
		byte[] encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec keySpec = new SecretKeySpec(theKey, "AES");
			byte[] iv = new byte[16];
			// Fits the IV to exactly 16 bytes: a shorter input is zero-filled at the end, so a
			// 10-byte ivt leaves bytes 10 to 15 as zero, and a longer one is cut to its first 16
			// bytes.
			System.arraycopy(ivt, 0, iv, 0, ((ivt.length <= 16) ? ivt.length
					: 16));
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			// With NoPadding the message length must be a multiple of 16; otherwise doFinal
			// throws, the trace is printed and null is returned.
			encrypted = cipher.doFinal(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	public byte[] decrypt(byte[] buffer) {
		try {
			// Without a prior initialDecrypt the cipher is null; the resulting exception is caught
			// here and null is returned.
			return cipher.update(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] decryptFinal(byte[] buffer) {
		try {
			return cipher.doFinal(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void initialDecrypt(byte[] key, byte[] iv) {
		try {
			// CFB8 is a stream mode, so decryptFinal has no padding to strip from the data that
			// update has already processed.
			cipher = Cipher.getInstance("AES/CFB8/NoPadding");

			secretKeySpec = new SecretKeySpec(key, "AES");
			byte[] iv1 = new byte[16];
			System.arraycopy(iv, 0, iv1, 0, ((iv.length <= 16) ? iv.length : 16));

			ivps = new IvParameterSpec(iv1);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SecretKeySpec setSecretKey(byte[] key) throws Exception {
		KeyGenerator keyGenerator;
		keyGenerator = KeyGenerator.getInstance("AES");
		// getInstance throws if no provider with this name is installed, and the exception passes
		// to the caller.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(key);
		keyGenerator.init(128, sr);
		byte[] raw = keyGenerator.generateKey().getEncoded();
		return new SecretKeySpec(raw, "AES");
	}

	public static SecretKeySpec setSecretKey(String myKey) throws Exception {
		KeyGenerator keyGenerator;
		keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(myKey.getBytes());
		keyGenerator.init(128, sr);
		byte[] raw = keyGenerator.generateKey().getEncoded();
		return new SecretKeySpec(raw, "AES");
	}

	public static byte[] get_ivs(String ivs) {

		byte[] ivs_byte = ivs.getBytes();
		// Hashes the string's default-charset bytes, so the same text can yield a different IV
		// under another platform charset.
		return MD5.getMD5_(ivs_byte);
	}

	public static byte[] get_key(String keys) {

		byte[] keys_byte = keys.getBytes();
		byte[] md51 = MD5.getMD5_(keys_byte);
		byte[] md52 = MD5.getMD5_(md51);

		// The key is md51 followed by the MD5 of md51; if each digest is 16 bytes, the merged key
		// is 32 bytes.
		return MD5.byteMerger(md51, md52);
	}

	public static byte[] decrypt1(byte[] decryption, String password) {
		byte[] a1;
		SecretKeySpec sKey;
		try {

			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

			SecureRandom securerandom1 = SecureRandom.getInstance("SHA1PRNG");

			securerandom1.setSeed(password.getBytes());

			keyGenerator.init(128, securerandom1);

			byte[] b = keyGenerator.generateKey().getEncoded();
			sKey = new SecretKeySpec(b, "AES");// 128AES

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, sKey);
			// A wrong password usually fails the PKCS5 padding check, which is caught below and
			// gives null.
			a1 = cipher.doFinal(decryption);
			new String(a1);
			return a1;
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (NoSuchPaddingException e) {

			e.printStackTrace();

		} catch (InvalidKeyException e) {

			e.printStackTrace();

		} catch (IllegalBlockSizeException e) {

			e.printStackTrace();

		} catch (BadPaddingException e) {

			e.printStackTrace();

		}
		return null;

	}

	/**
	 * Converts a byte array to an upper-case hexadecimal string.
	 * 
	 * @param src
	 *            : byte array
	 * @return hexadecimal string, or null for a null or empty array
	 */

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty input returns null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking maps negative bytes into 0 to 255, so -1 becomes 255 and is written as "ff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				// Pads single-digit values, so 10 gives "a", then "0a", then "0A" after the final
				// upper-casing.
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString().toUpperCase();
	}

}
