/*
 * Public, logic-free record of one file entry: ids, customer, part and start sizes, a state
 * string, folder and file paths, type, size and times.
 */
package dhq.common.data;

import java.util.Date;

public class FileInfoRecord {
	public Long taskID;
    public Long DBID ;
	public Long customerID;
	public Long localCompared;
	public Long partSize; 
	public Long startSize; 
	public  String doState;
	public  String  syncLocalFolderPath;
	public   String  filePath;
	public   String  fileName;
	public int fileType; 
	public Long  fileSize;
	public  Date createTime;
	public   Date  fileModifyTime;
}
