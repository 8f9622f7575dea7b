/*
 * Converts RSA keys between Base64 text and Java key objects, and decrypts data with a private key
 * read from XML. getPublicKey and getPrivateKey Base64-decode X.509 or PKCS#8 bytes and pass them
 * to an RSA KeyFactory, while getKeyString encodes a key's bytes back to Base64. RSAdecrypt parses
 * the Modulus and D elements, builds a private key from them and runs PKCS#1 v1.5 decryption,
 * returning null on crypto failures.
 */
package dhq.common.util.fileencryption;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RSAHelper {

	// 生成公钥
	public PublicKey getPublicKey(String base64PublicKey) throws Exception {
		byte[] decoPublicKey = base64Dec(base64PublicKey);
		PublicKey publicKey = null;

		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decoPublicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		publicKey = keyFactory.generatePublic(x509KeySpec);

		return publicKey;
	}

	// 生成私钥
	public PrivateKey getPrivateKey(String base64PrivateKey) throws Exception {
		PrivateKey privateKey = null;
		byte[] decoPrivateKey = base64Dec(base64PrivateKey);
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(
				decoPrivateKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

		return privateKey;
	}

	// 获取公钥或者私钥
	public String getKeyString(Key key) throws Exception {
		byte[] keyBytes = key.getEncoded();
		String keyString = base64Enc(keyBytes);

		return keyString;
	}

	/**
	 * Android's decoder throws IllegalArgumentException when the input is not valid Base64.
	 */
	public static byte[] base64Dec(String base64EncryptStr) {
		return Base64.decode(base64EncryptStr, Base64.DEFAULT);
	}

	public static byte[] base64Dec(byte[] base64EncryptByte) {
		return Base64.decode(base64EncryptByte, Base64.DEFAULT);
	}

	public static String base64Enc(byte[] decryptByte) {
		// DEFAULT encoding wraps lines and appends a newline, so getKeyString output contains line
		// breaks.
		return new String(Base64.encode(decryptByte, Base64.DEFAULT));
	}

	public byte[] RSAdecrypt(byte[] encryptText, String xmlString) {

		String modulus = "";
		String exponent = "";
		String privateExponent = "";
		// getBytes uses the platform default charset, and the parser decodes the XML from those
		// bytes.
		byte[] xmlByteKey = xmlString.getBytes();
		ByteArrayInputStream is = new ByteArrayInputStream(xmlByteKey);
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		builderFactory.setExpandEntityReferences(false);
		Document document = null;

		DocumentBuilder builder = null;

		try {
			builder = builderFactory.newDocumentBuilder();
			document = builder.parse(is);

			// Each value is the text of the first element with that name; a missing or empty
			// element makes item(0) null and throws NullPointerException, which none of these
			// catch blocks handle.
			modulus = ((Element) document.getElementsByTagName("Modulus")
					.item(0)).getChildNodes().item(0).getNodeValue();
			exponent = ((Element) document.getElementsByTagName("Exponent")
					.item(0)).getChildNodes().item(0).getNodeValue();
			privateExponent = ((Element) document.getElementsByTagName("D")
					.item(0)).getChildNodes().item(0).getNodeValue();

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}

		// Signum 1 reads each decoded big-endian byte string as a non-negative number, even when
		// its top bit is set.
		BigInteger bigIntModulus = new BigInteger(1, base64Dec(modulus));
		BigInteger bigIntExponent = new BigInteger(1, base64Dec(exponent));
		BigInteger bigIntPrivateExponent = new BigInteger(1,
				base64Dec(privateExponent));

		// The key spec holds only the modulus and D, so decryption raises the ciphertext to D
		// modulo the modulus.
		RSAPrivateKeySpec keyspec = new RSAPrivateKeySpec(bigIntModulus,
				bigIntPrivateExponent);

		PrivateKey privateKey = null;
		Cipher cipher = null;

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			privateKey = keyFactory.generatePrivate(keyspec);
			// With PKCS#1 v1.5 a ciphertext longer than the modulus, e.g. over 128 bytes for a
			// 1024-bit key, raises IllegalBlockSizeException, and a wrong key or damaged data
			// raises BadPaddingException; both lead to null.
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] decryptByte = cipher.doFinal(encryptText);
			String decryptedString = "";
			try {
				// The decoded string feeds only the log line below, and callers get the raw bytes.
				decryptedString = new String(decryptByte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Logs characters, not bytes, so multi-byte UTF-8 text logs a smaller number than the
			// array length.
			Log.i("Encryption", "decrypted length: " + decryptedString.length());
			return decryptByte;

		} catch (NoSuchAlgorithmException e) {
			// ignored, falls through to null
		} catch (InvalidKeySpecException e) {
			// ignored, falls through to null
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			// ignored, falls through to null
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			// ignored, falls through to null
		}
		// Every caught crypto exception ends here, so callers must check for null.
		return null;
	}

}
