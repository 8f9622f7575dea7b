package dhq.common.util.xlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dhq.common.util.xlog.flattener.ClassicFlattener;
import dhq.common.util.xlog.interceptor.BlacklistTagsFilterInterceptor;
import dhq.common.util.xlog.printer.AndroidPrinter;
import dhq.common.util.xlog.printer.Printer;
import dhq.common.util.xlog.printer.file.FilePrinter;
import dhq.common.util.xlog.printer.file.backup.FileSizeBackupStrategy;
import dhq.common.util.xlog.printer.file.clean.FileNumsCleanStrategy;
import dhq.common.util.xlog.printer.file.naming.ChangelessFileNameGenerator;

@RunWith(RobolectricTestRunner.class)
public class XLogFileTest {

    /** Set up as ApplicationBase.initXLog does; SendMSG zips <private path>/logfile/. */
    @Test
    public void fileLogLandsInTheFolderSendMsgZips() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logfile");
        XLog.init(new LogConfiguration.Builder().logLevel(Integer.MIN_VALUE).tag("X-LOG")
                        .addInterceptor(new BlacklistTagsFilterInterceptor("blacklist1", "blacklist2", "blacklist3")).build(),
                new Printer[]{new AndroidPrinter(), new FilePrinter.Builder(folder.getPath())
                        .fileNameGenerator(new ChangelessFileNameGenerator("log"))
                        .backupStrategy(new FileSizeBackupStrategy(1048576L))
                        .cleanStrategy(new FileNumsCleanStrategy(5))
                        .flattener(new ClassicFlattener())
                        .build()});

        XLog.logINFOToConsole("Console", "only-to-logcat");
        XLog.logINFOToFile("blacklist1", "dropped-line");
        XLog.logINFOToFile("APIUtil", null);
        XLog.logINFOToFile("APIUtil", "upload done");

        File log = new File(folder, "log");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("upload done"); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/APIUtil: null\\n"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/APIUtil: upload done\\n"));
        assertFalse(text.contains("only-to-logcat"));
    }
}
