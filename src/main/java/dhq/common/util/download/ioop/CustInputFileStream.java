/*
 * Wraps a stream so reads stop after a fixed number of bytes and return -1 at the limit.
 */
package dhq.common.util.download.ioop;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义输入流能控制长度
 */

public class CustInputFileStream extends InputStream {
    private final InputStream mInStream;
    private final long currentFileLength;
    private long readLength = 0;

    public CustInputFileStream(InputStream mInStream, long currentFileLength) {
        this.mInStream = mInStream;
        this.currentFileLength = currentFileLength;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        // readLength counts the bytes returned so far.
        if (readLength >= currentFileLength) {
            return -1;
        }
        int i = -1;
        // Each read is capped by the bytes left, e.g. 100 left with len 4096 reads at most 100;
        // Integer.MAX_VALUE bounds the cast to int.
        long limitLen = currentFileLength - readLength;
        if (limitLen > 0) {
            int currentLen = (int) Math.min(limitLen, Integer.MAX_VALUE);
            int wantLen = Math.min(len, currentLen);
            i = mInStream.read(b, off, wantLen);
            readLength += i;
        }
        return i;
    }

    @Override
    public int read() throws IOException {
        return 0;
    }
}
