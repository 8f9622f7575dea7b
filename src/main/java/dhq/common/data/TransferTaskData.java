/*
 * Holds one transfer task's paths, sizes, state and flags as a mutable bean that
 * TransferTaskDBOperate maps to and from table rows, with progress recomputed from the two sizes
 * on each read. Error text lives in meetError as segments joined by "<-:->", started by
 * taskMeetError and extended by taskMeetErrorWithAction.
 */
package dhq.common.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferTaskData {
    /**
     * Kinds accepted by taskMeetError; the chosen name becomes the first segment of meetError.
     */
    public enum TransferError {
        LockedByOther,
        ServerIsChanged
    }

    private String filePath;
    private String destFolderPath;

    private long customerID;
    private long taskID;

    private int transferDirection;
    private long fileSize;
    private long transferredSize;

    private int progress;
    private int state;
    private String rootFolder = "";
    private boolean shouldDeleteSource;
    /**
     * Public error text of the form "Name<-:->detail", optionally followed by "<-:->action".
     * TransferTaskDBOperate.update saves it in temp1.
     */
    public String meetError = "";

    public String getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(String rootFolder) {
        this.rootFolder = rootFolder;
    }

    public boolean isShouldDeleteSource() {
        return shouldDeleteSource;
    }

    public void setShouldDeleteSource(boolean shouldDeleteSource) {
        this.shouldDeleteSource = shouldDeleteSource;
    }

    // file path
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // destination folder path
    public String getDestFolderPath() {
        return destFolderPath;
    }

    public void setDestFolderPath(String destFolderPath) {
        this.destFolderPath = destFolderPath;
    }

    // the transfer direction
    public int getTransferDirection() {
        return transferDirection;
    }

    public void setTransferDirection(int transferDirection) {
        this.transferDirection = transferDirection;
    }

    // the size of file
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    // transferred size
    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    // transfer progress
    public int getProgress() {
        // Recomputes and stores progress on every call, overriding setProgress: 250 of 1000 bytes
        // gives 25. A fileSize of 0 gives Integer.MAX_VALUE for a positive transferred size,
        // because the double is infinite, and 0 when both sizes are 0, because NaN casts to 0. A
        // negative fileSize gives a negative percentage.
        progress = (int) (this.transferredSize * 1.0 / this.fileSize * 100);
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    // transfer state
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // the customer id the task belonged to
    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    // the task id
    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    /**
     * Builds meetError from the error name, the separator and errContent, for example
     * "LockedByOther<-:->busy"; a null te leaves meetError unchanged.
     */
    public void taskMeetError(TransferError te, String errContent) {
        if (te == TransferError.LockedByOther) {
            meetError = TransferError.LockedByOther.name() + "<-:->" + errContent;
        } else if (te == TransferError.ServerIsChanged) {
            meetError = TransferError.ServerIsChanged.name() + "<-:->" + errContent;
        }
    }

    public void taskMeetErrorWithAction(String action) {
        // Resets state to 0, then keeps at most one action segment. For example,
        // "LockedByOther<-:->busy" plus "retry" becomes "LockedByOther<-:->busy<-:->retry"; a
        // later call with "skip" finds two separators, drops "<-:->retry" first, and gives
        // "LockedByOther<-:->busy<-:->skip".
        state = 0;
        if (countSubstringOccurrencesRegex(meetError, "<-:->") > 1) {
            meetError = meetError.substring(0, meetError.lastIndexOf("<-:->"));
        }

        meetError = meetError + "<-:->" + action;
    }

    /**
     * Counts non-overlapping literal occurrences, quoting substring so regex characters in it have
     * no special meaning. Returns 0 for null input or for a null or empty substring.
     */
    public static int countSubstringOccurrencesRegex(String input, String substring) {
        int count = 0;

        // Check if inputs are valid
        if (input == null || substring == null || substring.isEmpty()) {
            return count;
        }

        // Create a pattern from the substring, quoting it to treat it as a literal
        Pattern pattern = Pattern.compile(Pattern.quote(substring));
        Matcher matcher = pattern.matcher(input);

        // Find all occurrences
        while (matcher.find()) {
            count++;
        }

        return count;
    }
}
