/*
 * Plain mutable holder for one finished-transfer row. Each private field has one getter and one
 * setter that read or assign it directly, with no checks or shared state, so callers fill it field
 * by field in any order.
 */
package dhq.common.data;

/**
 * One finished transfer as stored in DHQ_FinishedTransTasks (finishedTime in milliseconds).
 */
public class TransFinishedTaskData {
    /**
     * Until their setters run, the long fields read as 0 and the String fields as null.
     */
    private long id;
    private long fileID;
    private long customerID;
    private String filePath;
    private String destFolderPath;
    private String fileName;
    private long fileSize;
    private long finishedTime;

    public long getId() {
        return id;
    }

    /**
     * Any long is accepted, including 0 or negatives; uniqueness is not enforced here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDestFolderPath() {
        return destFolderPath;
    }

    public void setDestFolderPath(String destFolderPath) {
        this.destFolderPath = destFolderPath;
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

    public long getFinishedTime() {
        return finishedTime;
    }

    /**
     * Stored as given, with no check that the time is positive or already past.
     */
    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }
}
