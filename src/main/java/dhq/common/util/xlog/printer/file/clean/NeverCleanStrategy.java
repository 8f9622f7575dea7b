/*
 * Clean strategy that returns false for every file, whatever its age or state.
 */
package dhq.common.util.xlog.printer.file.clean;

import java.io.File;

/**
 * 永不清除
 *
 */
public class NeverCleanStrategy implements CleanStrategy {
    @Override
    public boolean shouldClean(File file) {
        return false;
    }
}
