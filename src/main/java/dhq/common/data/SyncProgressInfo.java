/*
 * Plain holder for one sync task's progress figures and a description.
 */
package dhq.common.data;

public class SyncProgressInfo {
    public long taskID;    
    public int progress;
    public long totalSize;
    public long doneSize;
    public String descr;
}
