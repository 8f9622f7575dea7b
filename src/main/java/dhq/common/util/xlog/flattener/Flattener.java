/*
 * Turns one entry into the single line a printer writes, for example in FilePrinter.
 */
package dhq.common.util.xlog.flattener;

/**
 * 平坦化器：把一条日志变成一行文字
 */
public interface Flattener {

    CharSequence flatten(int logLevel, String tag, String message);
}
