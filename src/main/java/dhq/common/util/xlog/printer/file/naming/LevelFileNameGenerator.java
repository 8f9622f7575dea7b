/*
 * Names log files after the record's level, using LogLevel's name for it; the timestamp is
 * ignored.
 */
package dhq.common.util.xlog.printer.file.naming;

import dhq.common.util.xlog.LogLevel;

/**
 *文件命名简单的输出由其日志级别。比如INFO.log, WARN.log, etc.
 *
 */
public class LevelFileNameGenerator implements FileNameGenerator {
    @Override
    public String generateFileName(int logLevel, long timestamp) {
        return LogLevel.getLevelName(logLevel);
    }

    @Override
    public boolean isFileNameChangeable() {
        // true because records at different levels get different names.
        return true;
    }
}
