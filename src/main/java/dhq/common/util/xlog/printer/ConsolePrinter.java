/*
 * Prints each log record to System.out as one line, built by a Flattener from the level, tag and
 * message.
 */
package dhq.common.util.xlog.printer;

import dhq.common.util.xlog.Terminal;
import dhq.common.util.xlog.flattener.Flattener;
import dhq.common.util.xlog.internal.DefaultsFactory;

/**
 * 控制台打印机[System.out]
 */
public class ConsolePrinter implements Printer {

    /**
     * Set once by a constructor; println calls it without a null check, so it must be non-null.
     */
    private Flattener flattener;

    public ConsolePrinter() {
        flattener = DefaultsFactory.createFlattener();
    }

    public ConsolePrinter(Flattener flattener) {
        this.flattener = flattener;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        String flat = flattener.flatten(logLevel, tag, msg).toString();
        System.out.println(flat);
    }

    public void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f) {
    }

}
