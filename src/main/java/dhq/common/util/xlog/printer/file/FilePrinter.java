/*
 * Writes log lines to files without blocking callers. println formats the line and picks the file
 * name on the caller's thread, queues both, and starts one daemon worker the first time. The
 * worker opens or switches files when the name changes, renames the file to a backup when the
 * backup strategy asks, and runs the clean strategy over the folder each time a file is opened.
 * The queue is shared between threads, while currentName, currentFile and writer are touched only
 * by the worker.
 */
package dhq.common.util.xlog.printer.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import dhq.common.util.xlog.Terminal;
import dhq.common.util.xlog.flattener.DefaultFlattener;
import dhq.common.util.xlog.flattener.Flattener;
import dhq.common.util.xlog.printer.Printer;
import dhq.common.util.xlog.printer.file.backup.BackupStrategy;
import dhq.common.util.xlog.printer.file.backup.NeverBackupStrategy;
import dhq.common.util.xlog.printer.file.clean.CleanStrategy;
import dhq.common.util.xlog.printer.file.clean.NeverCleanStrategy;
import dhq.common.util.xlog.printer.file.naming.ChangelessFileNameGenerator;
import dhq.common.util.xlog.printer.file.naming.FileNameGenerator;

/**
 * 文件打印机：日志在后台线程追加到 folderPath 下的文件。
 * 文件需要备份时改名为 “名字_时间.bak”，再按清理策略删除文件夹里多余的文件。
 */
public class FilePrinter implements Printer {

    private final String folderPath;
    private final FileNameGenerator fileNameGenerator;
    private final BackupStrategy backupStrategy;
    private final CleanStrategy cleanStrategy;
    private final Flattener flattener;

    /**
     * An unbounded queue of {file name, line} pairs, so offer never blocks or fails for lack of
     * room.
     */
    private final BlockingQueue<String[]> queue = new LinkedBlockingQueue<>();
    /**
     * Guarded by this. It is created lazily by the first println.
     */
    private Thread worker;

    /* 以下只在后台线程中使用 */
    private String currentName;
    private File currentFile;
    private BufferedWriter writer;

    private FilePrinter(Builder builder) {
        folderPath = builder.folderPath;
        fileNameGenerator = builder.fileNameGenerator;
        backupStrategy = builder.backupStrategy;
        cleanStrategy = builder.cleanStrategy;
        flattener = builder.flattener;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        // 在调用者线程里平坦化，时间是调用的时间
        String line = flattener.flatten(logLevel, tag, msg).toString();
        // The name is chosen per line from its level and the call time, so a generator that varies
        // with either can route lines to different files.
        String name = fileNameGenerator.generateFileName(logLevel, System.currentTimeMillis());
        queue.offer(new String[]{name, line});
        // The lock makes sure two threads printing for the first time start only one worker.
        synchronized (this) {
            if (worker == null) {
                worker = new Thread(this::writeLoop, "xlog-file-printer");
                // As a daemon, the worker does not keep the process alive.
                worker.setDaemon(true);
                worker.start();
            }
        }
    }

    @Override
    public void DirectionalPrintln(int logLevel, String tag, String msg, Terminal f) {
        if (f == Terminal.File) {
            println(logLevel, tag, msg);
        }
    }

    private void writeLoop() {
        while (true) {
            try {
                String[] item = queue.take();
                write(item[0], item[1]);
                // Flushing only when the queue has drained means a burst pays for one flush. For
                // example, 50 queued lines are flushed once, after the 50th.
                if (queue.isEmpty() && writer != null) {
                    writer.flush();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the worker. The writer is left as it was, and worker stays
                // non-null, so no new worker is started.
                return;
            } catch (IOException e) {
                // The failing line is dropped. Closing sets writer to null, so the next line
                // reopens the file.
                closeWriter();
            }
        }
    }

    private void write(String name, String line) throws IOException {
        // Reopens when nothing is open, for example after an error, or when the generator gave a
        // new name.
        if (writer == null || !name.equals(currentName)) {
            closeWriter();
            open(name);
        }
        // Checked before every line. File length counts only bytes already written out, not lines
        // still buffered in the writer.
        if (backupStrategy.shouldBackup(currentFile)) {
            // Closing first pushes the buffered lines into the file before it is renamed, so they
            // end up in the backup.
            closeWriter();
            // The backup keeps the original name plus the current milliseconds, for example
            // "log_<millis>.bak", in the same folder.
            File backup = new File(folderPath, name + "_" + System.currentTimeMillis() + ".bak");
            currentFile.renameTo(backup);
            // Reopening writes to a fresh file under the original name. It also runs clean, so the
            // new backup counts toward the clean strategy.
            open(name);
        }
        writer.write(line);
        writer.newLine();
    }

    private void open(String name) throws IOException {
        File folder = new File(folderPath);
        // Creates the folder if it is missing, each time a file is opened.
        folder.mkdirs();
        currentName = name;
        currentFile = new File(folder, name);
        // Append mode continues an existing file of the same name instead of overwriting it.
        writer = new BufferedWriter(new FileWriter(currentFile, true));
        clean();
    }

    /**
     * 按清理策略删除文件夹里的旧文件（正在写的文件除外）
     */
    private void clean() {
        File[] files = new File(folderPath).listFiles(File::isFile);
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The file being written is never deleted, whatever the strategy says.
            if (!file.getName().equals(currentName) && cleanStrategy.shouldClean(file)) {
                file.delete();
            }
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            // null marks the writer as closed; write and writeLoop rely on this.
            writer = null;
        }
    }

    public static class Builder {

        private final String folderPath;
        private FileNameGenerator fileNameGenerator;
        private BackupStrategy backupStrategy;
        private CleanStrategy cleanStrategy;
        private Flattener flattener;

        /**
         * @param folderPath 日志文件所在的文件夹
         */
        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder backupStrategy(BackupStrategy backupStrategy) {
            this.backupStrategy = backupStrategy;
            return this;
        }

        public Builder cleanStrategy(CleanStrategy cleanStrategy) {
            this.cleanStrategy = cleanStrategy;
            return this;
        }

        public Builder flattener(Flattener flattener) {
            this.flattener = flattener;
            return this;
        }

        /**
         * Unset parts default to a fixed file name "log", no backups, no cleaning and
         * DefaultFlattener.
         */
        public FilePrinter build() {
            if (fileNameGenerator == null) {
                fileNameGenerator = new ChangelessFileNameGenerator("log");
            }
            if (backupStrategy == null) {
                backupStrategy = new NeverBackupStrategy();
            }
            if (cleanStrategy == null) {
                cleanStrategy = new NeverCleanStrategy();
            }
            if (flattener == null) {
                flattener = new DefaultFlattener();
            }
            return new FilePrinter(this);
        }
    }
}
