package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** SendMSG zips <private>/logfile/ and <private>/crash/ into <private>/log.zip; a missing folder is skipped. */
    @Test
    public void compressToZipPacksTheLogFoldersForSending() throws Exception {
        File priv = tmp.getRoot();
        File log = new File(priv, "logfile/log");
        log.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log);
        out.write("line".getBytes());
        out.close();

        String p = priv.getAbsolutePath() + "/";
        assertTrue(FileUtil.compressToZip(new String[]{p + "logfile/", p + "crash/"}, p, "log.zip"));

        List<String> names = new ArrayList<>();
        ZipFile zip = new ZipFile(new File(priv, "log.zip"));
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
            names.add(e.nextElement().getName());
        zip.close();
        assertEquals(Arrays.asList("logfile/log"), names);
    }

    /** The saved-files tab lists the image_/video_ folders and iterates the result without a null check. */
    @Test
    public void getFileDirListsSavedFoldersAndIsNeverNull() {
        new File(tmp.getRoot(), "video_cam1").mkdirs();
        new File(tmp.getRoot(), "image_cam1").mkdirs();
        assertEquals(Arrays.asList("image_cam1", "video_cam1"), Utils.getFileDir(tmp.getRoot().getAbsolutePath() + "/"));
        assertTrue(Utils.getFileDir(tmp.getRoot().getAbsolutePath() + "/missing/").isEmpty());
    }
}
