/*
 * Backup strategy that returns false for every file, whatever its size or age.
 */
package dhq.common.util.xlog.printer.file.backup;

import java.io.File;

/**
 * 永不备份
 *
 */
public class NeverBackupStrategy implements BackupStrategy {

    @Override
    public boolean shouldBackup(File file) {
        return false;
    }
}
