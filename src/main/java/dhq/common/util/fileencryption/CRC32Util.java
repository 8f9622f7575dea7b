package dhq.common.util.fileencryption;

import java.util.zip.CRC32;

/**
 * Standard CRC-32 of a key string; the value is stored in (and compared with) the dwCRCPSW field
 * of an encrypted file's header.
 */
public class CRC32Util {

	/**
	 * CRC-32 of the string's bytes (platform charset, as the key bytes are taken elsewhere), as an
	 * unsigned 32-bit value.
	 */
	public static long GetCheckSum(String str) {
		CRC32 crc = new CRC32();
		// A null string hashes no bytes and gives 0, the CRC of empty input.
		if (str != null)
			crc.update(str.getBytes());
		return crc.getValue();
	}
}
