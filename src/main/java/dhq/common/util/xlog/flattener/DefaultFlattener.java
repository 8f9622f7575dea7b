/*
 * Formats one entry as epoch milliseconds, short level, tag and message joined by '|', for example
 * "...|I|Net|hello".
 */
package dhq.common.util.xlog.flattener;

import dhq.common.util.xlog.LogLevel;

/**
 * 默认平坦化器：时间毫秒|级别|标签|内容
 */
public class DefaultFlattener implements Flattener {

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        return System.currentTimeMillis() + "|" + LogLevel.getShortLevelName(logLevel) + "|" + tag + "|" + message;
    }
}
