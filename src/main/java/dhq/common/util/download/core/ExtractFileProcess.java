/*
 * Extracts a zip archive from the download target file while that file may still be growing. It
 * waits for the first 10 KB (or the full length), then streams entries one by one into the target
 * folder as .cache files. Each extracted file takes the entry's time as its modification time and
 * is reported to the manager as an ObjItem through sendOneDataToManager. When every entry
 * succeeded and no stop was requested, the folder is renamed with an "_ok" suffix. call maps the
 * outcome to stopped, success or unknown.
 */
package dhq.common.util.download.core;

import android.util.Log;

import dhq.common.data.ObjItem;
import dhq.common.util.StorageUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.download.data.DownloadFile;
import dhq.common.util.download.data.ResultType;
import dhq.common.util.download.iterface.ManageCallBack;
import dhq.common.util.download.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtractFileProcess implements Callable<ResultType> {

    final ManageCallBack manageCallBack;
    final String tagetFolder;
    final long fileLength;
    final String fileTargetPath;
    final String subCacheFolder;
    final boolean shouldExtract;

    long mStart;
    long mEnd = 0;
    /**
     * Cleared when an entry fails or the manager stops; call then returns unknown.
     */
    boolean ifProcessAll = true;

    public ExtractFileProcess(DownloadFile download, ManageCallBack manageCallBack) {

        tagetFolder = download.getmTargetFolder();
        fileTargetPath = download.getmTargetPath();
        subCacheFolder = download.getSubCacheFolder();
        mStart = download.getStartPos();
        fileLength = download.getFileSize();
        this.manageCallBack = manageCallBack;
        shouldExtract = download.isShouldExtract();
    }

    public ResultType call() throws Exception {
        ExtractZipFile(fileTargetPath, tagetFolder);
        if (manageCallBack.managerStopped()) {
            return ResultType.stopped;
        }

        if (ifProcessAll) {

            return ResultType.success;
        } else {
            return ResultType.unknown;
        }

    }

    private int ExtractZipFile(String fileName, String Extractpath) throws IOException {
        int succCount = 0;
        InputStream istreamForZip = null;
        File fileForZip = null;
        String _fileName;
        fileForZip = new File(fileName);
        StorageUtil.mkfile(fileForZip);
        istreamForZip = new FileInputStream(fileForZip);
        ZipInputStream duizhanginstream = new ZipInputStream(new BufferedInputStream(istreamForZip));

        // wait until enough of the zip file has been written
        while (fileForZip.length() < 1024 * 10 && (fileLength <= 0 || fileForZip.length() < fileLength)
                && manageCallBack.managerStopped() == false) {
            ThreadHelper.Sleep(50);
        }

        ZipEntry entryForZip;
        entryForZip = duizhanginstream.getNextEntry();

        File file2;

        while (entryForZip != null && manageCallBack.managerStopped() == false) {
            try {
                _fileName = entryForZip.getName();
                // The output name is folder + "/" + entry time in ms + "_" + entry name +
                // ".cache". Two entries with the same name but different times therefore get
                // different files.
                file2 = new File(Extractpath + "/" + entryForZip.getTime() + "_" + _fileName + ".cache");
                // An entry whose name would resolve outside the folder, such as "../x", is skipped
                // without extraction and without counting.
                if (!isInsideFolder(file2, Extractpath)) {
                    entryForZip = duizhanginstream.getNextEntry();
                    continue;
                }

                // A file of another size is deleted and rewritten. One of the same size is kept as
                // is but still counted and reported below. When the entry header carries no size,
                // getSize() returns -1, so an existing file is always rewritten.
                if (file2.exists() && file2.length() != entryForZip.getSize()) {
                    StorageUtil.deleteFile(file2, false);
                }

                if (!file2.exists()) {

                    byte tempBuffer[] = new byte[131072];
                    int count;
                    FileOutputStream fos = new FileOutputStream(file2);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 131072);

                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((count = duizhanginstream.read(tempBuffer, 0, 131072)) != -1) {
                        dest.write(tempBuffer, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the loop continues with the next entry.
                ifProcessAll = false;
                entryForZip = duizhanginstream.getNextEntry();
                continue;
            }

            if (manageCallBack.managerStopped()) {
                ifProcessAll = false;
                break;
            }
            succCount++;
            Date date = new Date(entryForZip.getTime());
            // getTime() is -1 when the entry has no time; the file then keeps its own modification
            // time.
            if (entryForZip.getTime() != -1) {
                Log.i("RequestStreaming", date.toString());
                file2.setLastModified(date.getTime());
            }
            ObjItem xunleiObjItem = Utils.getItemByFile(file2);
            xunleiObjItem.ModifyTime = date;
            xunleiObjItem.Permission = 0;
            manageCallBack.sendOneDataToManager(xunleiObjItem);
            entryForZip = duizhanginstream.getNextEntry();
        }

        if (manageCallBack.managerStopped()) {
            ifProcessAll = false;
        }

        if (ifProcessAll) {
            File file = new File(Extractpath);
            file.renameTo(new File(Extractpath + "_ok"));
        }

        // read through the remaining data of the zip file
        byte[] a = new byte[1024 * 10];
        while (istreamForZip.read(a) > 0) {
        }

        return succCount;
    }

    private static boolean isInsideFolder(File file, String folder) throws IOException {
        // Both paths are made canonical so ".." parts and links are resolved before comparing. The
        // trailing separator keeps "/data/out" from matching "/data/out2/a".
        String base = new File(folder + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
