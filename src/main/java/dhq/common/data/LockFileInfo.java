/*
 * Data holder describing a lock on a stored object: its identity and parent, owner, lock type,
 * scope and status, and begin, end and refresh times kept as strings.
 */
package dhq.common.data;

public class LockFileInfo {
    public long ObjID;
    public String ObjParentPath;
    public String ObjName;
    public String Owner;
    public long parentID;
    public long customID;
    public int fileType;
    public String LockedType;
    public String LockEndTime;
    public String LockBeginTime;
    public String RefreshTime;
    public String LockedScope;
    public String LockedByWho;
    public String OwnerName;
    public String LockedStatus;
}
