/*
 * Printer whose two methods have empty bodies, so any record given to it produces no output.
 */
package dhq.common.util.xlog.printer;

import dhq.common.util.xlog.Terminal;

/**
 * 远程打印机
 *
 */
public class RemotePrinter implements Printer {

    @Override
    public void println(int logLevel, String tag, String msg) {
    }

    @Override
    public void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f) {
    }

}
