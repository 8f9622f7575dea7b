/*
 * Supplies one fixed log file name for every record, ignoring level and timestamp.
 */
package dhq.common.util.xlog.printer.file.naming;

/**
 *永恒不变的文件名字接受响应的信号的日志文件名
 *
 */
public class ChangelessFileNameGenerator implements FileNameGenerator {

    private final String fileName;

    /**
     * Constructor
     *
     * @param fileName The name of log file
     */
    public ChangelessFileNameGenerator(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        // The name is returned exactly as given to the constructor, even if it is null.
        return fileName ;
    }

    @Override
    public boolean isFileNameChangeable() {
        // false because the name is the same for every level and timestamp.
        return false;
    }
}
