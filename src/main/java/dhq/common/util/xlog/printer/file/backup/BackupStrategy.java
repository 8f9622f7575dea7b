/*
 * Decides, for each log file, whether it should be backed up.
 */
package dhq.common.util.xlog.printer.file.backup;

import java.io.File;

/**
 * 备份策略
 *
 */
public interface BackupStrategy {

    boolean shouldBackup(File file);
}
