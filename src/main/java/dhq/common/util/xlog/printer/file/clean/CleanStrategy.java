package dhq.common.util.xlog.printer.file.clean;

import java.io.File;

/**
 * 定期的额清理策略
 *
 */
public interface CleanStrategy {

    /**
     * Determines whether a log file should be cleaned.
     *
     * @param file a log file
     * @return true to clean it, false otherwise.
     */
    boolean shouldClean(File file);
}
