package dhq.common.util.download.data;

/**
 * This class represent a single file which needs to download from internet.
 * 此类表示需要从网络下载的单个文件。
 */
public class DownloadFile {

    private String sourcePath;
    private String mTargetPath;
    private String mTargetFolder;
    private String subCacheFolder;
    private String fileName;
    private long fileSize;
    /**
     * Used as the merge start offset; bytes before it are treated as already merged.
     */
    private long startPos;  //start position for resuming a broken download
    private String additionalStr;
    private boolean shouldExtract;//是否需要解压文件

    /**
     * To create a download link item for download service object.
     *
     * @param sourcePath    String: the source path
     * @param mTargetFolder String: the target folder
     * @param fileName      String: local file name
     * @param fileSize      long: the total size of downloaded file
     * @param startPos      long: the start position of the file
     * @param additionalStr String
     */
    public DownloadFile(String sourcePath, String mTargetFolder, String mTargetPath, String subCacheFolder,
            String fileName, long fileSize, long startPos, String additionalStr, boolean shouldExtract) {
        super();
        this.sourcePath = sourcePath;
        this.mTargetFolder = mTargetFolder;
        this.mTargetPath = mTargetPath;
        this.subCacheFolder = subCacheFolder;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.startPos = startPos;
        this.additionalStr = additionalStr;
        this.shouldExtract = shouldExtract;
    }

    /**
     * Same as the full constructor, but extraction is always off.
     */
    public DownloadFile(String sourcePath, String mTargetFolder, String mTargetPath, String subCacheFolder,
            String fileName, long fileSize, long startPos, String additionalStr) {
        super();
        this.sourcePath = sourcePath;
        this.mTargetFolder = mTargetFolder;
        this.mTargetPath = mTargetPath;
        this.subCacheFolder = subCacheFolder;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.startPos = startPos;
        this.additionalStr = additionalStr;
        this.shouldExtract = false;
    }

    public String getmTargetPath() {
        return mTargetPath;
    }

    public void setmTargetPath(String mTargetPath) {
        this.mTargetPath = mTargetPath;
    }

    public boolean isShouldExtract() {
        return shouldExtract;
    }

    public void setShouldExtract(boolean shouldExtract) {
        this.shouldExtract = shouldExtract;
    }

    public String getmTargetFolder() {
        return mTargetFolder;
    }

    public void setmTargetFolder(String mTargetFolder) {
        this.mTargetFolder = mTargetFolder;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public String getSubCacheFolder() {
        return subCacheFolder;
    }

    public void setSubCacheFolder(String subCacheFolder) {
        this.subCacheFolder = subCacheFolder;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAdditionalStr() {
        return additionalStr;
    }

    public void setAdditionalStr(String additionalStr) {
        this.additionalStr = additionalStr;
    }

}
