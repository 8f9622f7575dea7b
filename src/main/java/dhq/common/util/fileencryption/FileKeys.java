/*
 * Keeps the current encryption password and the list of known decryption passwords in
 * SystemSettings, and checks file headers against them. The decryption list is one string joined
 * with the literal link text, newest first. Saving a new encryption password adds it to that list
 * if it is absent. The header checks read the first 128 bytes, compare the version value to detect
 * encrypted data, and compare checksums to find a stored password that matches.
 */
package dhq.common.util.fileencryption;

import dhq.common.data.SystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileKeys {
	// 加密口令的键名
	public static final  String Encrypt_keyStr = "EncryptPwd";
	// 解密口令的键名
	public static final  String Decrypt_keyStr = "DecryptPwd";
	// 连接解密口令的连接字符串
	private static final String Decrypt_link_line = "DecryptPwd=";
	
	/**
	 * 取得当前使用的加密口令
	 * 
	 * @return 当前口令
	 */
	public static String getEncryptKey() {
		return SystemSettings.GetValueByKey(Encrypt_keyStr);
	}

	/**
	 * 保存一个加密口令，作为全局使用的加密口令，对任何文件操作都使用该口令。
	 * 
	 * @param keyStr
	 *            要保存的口令
	 */
	public static void saveOneEncryptKey(String keyStr) {
		// The key is added to the decryption list only if it is new, so this path adds no
		// duplicates, and it then becomes current.
		if (!keyIsOld(keyStr)) {
			saveOneKey(keyStr);
		}
		SystemSettings.SetValueByKey(Encrypt_keyStr, keyStr);
	}

	/**
	 * 取得可能所有的解密口令。
	 * 
	 * @return 字符串集。
	 */
	public static String[] getDecryptKeys() {
		
		// Splitting on the link text yields the stored passwords. An empty setting gives a single
		// empty element, and split drops trailing empty strings.
		return SystemSettings.GetValueByKey(Decrypt_keyStr).split(
				Decrypt_link_line);
	}

	/**
	 * 检测传入的键值是否已经存在。
	 * 
	 * @param iKey
	 *            要判断的键值
	 * @return 是新值返回false，包含在存档值里返回true。
	 */
	public static boolean keyIsOld(String iKey) {
		String[] arr = getDecryptKeys();
		boolean hasOld = false;
		for (String v : arr) {
			if (v.equals(iKey)) {
				hasOld = true;
				break;
			}
		}
		return hasOld;
	}

	/**
	 * 保存一个解密口令；若当前没有加密口令，则同时将其设为加密口令。
	 * 
	 * @param iKey
	 *            要保存的新解密口令
	 */
	public static void saveOneKey(String iKey) {
		// Prepends the new key, so the newest password is tried first when matching checksums:
		// stored "a" plus new "b" becomes "bDecryptPwd=a", and an empty store gives just "b" after
		// splitting.
		SystemSettings.SetValueByKey(Decrypt_keyStr, iKey + Decrypt_link_line
				+ SystemSettings.GetValueByKey(Decrypt_keyStr).trim());
		String us = SystemSettings.GetValueByKey(Encrypt_keyStr);
		if (us.equalsIgnoreCase("")) {
			SystemSettings.SetValueByKey(Encrypt_keyStr, iKey);
		}
	}

	public static byte[] getHeadBytes(File file) {
		byte[] headerbuf = new byte[128];
		try {
			InputStream inStream = new FileInputStream(file.getAbsolutePath());
			int offset = 0;
			while (offset < 128) {
				int c = inStream.read(headerbuf, offset, 128);
				if (c >= 0) {
					offset += c;
				} else {
					break;
				}
			}
			inStream.close();
		} catch (Exception ez) {
			ez.printStackTrace();
			// Any error, including a missing file, gives null, which both header checks treat as
			// not encrypted.
			return null;
		}
		return headerbuf;
	}
	/**
	 * 检测一个文件是否加密。如果是加密文件，该函数只检测文件头的Magic Code以判断是否有可能加密。
	 * @param file 文件路径
	 * @return 如果是加密文件（或已损坏的加密文件）返回true，否则返回false。
	 */
	public static boolean containKey(File file) {
		
		byte[] head = getHeadBytes(file);
		
		if (head != null) {
			HeaderInfo fileheaderinfo = new HeaderInfo();
			fileheaderinfo.ParseHeader(head);

			if (fileheaderinfo.dwVersion == 20060914L) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 检测存档的解密口令中是否有与文件头CRC匹配的口令。
	 * 
	 * @param file 文件路径
	 * @return 如果当前口令数据没有该文件的解密口令，则返回false。
	 */
	public static boolean findkey(File file) {
		byte[] head = getHeadBytes(file);
		if (head != null) {
			HeaderInfo fileheaderinfo = new HeaderInfo();
			fileheaderinfo.ParseHeader(head);

			String[] keyStrs = getDecryptKeys();
			long dwcrc2=0;
			for (String iid : keyStrs) {
				dwcrc2 =  CRC32Util.GetCheckSum(iid);

				if (fileheaderinfo.dwCRCPSW == dwcrc2) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same version test on an in-memory array; input must hold at least 128 bytes or arraycopy
	 * throws.
	 */
	public static boolean containkey(byte[] input) {
		byte[] head = new byte[128];
		System.arraycopy(input, 0, head, 0, 128);

		// 根据文件头的版本号判断是否为加密数据
		HeaderInfo fileheaderinfo = new HeaderInfo();
		fileheaderinfo.ParseHeader(head);

		if (fileheaderinfo.dwVersion == 20060914L) {
			return true;
		}
		
		return false;
	}
}
