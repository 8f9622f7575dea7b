package dhq.common.util.fileencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CipherKnownAnswerTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** The header's dwCRCPSW is also written by other clients, so it must be the standard CRC-32. */
    @Test
    public void crc32IsTheStandardChecksum() {
        assertEquals(0xCBF43926L, CRC32Util.GetCheckSum("123456789"));
    }

    /** Files encrypted elsewhere must decrypt here: Rijndael-128 is AES (FIPS-197 appendix C vectors). */
    @Test
    public void rijndaelMatchesAesVectors() throws Exception {
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        Object k128 = Rijndael.makeKey(hex("000102030405060708090a0b0c0d0e0f"), 16, 16);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), Rijndael.blockEncrypt(plain, 0, k128));

        Object k256 = Rijndael.makeKey(hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), 32, 16);
        byte[] in = new byte[20];
        System.arraycopy(hex("8ea2b7ca516745bfeafc49904b496089"), 0, in, 4, 16);
        assertArrayEquals(plain, Rijndael.blockDecrypt(in, 4, k256));
    }
}
