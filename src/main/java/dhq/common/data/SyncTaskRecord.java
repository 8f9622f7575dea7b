/*
 * Plain record of one DHQ_SyncTasks row as read and written by SyncDBOperate, with DBID as the row
 * id used in its filters.
 */
package dhq.common.data;

import java.util.Date;

public class SyncTaskRecord {

	public long DBID;
	public long customerID;	
	public String localFolderName;
	public String localFolderPath;
	public String cloudFolderName;	
	public String cloudFolderPath;
	public String lastSyncTime;
	public String SyncMode;
	public String SyncingState;
	public Date cloudFolderModifyTime;
	
	public String SyncWifiOnlyState;
	
	public String editState = "indb";

}
