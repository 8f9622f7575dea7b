/*
 * Defines level numbers and their names. XLog.log drops any entry whose level is below the
 * configured one, so the numbers only need to keep their order.
 */
package dhq.common.util.xlog;

/**
 * 日志级别，数值与 android.util.Log 的优先级一致
 */
public class LogLevel {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * 打印全部日志
     */
    public static final int ALL = Integer.MIN_VALUE;

    /**
     * 级别的全名，如 INFO
     */
    public static String getLevelName(int logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            default:
                // Numbers outside the five known levels still get a readable name; for example, 1
                // gives "LEVEL1".
                return "LEVEL" + logLevel;
        }
    }

    /**
     * 级别的单字母简称，如 I
     */
    public static String getShortLevelName(int logLevel) {
        switch (logLevel) {
            case VERBOSE:
                return "V";
            case DEBUG:
                return "D";
            case INFO:
                return "I";
            case WARN:
                return "W";
            case ERROR:
                return "E";
            default:
                // The same fallback in short form; for example, 1 gives "L1".
                return "L" + logLevel;
        }
    }
}
