/*
 * Plain record of one backup event: its times, item counts, byte totals and progress.
 */
package dhq.common.data;

import java.util.Date;

public class BackupEventInfo {

	/**
	 * Boxed, so an event that was not found keeps a null ID.
	 */
	public Long eventID;
	public Long customerID;
	public int eventType;
	public Date startTime;
	public Date endTime;
	public int allNum;
	public int finishedNum;
	public int videoFinishedNum;
	public int audioFinishedNum;
	public long allSize;
	public long currentPartlySize;
	public long finishedSize;
	public long other;

	public String tempStr;
}
