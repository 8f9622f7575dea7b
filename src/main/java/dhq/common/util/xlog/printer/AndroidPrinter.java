/*
 * Writes to logcat, only for the Console terminal. Messages longer than the chunk size are split
 * into several consecutive entries under the same tag and level.
 */
package dhq.common.util.xlog.printer;

import android.util.Log;

import dhq.common.util.xlog.Terminal;

/**
 * Android 打印机 [logcat]，过长的日志分段打印
 */
public class AndroidPrinter implements Printer {

    /**
     * logcat 单条日志的安全长度
     */
    private static final int MAX_CHUNK = 4000;

    @Override
    public void println(int logLevel, String tag, String msg) {
        int length = msg.length();
        if (length <= MAX_CHUNK) {
            Log.println(logLevel, tag, msg);
            return;
        }
        // Example: a 9000-character message is printed as three entries: 0 to 4000, 4000 to 8000
        // and 8000 to 9000.
        for (int start = 0; start < length; start += MAX_CHUNK) {
            Log.println(logLevel, tag, msg.substring(start, Math.min(length, start + MAX_CHUNK)));
        }
    }

    @Override
    public void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f) {
        if (f == Terminal.Console) {
            println(logLevel, tag, msg);
        }
    }
}
