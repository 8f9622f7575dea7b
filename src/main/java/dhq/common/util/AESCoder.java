/*
 * Wraps the JCE AES cipher for byte arrays and for strings. Every encrypt and decrypt overload
 * ends in a Cipher built from a transformation name and a key. The overloads without a key use the
 * bytes of keyString, and the default transformation is AES/ECB/PKCS5Padding. encryption turns the
 * ciphertext into a string by mapping each byte to one char and then adds codPreString. decryption
 * reverses this only for strings that start with that prefix, so plain text passes through
 * unchanged.
 */
package dhq.common.util;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCoder {
	private final static String KEY_ALGORITHM = "AES";// 加密算法
	private final static String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";// 默认的加密算法

	/**
	 * Generates a random 128-bit key and returns its 16 raw bytes, or an empty array when no AES
	 * key generator is available.
	 */
	public static byte[] initSecretKey() {
		// 返回生成指定算法密钥生成器的 KeyGenerator 对象
		KeyGenerator kg = null;
		try {
			kg = KeyGenerator.getInstance(KEY_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return new byte[0];
		}
		kg.init(128);// AES要求密钥长度为128位、192位、256位
		SecretKey secretKey = kg.generateKey();
		return secretKey.getEncoded();
	}

	/**
	 * 转换密钥  */
	private static Key toKey(byte[] pwd) {
		// The length of pwd picks the AES key size, e.g. 16 bytes for AES-128; SecretKeySpec does
		// not check it, so a wrong length only fails later in Cipher.init.
		return new SecretKeySpec(pwd, KEY_ALGORITHM);
	}

	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] data) throws Exception {
		return encrypt(data, DEFAULT_CIPHER_ALGORITHM);
	}
	public static byte[] encrypt(byte[] data, byte[] pwd) throws Exception {
		return encrypt(data, toKey(pwd), DEFAULT_CIPHER_ALGORITHM);
	}
	public static byte[] encrypt(byte[] data, String cipherAlgorithm) throws Exception {
		return encrypt(data, toKey(keyString.getBytes()), cipherAlgorithm);
	}
	public static byte[] encrypt(byte[] data, Key k, String cipherAlgorithm) throws Exception {
		// 实例化
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		// 使用密钥初始化，设置为加密模式
		cipher.init(Cipher.ENCRYPT_MODE, k);
		// 执行操作
		byte[] result = cipher.doFinal(data);
		return result;
	}

	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] data, byte[] pwd) throws Exception {
		return decrypt(data, pwd, DEFAULT_CIPHER_ALGORITHM);
	}
	public static byte[] decrypt(byte[] data) throws Exception {
		return decrypt(data, DEFAULT_CIPHER_ALGORITHM);
	}
	public static byte[] decrypt(byte[] data, byte[] pwd, String cipherAlgorithm) throws Exception {
		// 还原密钥
		Key k = toKey(pwd);
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, k);
		return cipher.doFinal(data);
	}
	public static byte[] decrypt(byte[] data, String cipherAlgorithm) throws Exception {
		// 实例化
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		// 使用密钥初始化，设置为解密模式
		cipher.init(Cipher.DECRYPT_MODE, toKey(keyString.getBytes()));
		// 执行操作
		return cipher.doFinal(data);
	}

	private static String showByteArray(byte[] data) {
		if (null == data) {
			return null;
		}
		StringBuilder sb = new StringBuilder("{");
		for (byte b : data) {
			sb.append(b).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		return sb.toString();
	}

	public static String byteArrayToString(byte[] bytes) {
		StringBuffer sb=new StringBuffer();
		int temp=0;
		for(int i=0;i<bytes.length;i++){
			temp=bytes[i];
			// Maps the signed byte into 0..255 so that each char holds exactly one byte, e.g. -1
			// becomes 255.
			if(temp<0) temp+=256;    //因为java中的字符使用的unicode编码，是双字节的
			sb.append((char)temp);   //将其作为char类型处理
		}
		return sb.toString();
	}

	public static byte[] stringToByteArray(String str) {
		byte bytes[]=new byte[str.length()];
		for(int i=0;i<str.length();i++){
			// This is the inverse of byteArrayToString: the cast keeps the low 8 bits, so char 255
			// turns back into -1, and chars above 255 lose their high bits.
			bytes[i]=(byte)str.charAt(i);  //这里是将char类型还原成byte类型
		}
		return bytes;
	}
	private static String codPreString="DHQ_AES_01_";
	private static String keyString="AES_KEY_16_BYTES";
	public static String encryption(String text) throws Exception{
		// getBytes here and new String in decryption both use the platform default charset, so
		// both must run under the same charset for text to round-trip.
		return codPreString+byteArrayToString(encrypt(text.getBytes()));
	}
	public static String decryption(String text) throws Exception{
		if(text.startsWith(codPreString)){
			String tmpStr=text.substring(codPreString.length()  ,text.length());
			return new String(decrypt(stringToByteArray(tmpStr)));
		}
		else{
			return text;
		}
	}
	/**
	 * Encrypts and decrypts a sample string, then shows that a string without the prefix comes
	 * back from decryption as it was.
	 */
	public static void main(String[] args) throws Exception {


		String sourceStr="dhq_aes2_待加密数据";
		String ooo=encryption(sourceStr);


		String ooo1=decryption(ooo);
		String ooo2=decryption(sourceStr);

		System.out.println("加密前数据:"+sourceStr);
		System.out.println("加密hou数据:"+ooo);
		System.out.println("jie密后数据:"+ooo1);
		System.out.println("jie密后数据:"+ooo2);
	}
}
