/*
 * Passed to each printer's DirectionalPrintln to choose where a line goes. AndroidPrinter acts
 * only on Console, and FilePrinter only on File.
 */
package dhq.common.util.xlog;

/**
 * 日志的去向：控制台（logcat）或文件
 */
public enum Terminal {
    Console, File
}
