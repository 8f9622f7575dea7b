/*
 * Holds one configuration and one printer set, both set by init. Each log call checks the level,
 * fills in defaults, runs the interceptors in order and then passes the result to the printer set
 * with a target terminal.
 */
package dhq.common.util.xlog;

import dhq.common.util.xlog.interceptor.Interceptor;
import dhq.common.util.xlog.printer.Printer;
import dhq.common.util.xlog.printer.PrinterSet;

/**
 * 日志入口。init 之前的日志被丢弃。
 */
public class XLog {

    private static volatile LogConfiguration configuration;
    private static volatile Printer printer;

    public static void init(LogConfiguration logConfiguration, Printer... printers) {
        configuration = logConfiguration;
        printer = new PrinterSet(printers);
    }

    /**
     * 把一条日志送到指定的去向（文件或控制台）
     */
    public static void log(String tag, Terminal t, int level, String msg) {
        // Both are read into locals once, so a concurrent init cannot mix an old configuration
        // with a new printer within one call.
        LogConfiguration config = configuration;
        Printer p = printer;
        if (config == null || p == null || level < config.logLevel) {
            return;
        }
        // A null tag falls back to the configured tag, and a null message becomes the text "null".
        LogItem item = new LogItem(level, tag == null ? config.tag : tag, String.valueOf(msg));
        for (Interceptor interceptor : config.interceptors) {
            // Each interceptor receives the previous one's result. The first that returns null
            // ends the call, so later interceptors and the printer never see that entry.
            item = interceptor.intercept(item);
            if (item == null) {
                return;
            }
        }
        p.DirectionalPrintln(item.level, item.tag, item.msg, t);
    }

    public static void logINFOToFile(String tag, String msg) {
        log(tag, Terminal.File, LogLevel.INFO, msg);
    }

    public static void logINFOToConsole(String tag, String msg) {
        log(tag, Terminal.Console, LogLevel.INFO, msg);
    }
}
