/*
 * Decrypts a known-length stream of ciphertext as it is read. Each read takes at most the
 * remaining ciphertext bytes from the inner stream, decrypts them with CustomAES, and copies the
 * result into the caller's buffer. When the last ciphertext byte is consumed, it appends the
 * output of decryptFinal. position counts ciphertext bytes consumed, not plaintext bytes returned.
 */
package dhq.common.util.fileencryption;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CFTPEncStream extends InputStream {

	private InputStream mInnerStream;

	CustomAES mCstAES = null;
	long mDataTotalLen = 0;
	long position = 0;

	public CFTPEncStream(InputStream inputStream, String password,
			long datatotallen) {
		mInnerStream = inputStream;
		mCstAES = new CustomAES(password, false);
		mDataTotalLen = datatotallen;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (position >= mDataTotalLen)
			return -1;

		byte[] dat = new byte[count];
		byte[] deData = null;
		int len = count;

		// Never reads past the declared length: with total 100, position 90 and count 32, only 10
		// bytes are read.
		if (count + position >= mDataTotalLen) {
			len = (int) (mDataTotalLen - position);
		}

		try {
			// Read netstream and decrypt data
			Log.i("CFTPEncStream", "Start reading data from network.");
			int one = mInnerStream.read(dat, 0, len);
			Log.i("CFTPEncStream", "Length this time:" + one);
			if (one < 0) {
				// A source that ends before mDataTotalLen bytes is an error, not a normal end of
				// stream.
				throw new EOFException("Stream ended before expected length");
			}

			deData = mCstAES.decrypt(dat, 0, one);
			position += one;
			if (deData == null) {
				deData = new byte[0];
			}
			Log.i("CFTPEncStream", "Length after decryption:" + deData.length);
			// write to the buffer to return.
			if (position == mDataTotalLen) {
				byte[] tmp = mCstAES.decryptFinal();
				if (tmp != null && tmp.length > 0) {
					System.arraycopy(deData, 0, buffer, offset, deData.length);
					// At the end the returned length is deData plus tmp, which can exceed count,
					// so the caller's buffer needs room for it.
					System.arraycopy(tmp, 0, buffer, offset + deData.length, tmp.length);
					return deData.length + tmp.length;
				}
			}
			if (deData.length == 0 && one > 0 && position < mDataTotalLen) {
				// When CustomAES holds back all of the input, this reads again instead of
				// returning 0 while ciphertext remains.
				return read(buffer, offset, count);
			}
			System.arraycopy(deData, 0, buffer, offset, deData.length);
			return deData.length;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public int read() throws IOException {

		return 0;
	}

}
