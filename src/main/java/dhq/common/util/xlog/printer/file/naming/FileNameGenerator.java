/*
 * Derives a log file name from a record's level and timestamp.
 */
package dhq.common.util.xlog.printer.file.naming;

/**
 * 文件名称产生器
 *
 */
public interface FileNameGenerator {

    String generateFileName(int logLevel, long timestamp);

    boolean isFileNameChangeable();
}
