package dhq.common.util.xlog.printer.file.clean;

import java.io.File;

/**
 * 最近x米修改过的文件清除策略
 *
 */
public class FileLastModifiedCleanStrategy implements CleanStrategy {

    private long maxTimeMillis;

    /**
     * Constructor
     *
     * @param maxTimeMillis time in millis. When a log file's modified time is earlier than (now - timeInmillis) period, it should be cleaned.
     */
    public FileLastModifiedCleanStrategy(long maxTimeMillis) {
        this.maxTimeMillis = maxTimeMillis;
    }

    @Override
    public boolean shouldClean(File file) {
        long currentTime = System.currentTimeMillis();
        long lastModified = file.lastModified();
        // The file must be strictly older than the limit. With a limit of 86400000 ms, a file
        // changed 90000000 ms ago is cleaned. A missing file has lastModified 0, so it counts as
        // very old.
        return currentTime - lastModified > maxTimeMillis;
    }
}
