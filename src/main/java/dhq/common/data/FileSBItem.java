/*
 * Public, behavior-free record of one file entry with its user, several paths, type, state string,
 * sizes and timestamps.
 */
package dhq.common.data;

public class FileSBItem {

public long  currentUserID;
public String FilePath; 
public String OriFilePath; 
public String DestFolderPath; 
public String TransferFilePath; 
public String FileType; 
public String state; 
public long FileSize;
public long transferredSize;
public long  modifyTime;
public long  temp1_tryLockTime;
public long  temp2_begin_Server_modify;
   
}
