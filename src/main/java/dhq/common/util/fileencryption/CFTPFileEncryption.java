/*
 * Opens an encrypted file stream by checking and stripping its header. The 6-byte tag must match
 * TAG, ignoring case, and the 2-byte version must be 1. The next 128 bytes are RSA-decrypted with
 * the static PrivateKey to recover the file password, and the rest is wrapped in a CFTPEncStream.
 * SetPrivateKey must succeed before GetDecStream; otherwise PrivateKey stays empty and
 * GetDecStream throws.
 */
package dhq.common.util.fileencryption;

import dhq.common.util.StreamHelper;
import dhq.common.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;

public class CFTPFileEncryption {

	String TAG = "DH2014";
	public static String EncPrivateKey = "";
	public static String PrivateKey = "";
	public static String PublicKey = "";

	public CFTPFileEncryption() {
	}

	public OutputStream GetEncStream() {
		return null;
	}

	public InputStream GetDecStream(InputStream dinstream, long dinLength)
			throws Exception {
		if (PrivateKey.equals(""))
			throw new Exception("The private key can't be empty.");
		InputStream stream = dinstream;
		// Read Tag
		byte[] tag = StreamHelper.GetBytes(stream, 6);
		// Rejects input that ends within the tag.
		if (tag.length < 6)
			throw new EncException(EncErrorCode.KnownError, "Invalid encryption tag");
		String enft = new String(tag);
		if (!enft.equalsIgnoreCase(TAG))
			throw new EncException(EncErrorCode.KnownError, "Invalid encryption tag:"
							+ enft );

		// Read Version
		byte[] vbt = StreamHelper.GetBytes(stream, 2);
		short version = Utils.getShort(vbt, 0);
		if (version != 1) {
			throw new EncException(EncErrorCode.KnownError, "Invalid version number:" + version);
		}
		// RSA key
		byte[] rsain = StreamHelper.GetBytes(stream, 128);
		RSAHelper hr = new RSAHelper();
		// decr
		byte[] derin = hr.RSAdecrypt(rsain, PrivateKey);
		// get the password.
		String password = new String(derin);
		// A password that decrypts to empty is reported as a bad private key.
		if (password.equals("")) {
			throw new EncException(EncErrorCode.InvalidPrivateKey,
					"The private key is invalid to decrypt file's password.");
		}

		CFTPEncStream encstm = new CFTPEncStream(stream, password,
				dinLength - 136);
		return encstm;
	}

	public static boolean SetPrivateKey(String ecodedBase, String pwd) {
		// Unwraps in three steps: Base64-decode, AES-decrypt under pwd, then Base64-decode again
		// to get the key text.
		byte[] old = RSAHelper.base64Dec(ecodedBase);
		CustomAES aes = new CustomAES(pwd, false);
		byte[] dec = aes.decryptFina1(old);
		// On a failed decrypt, returns false and keeps the earlier PrivateKey.
		if (dec == null)
			return false;
		String prikey = new String(RSAHelper.base64Dec(dec));
		PrivateKey = prikey;
		return true;
	}

};
