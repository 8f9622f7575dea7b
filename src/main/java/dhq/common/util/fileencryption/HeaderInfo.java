/*
 * Builds and parses a 128-byte header whose first three 4-byte slots hold iSize, dwVersion and
 * dwCRCPSW in little-endian order; ConstructHeader and ParseHeader mirror each other over these
 * twelve bytes, and bytes 12 onward stay zero.
 */
package dhq.common.util.fileencryption;

public class HeaderInfo {

	public HeaderInfo() {

	}

	public byte[] ConstructHeader() {
		byte[] bReturn = new byte[128];

		try {

			// The int cast keeps the low 32 bits, which GetInt reads back unsigned, so 0xFFFFFFFF
			// returns as 4294967295.
			System.arraycopy(intToByteArray((int)iSize), 0, bReturn, 0, 4);
			System.arraycopy(intToByteArray((int)dwVersion), 0, bReturn, 4, 4);
			System.arraycopy(intToByteArray((int)dwCRCPSW), 0, bReturn, 8, 4);

			return bReturn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean ParseHeader(byte[] btHeader) {

		try {

			iSize = GetInt(btHeader, 0);
			dwVersion = GetInt(btHeader, 4);
			dwCRCPSW = GetInt(btHeader, 8);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private static byte[] intToByteArray(int num) {
		return new byte[] { (byte) (num & 0xFF), (byte) ((num >> 8) & 0xFF),
				(byte) ((num >> 16) & 0xFF), (byte) ((num >> 24) & 0xFF) };
	}

	private long GetInt(byte[] bt, int iPos) {
		// Masking each byte to 0..255 and the sum with 0xFFFFFFFFL keeps the value unsigned; fewer
		// than iPos+4 bytes throws, which ParseHeader reports as false.
		return (long) (bt[iPos] & 0xFF | (bt[iPos + 1] & 0xFF) << 8
				| (bt[iPos + 2] & 0xFF) << 16 | (bt[iPos + 3] & 0xFF) << 24) & 0xFFFFFFFFL;
	}

	long iSize = 128;
	public long dwVersion = 0;
	public long dwCRCPSW = 0;
	// remainder of the 128-byte header after the three 4-byte fields
	private byte[] btReserve = new byte[116];

}
