/*
 * Reads up to len bytes from a stream into an array trimmed to what was read.
 */
package dhq.common.util;

import java.io.InputStream;

public class StreamHelper {

    public  static byte[] GetBytes(InputStream is, int len) throws Exception {

        if(len <0)
            return null;
        byte[] data = new byte[len];
        int totalread = 0;
        int retlen= 0;
        // The loop stops when the buffer is full or the stream ends. For example, len 100 with 60
        // bytes before the end gives a 60-byte array, and no bytes at all gives null.
        while((retlen = is.read(data, totalread, len- totalread))>0)
        {
            totalread+=retlen;
        }
        if(totalread == 0)
            return null;
        if(totalread == retlen)
            return data;
        byte[] rlt = new byte[totalread];
        System.arraycopy(data, 0, rlt, 0, totalread);

        return rlt;
    }


}
