/*
 * Asks for a backup once the file is strictly larger than maxSize. For example, with 1024, a
 * length of 1024 keeps the file and 1025 backs it up.
 */
package dhq.common.util.xlog.printer.file.backup;

import java.io.File;

/**
 * 文件超过指定大小时备份
 */
public class FileSizeBackupStrategy implements BackupStrategy {

    private final long maxSize;

    public FileSizeBackupStrategy(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean shouldBackup(File file) {
        return file.length() > maxSize;
    }
}
