/*
 * Formats one entry as a local timestamp with milliseconds, the short level letter, the tag and
 * the message, for example "... I/Net: hello".
 */
package dhq.common.util.xlog.flattener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dhq.common.util.xlog.LogLevel;

/**
 * 经典格式：yyyy-MM-dd HH:mm:ss.SSS 级别/标签: 内容
 */
public class ClassicFlattener implements Flattener {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        String date;
        // SimpleDateFormat is not safe for concurrent use, and this one instance is shared, so
        // formatting runs under its lock.
        synchronized (dateFormat) {
            date = dateFormat.format(new Date());
        }
        return date + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
