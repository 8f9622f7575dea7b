/*
 * Keeps the newest maxFiles files in a folder by modification time, and marks any older file for
 * removal. Each call lists and sorts the folder again, so FilePrinter's deletes during one clean
 * pass are seen by the next call.
 */
package dhq.common.util.xlog.printer.file.clean;

import java.io.File;
import java.util.Arrays;

/**
 * 同一文件夹里只保留最新的若干个文件，其余的清除
 */
public class FileNumsCleanStrategy implements CleanStrategy {

    private final int maxFiles;

    public FileNumsCleanStrategy(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    @Override
    public boolean shouldClean(File file) {
        File folder = file.getParentFile();
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        // A folder at or under the limit loses nothing. Example: with maxFiles 3, three files all
        // stay.
        if (files == null || files.length <= maxFiles) {
            return false;
        }
        // Sorted newest first, so the first maxFiles entries are the ones kept.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Example: with maxFiles 3 and five files, the two oldest get true. Once deletes bring the
        // folder down to 3, later calls return false.
        for (int i = 0; i < maxFiles; i++) {
            if (files[i].getName().equals(file.getName())) {
                return false;
            }
        }
        return true;
    }
}
