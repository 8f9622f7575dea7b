package dhq.common.ui.gallerywidget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered stream that counts what is read from it, reports the share of contentLength read so
 * far, and copies every byte it hands out into teeOut when one is given (the ".part" file of a
 * download).
 */
public class InputStreamWrapper extends BufferedInputStream {

    private final long contentLength;
    private final BufferedOutputStream teeOut;
    private long loaded = 0;
    private int lastPercent = -1;
    private InputStreamProgressListener listener;

    /**
     * filePath names the file the download ends up in; the stream only writes to teeOut, so the
     * listener's clearPart is where a caller removes what an aborted download left.
     */
    public InputStreamWrapper(InputStream in, int size, long contentLength, BufferedOutputStream teeOut, String filePath) {
        super(in, size);
        this.contentLength = contentLength;
        this.teeOut = teeOut;
    }

    public void setProgressListener(InputStreamProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized int read() throws IOException {
        // Each byte is copied to teeOut before it is counted. End of stream (-1) flushes teeOut so
        // the part file holds everything read.
        int b = super.read();
        if (b >= 0) {
            if (teeOut != null) teeOut.write(b);
            advance(1);
        } else {
            finish();
        }
        return b;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // A read of 0 bytes neither copies, counts nor finishes.
        int n = super.read(b, off, len);
        if (n > 0) {
            if (teeOut != null) teeOut.write(b, off, n);
            advance(n);
        } else if (n < 0) {
            finish();
        }
        return n;
    }

    // Reports only when the whole percent changes, so a loop of small reads does not flood the UI.
    private void advance(int n) {
        loaded += n;
        // loaded is still counted when there is no listener or contentLength is unknown (<= 0),
        // and the check avoids dividing by zero.
        if (listener == null || contentLength <= 0) return;
        // Capped at 1 in case more bytes arrive than announced. For example, 2,500 of 10,000 gives
        // rate 0.25 and percent 25; the next report comes at 2,600 bytes.
        float rate = Math.min(1f, (float) loaded / contentLength);
        int percent = (int) (rate * 100);
        if (percent != lastPercent) {
            lastPercent = percent;
            listener.onProgress(rate, loaded, contentLength);
        }
    }

    private void finish() throws IOException {
        if (teeOut != null) teeOut.flush();
    }

    @Override
    public void close() throws IOException {
        // teeOut is flushed but not closed; whoever passed it in closes it.
        if (teeOut != null) teeOut.flush();
        super.close();
    }

    /**
     * Closes the source without flushing or throwing; another thread calls it to end a read that
     * blocks, and the listener is told to clear the partial file.
     */
    public void closeNoneDo() {
        // This method is not synchronized, so it can run while another thread is blocked in
        // read(), which holds the lock. Closing the source makes that read return or throw.
        InputStream source = in;
        try {
            if (source != null) source.close();
        } catch (IOException ignored) {
        }
        if (listener != null) listener.clearPart();
    }

    public interface InputStreamProgressListener {
        void onProgress(float progressRate, long loaded, long contentLength);

        void clearPart();
    }
}
