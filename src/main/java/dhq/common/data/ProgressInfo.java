/*
 * Carries a task's progress: overall size and item counts, speed, time left and the state of the
 * one file in progress. Fields are public and set directly; eventID starts at -1.
 */
package dhq.common.data;

public class ProgressInfo {
	public int status;
	public String desc;
	public int progress;
	public double progress2;
	
	public long totalSize;
	public long doneSize;
	public long totalNum = 0;
	public long doneNum = 0;
	public long speed = 0;
	
	public long outSizeOnce = 0;
	
	public long timeLeft;
	public long taskID;
	
	public String oneFileName = "";
	public long oneFileSize;
	public long oneFileFinished;
	public String oneFileTimeLeft;
	
	public long eventID = -1;
}
