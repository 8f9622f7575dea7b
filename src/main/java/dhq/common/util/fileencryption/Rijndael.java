package dhq.common.util.fileencryption;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael with a 128-bit block, which is AES: single 16-byte blocks are encrypted and decrypted
 * with AES/ECB/NoPadding. The session key returned by makeKey holds both ciphers.
 */
public class Rijndael {

	private static final int BLOCK_SIZE = 16;

	private static final class SessionKey {
		final Cipher encrypt;
		final Cipher decrypt;

		SessionKey(Cipher encrypt, Cipher decrypt) {
			this.encrypt = encrypt;
			this.decrypt = decrypt;
		}
	}

	/**
	 * Makes a session key from the first keyLen bytes of k (zero-padded when k is shorter).
	 * keyLen must be 16, 24 or 32 and blockSize 16.
	 */
	public static Object makeKey(byte[] k, int keyLen, int blockSize) throws InvalidKeyException {
		if (k == null)
			throw new InvalidKeyException("Empty key");
		if (keyLen != 16 && keyLen != 24 && keyLen != 32)
			throw new InvalidKeyException("Incorrect key length: " + keyLen);
		if (blockSize != BLOCK_SIZE)
			throw new InvalidKeyException("Unsupported block size: " + blockSize);
		// copyOf cuts k to keyLen bytes or pads it with zeros. For example, a 10-byte k with
		// keyLen 16 gets 6 zero bytes at the end.
		SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(k, keyLen), "AES");
		// InvalidKeyException passes through as is. Other setup failures, such as a missing
		// algorithm or padding, are rewrapped so callers catch one type.
		try {
			Cipher enc = Cipher.getInstance("AES/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, spec);
			Cipher dec = Cipher.getInstance("AES/ECB/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, spec);
			return new SessionKey(enc, dec);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * Encrypts the 16-byte block at inOffset; returns a new 16-byte array.
	 */
	public static byte[] blockEncrypt(byte[] in, int inOffset, Object sessionKey) {
		return run(((SessionKey) sessionKey).encrypt, in, inOffset);
	}

	/**
	 * Decrypts the 16-byte block at inOffset; returns a new 16-byte array.
	 */
	public static byte[] blockDecrypt(byte[] in, int inOffset, Object sessionKey) {
		return run(((SessionKey) sessionKey).decrypt, in, inOffset);
	}

	private static byte[] run(Cipher cipher, byte[] in, int inOffset) {
		// A Cipher keeps state between calls, and one session key may be used from several
		// threads, so each block runs under that cipher's lock.
		synchronized (cipher) {
			try {
				// NoPadding needs exactly one whole block, so in must hold 16 bytes from inOffset
				// on.
				return cipher.doFinal(in, inOffset, BLOCK_SIZE);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
