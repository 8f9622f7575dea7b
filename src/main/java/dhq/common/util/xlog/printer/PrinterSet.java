/*
 * Printer that fans each record out to several printers, or sends it only to the first one of a
 * chosen kind. The printers are given once, as varargs, and kept in that order. With no printers
 * given, the array is empty and nothing is printed.
 */
package dhq.common.util.xlog.printer;

import dhq.common.util.xlog.Terminal;
import dhq.common.util.xlog.printer.file.FilePrinter;

/**
 * 打印机集
 *
 */
public class PrinterSet implements Printer {

    private Printer[] printers;

    public PrinterSet(Printer ... printers) {
        this.printers = printers;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        // Printers run in array order; an exception thrown by one stops the ones after it.
        for (Printer printer : printers) {
            printer.println(logLevel, tag, msg);
        }
    }

    @Override
    public void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f) {
        for (Printer printer : printers) {
            // File goes to the first FilePrinter and Console goes to the first AndroidPrinter, not
            // to a ConsolePrinter. The break stops later printers of the same kind, and any other
            // Terminal value prints nothing.
            if (f == Terminal.File) {
                if (printer instanceof FilePrinter) {
                    printer.println(logLevel, tag, msg);
                    break ;
                }
            } else if (f == Terminal.Console) {
                if (printer instanceof AndroidPrinter) {
                    printer.println(logLevel, tag, msg);
                    break ;
                }
            }
        }
    }
}
