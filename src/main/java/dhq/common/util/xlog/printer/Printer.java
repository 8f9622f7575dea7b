/*
 * Sink for formatted log records; each implementation decides where a record goes.
 */
package dhq.common.util.xlog.printer;

import dhq.common.util.xlog.Terminal;

/**
 * 打印机 : 日志的流向
 */
public interface Printer {

    void println(int logLevel, String tag, String msg);

    void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f);
}
