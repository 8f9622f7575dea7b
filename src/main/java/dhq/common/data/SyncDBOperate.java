/*
 * Stores sync state in two SQLite tables: DHQ_SyncTasks holds one row per local/cloud folder
 * pairing, and DHQ_SyncedFiles holds one row per item seen in a task, tied to it by taskID and
 * carrying a doState string. Both database handles are static, so every instance shares the
 * connections opened by the first constructor. Each instance captures the current customer ID once
 * and adds it to every query, update and delete filter. A sync pass runs through doState:
 * InitilizeSyncTask resets a task's rows to 'default', the tag methods move rows between states in
 * a set order, and the query methods hand back the rows in a given state as cursors.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;

public class SyncDBOperate 
{
    /**
     * Task table: lastSyncTime is kept as text, while cloudFolderModifyTime is a number produced
     * by DatabaseHelper.TimeToLong.
     */
    private static final String DATABASE_SYNCTASK = "create table if not exists DHQ_SyncTasks (id INTEGER PRIMARY KEY AUTOINCREMENT, customerID NUMERIC, localFolderName nvarchar(128), localFolderPath TEXT, cloudFolderName nvarchar(128), cloudFolderPath TEXT, lastSyncTime nvarchar(128), SyncMode nvarchar(50), SyncingState nvarchar(50),cloudFolderModifyTime NUMERIC)";
    private static final String SYNCTASK_TABLE = "DHQ_SyncTasks";    
    /**
     * File table: doState is the per-row state string that the tag methods switch between, and
     * modifyTime/createTime hold numbers from DatabaseHelper.TimeToLong.
     */
    private static final String DATABASE_SYNCTASK_FILES = "create table if not exists DHQ_SyncedFiles (id INTEGER PRIMARY KEY AUTOINCREMENT, customerID NUMERIC, taskID NUMERIC, path TEXT, type INTEGER, size NUMERIC, modifyTime NUMERIC, createTime NUMERIC, doState nvarchar(50),localCompared NUMERIC)";
    private static final String SYNCTASK_FILES_TABLE = "DHQ_SyncedFiles";
    /**
     * Index on path, which serves GetSyncedItemByPath and the path filters of the batch tag
     * methods.
     */
    private static final String SYNCTASK_FILES_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON DHQ_SyncedFiles(path);";
    
	Context context;
	
	/**
	 * Static, so every instance shares these handles and they are opened only once per process.
	 */
	static SQLiteDatabase dbSyncTaskHandler;
	static SQLiteDatabase dbSyncFilesHandler;
    static DatabaseHelper dbSyncFileshelper;    
    static DatabaseHelper dbSyncTaskhelper;    
    
    /**
     * Read once in the constructor; an existing instance keeps filtering by this ID even if the
     * signed-in customer changes, so build a new instance after switching users.
     */
    long CurrentUserID;
    
    public SyncDBOperate(Context context)
	{
        String[] idx_string = {SYNCTASK_FILES_INDEX1};
        
		this.context=context;
		// Guarded by the static handle, so each helper and its database are created only by the
		// first construction and later instances reuse them.
		if (dbSyncFilesHandler == null)
		{
		    dbSyncFileshelper = new DatabaseHelper(context, SYNCTASK_FILES_TABLE,
		        DATABASE_SYNCTASK_FILES, idx_string, 1) ;
		    dbSyncFilesHandler = dbSyncFileshelper.getReadableDatabase();
		}

		if (dbSyncTaskHandler == null)
		{
	    	String[] idx_string1 = {};
	    	
		    dbSyncTaskhelper = new DatabaseHelper(context, SYNCTASK_TABLE,
		        DATABASE_SYNCTASK, idx_string1, 1) ;
		    dbSyncTaskHandler = dbSyncTaskhelper.getReadableDatabase();
		}
		
		CurrentUserID = ApplicationBase.getInstance().GetCustomID();
	}

	public void close()
	{
	}
	
	private void checkDBIfOpened()
	{
	}
	
    /**
     * Returns an unpositioned cursor over all of the current customer's task rows, which the
     * caller must close. The column order here is the one CursorToSyncTaskRecord reads by index.
     */
    public Cursor loadAllSyncTaskRecord()
    {
        checkDBIfOpened();
            
        return dbSyncTaskHandler.query(SYNCTASK_TABLE, new String[] {
                "id","customerID", "localFolderName", "localFolderPath","cloudFolderName","cloudFolderPath",
                "lastSyncTime", "SyncMode", "SyncingState","cloudFolderModifyTime"}, "CustomerID=" + CurrentUserID,
                null, null, null, null);
    }
    
    /**
     * Inserts one file row and returns its row id, or -1 if the insert fails. The customer comes
     * from the record rather than CurrentUserID, so the row is visible to this class's queries
     * only when the two match.
     */
    public long add(FileInfoRecord r)
    {
        checkDBIfOpened();
        
        ContentValues values = new ContentValues();
        values.put("taskID", r.taskID);
        values.put("path", r.filePath);
        values.put("type", r.fileType);
        values.put("size", r.fileSize);
        values.put("modifyTime", DatabaseHelper.TimeToLong(r.fileModifyTime));
        values.put("createTime", DatabaseHelper.TimeToLong(r.createTime));
        values.put("doState", r.doState);
        values.put("localCompared", r.localCompared);
        values.put("customerID", r.customerID);    
        
        return dbSyncFilesHandler.insert(SYNCTASK_FILES_TABLE, null, values); 
    }
    
    /**
     * Writes only the eight listed columns; cloudFolderModifyTime is first written by
     * update(SyncTaskRecord, String).
     */
    public long add(SyncTaskRecord r, String ext)
    {
        checkDBIfOpened();        
        
        ContentValues values = new ContentValues();
        values.put("customerID", r.customerID);
        values.put("localFolderName", r.localFolderName);
        values.put("localFolderPath", r.localFolderPath);
        values.put("cloudFolderName", r.cloudFolderName);
        values.put("cloudFolderPath", r.cloudFolderPath);
        values.put("lastSyncTime", r.lastSyncTime);
        values.put("SyncMode", r.SyncMode);
        values.put("SyncingState", r.SyncingState); 
        
        return dbSyncTaskHandler.insert(SYNCTASK_TABLE, null, values); 
    } 
    
    /**
     * Returns the first row with this exact path in the task, or null when nothing matches or
     * reading the row throws. The finally block closes the cursor on every path, including the
     * early null return.
     */
    public FileInfoRecord GetSyncedItemByPath(String path, long taskID)
    {
        checkDBIfOpened();        
        
        FileInfoRecord ret = null;
        
        Cursor cu = dbSyncFilesHandler.query(SYNCTASK_FILES_TABLE, new String[] {
                "id","taskID","path", "type", "size", "modifyTime", "doState","customerID",
        		"createTime","localCompared"}, " path='" + DatabaseHelper.ToSecureString(path) + 
        		"' and CustomerID=" + CurrentUserID + " and TaskID=" + taskID , null, null, null,null); 
        
        try
        {
            if (cu.getCount() < 1)
                return null;
            else            
            {
                cu.moveToFirst();
                ret =  CursorToRecord(cu);
            }
            return ret;
        }
        catch (Exception e)
        {

            e.printStackTrace();
            return null;
        }
        finally
        {
            cu.close();
        }
    }

    /**
     * Puts every file row of the task back to 'default', the state the tag methods select from. It
     * returns true when at least one row changed, so false also means the task has no rows.
     */
    public boolean InitilizeSyncTask(long taskID)
    {
        checkDBIfOpened();        
        
        ContentValues args = new ContentValues();
        args.put("doState","default");        
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE, args," TaskID = " + taskID + " and CustomerID=" + CurrentUserID, null) > 0;
    }    
    
    /**
     * Only rows still in 'default' become 'deletelocal'. Rows already moved by
     * TagToKeepatServerBatch or TagToCancelatServerBatch are left alone, so those batch calls must
     * run first to have any effect.
     */
    public boolean TagToDeleteLocalFiles(long taskID)
    {
        checkDBIfOpened();        
        
        ContentValues args = new ContentValues();
        args.put("doState","deletelocal");
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE, args," TaskID = " + taskID + " and CustomerID=" + CurrentUserID + " and doState = 'default' ", null) > 0;
    }
    
    /**
     * Acts only on rows already tagged 'keepatserver', so it depends on TagToKeepatServerBatch
     * having run. Among those rows, any with a nonzero localCompared keep 'keepatserver'.
     */
    public boolean TagToDeleteServerFiles(long taskID)
    {
        checkDBIfOpened();        
        
        ContentValues args = new ContentValues();
        args.put("doState","deletecloud");       
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE, args," TaskID = " + taskID + " and CustomerID=" + CurrentUserID + " and doState = 'keepatserver'  and localCompared = 0", null) > 0;
    }    
    
    /**
     * Tags 'default' rows at the path or below it. The LIKE pattern is the path followed by a
     * backslash and %, so for path A\B the rows A\B and A\B\c.txt match, but A\BC does not.
     */
    public boolean TagToKeepatServerBatch(long taskID, String path)
    {
        checkDBIfOpened();        
        
        ContentValues args = new ContentValues();
        args.put("doState","keepatserver");
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE,args," TaskID = " + taskID + " and CustomerID=" 
            + CurrentUserID + " and doState = 'default' " + " and ( path like '" + DatabaseHelper.ToSecureString(path)+ "\\%' or path = '"
        	+DatabaseHelper.ToSecureString(path)+ "' )", null) > 0;
    }

    /**
     * Selects the same rows as TagToKeepatServerBatch but sets 'CancelatServer'. Because both take
     * only 'default' rows, whichever of the two runs first on a path decides that path's state.
     */
    public boolean TagToCancelatServerBatch(long taskID, String path)
    {
        checkDBIfOpened();        
        
        ContentValues args = new ContentValues();
        args.put("doState","CancelatServer");
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE,args," TaskID = " + taskID + " and CustomerID=" 
            + CurrentUserID + " and doState = 'default' " + " and ( path like '" + DatabaseHelper.ToSecureString(path)+ "\\%' or path = '"
        	+DatabaseHelper.ToSecureString(path)+ "' )", null) > 0;
    }
    
    /**
     * Returns the task's rows other than 'keepatlocal', sorted by type ascending, or null when
     * none match. A non-null cursor already sits on its first row, so read the current row before
     * calling moveToNext; the caller closes it.
     */
    public Cursor  GetItemstoSyncByTaskID(long taskID)
    {
        checkDBIfOpened();        
            
        Cursor cu =  dbSyncFilesHandler.query(SYNCTASK_FILES_TABLE, 
        	new String[] {
                "id","taskID","path", "type", "size", "modifyTime", "doState","customerID","createTime","localCompared"}, 
                " CustomerID=" + CurrentUserID + " and TaskID=" + taskID + " and doState<>'keepatlocal'", 
                null, null, null,   " type asc"); 
        
        if (cu.getCount()  < 1)
        {
            cu.close();
            return null;
        }
        else
        {
            cu.moveToFirst();
            return cu;
        }         
		
    }  
    
    /**
     * Uses the same contract as GetItemstoSyncByTaskID but returns every row that has left
     * 'default'.
     */
    public Cursor  GetNoDefaultItemByTaskID(long taskID)
    {
        checkDBIfOpened();        
            
        Cursor cu =  dbSyncFilesHandler.query(SYNCTASK_FILES_TABLE, new String[] {
                "id","taskID","path", "type", "size", "modifyTime", "doState","customerID","createTime","localCompared"}, 
                " CustomerID=" + CurrentUserID + " and TaskID=" + taskID + " and doState<>'default'", 
                null, null, null,   " type asc"); 
        
        if (cu.getCount()  < 1)
        {
            cu.close();
            return null;
        }
        else
        {
            cu.moveToFirst();
            return cu;
        }         
		
    }    
    
    /**
     * Sums size over rows with type 1 whose doState is 'upload' or 'download'. For example, two
     * such rows of 100 and 250 give 350; rows in any other state are not counted.
     */
    public long  CalculateTotalSize(long taskID)
    {
        checkDBIfOpened();        
            
        Cursor cu =  dbSyncFilesHandler.query(SYNCTASK_FILES_TABLE, new String[] {
                "sum(size)"}, " TaskID = " + taskID + " and CustomerID=" + CurrentUserID + " and Type = 1 and (doState = 'upload' or  doState = 'download')", 
                null, null, null,   null);
        
        if (cu.getCount()  < 1)
        {
            cu.close();
            return 0;
        }
        else
        {
            cu.moveToFirst();
            long total = cu.getLong(0);
            cu.close();
            return total;
        }         
		
    }      
    
    /**
     * Returns the task's 'keepatserver' rows in storage order, since there is no ORDER BY. The
     * cursor is positioned on the first row, or null is returned when there are none.
     */
    public Cursor  GetItemstoSyncByTaskIDWhenKeepatserver(long taskID)
    {
        checkDBIfOpened();        
            
        Cursor cu = dbSyncFilesHandler.query(SYNCTASK_FILES_TABLE, new String[] {
                "id","taskID","path", "type", "size", "modifyTime", "doState","customerID","createTime","localCompared"}, 
                " CustomerID=" + CurrentUserID + " and TaskID=" + taskID + " and doState='keepatserver'" , 
                null, null, null,   null); 
        
        if (cu.getCount()  < 1)
        {
            cu.close();
            return null;
        }
        else
        {
            cu.moveToFirst();
            return cu;
        }         
		
    }     
		
	public boolean delete(long id)
	{
	    checkDBIfOpened();
			
		// Because of the customer filter, an id that belongs to another customer is left in place
		// and false is returned.
		return dbSyncFilesHandler.delete(SYNCTASK_FILES_TABLE, "id=" + id + " and CustomerID=" + CurrentUserID, null) > 0;
	}   	
	
	/**
	 * Removes only the task row; its DHQ_SyncedFiles rows remain until deleteFilesByTaskID is
	 * called with the same id.
	 */
	public boolean delete(SyncTaskRecord t, String ext)
	{
        checkDBIfOpened();
            
        return dbSyncTaskHandler.delete(SYNCTASK_TABLE, "id=" + t.DBID + " and CustomerID=" + CurrentUserID, null) > 0;
	}
	
	public boolean deleteFilesByTaskID(long taskID)
	{
        checkDBIfOpened();
            
        return dbSyncFilesHandler.delete(SYNCTASK_FILES_TABLE, " taskID=" + taskID + " and CustomerID=" + CurrentUserID, null) > 0;        
	}	
	
	public boolean delete(FileInfoRecord t)
	{
        checkDBIfOpened();
            
        return dbSyncFilesHandler.delete(SYNCTASK_FILES_TABLE, "id=" + t.DBID + " and CustomerID=" + CurrentUserID, null) > 0;
	}
	
	/**
	 * Rewrites the content columns but never taskID or customerID. Because the filter also
	 * requires TaskID, a record whose taskID differs from the stored one updates nothing and
	 * returns false.
	 */
	public boolean update(FileInfoRecord r)
	{
	    checkDBIfOpened();
		
        ContentValues values = new ContentValues();
        values.put("path", r.filePath);
        values.put("type", r.fileType);
        values.put("size", r.fileSize);
        values.put("modifyTime", DatabaseHelper.TimeToLong(r.fileModifyTime));
        values.put("createTime", DatabaseHelper.TimeToLong(r.createTime));
        values.put("doState", r.doState);
        values.put("localCompared", r.localCompared);   
        
        return dbSyncFilesHandler.update(SYNCTASK_FILES_TABLE, values, "id=" + r.DBID +" and TaskID= " + r.taskID +" and CustomerID=" + CurrentUserID, null) > 0;        
	}

	/**
	 * Also writes customerID. The filter checks only the old value, so a new customerID other than
	 * CurrentUserID removes the row from this instance's later queries.
	 */
	public boolean update(SyncTaskRecord t, String ext)
	{
        checkDBIfOpened();
            
        ContentValues values = new ContentValues();
        values.put("customerID", t.customerID);
        values.put("localFolderName", t.localFolderName);
        values.put("localFolderPath", t.localFolderPath);
        values.put("cloudFolderName", t.cloudFolderName);
        values.put("cloudFolderPath", t.cloudFolderPath);
        values.put("lastSyncTime", t.lastSyncTime);
        values.put("SyncMode", t.SyncMode);
        values.put("SyncingState", t.SyncingState);
        values.put("cloudFolderModifyTime", DatabaseHelper.TimeToLong(t.cloudFolderModifyTime));
        
        return dbSyncTaskHandler.update(SYNCTASK_TABLE, values, "id=" + t.DBID + " and CustomerID=" + CurrentUserID, null) > 0;        
	}
	
	/**
	 * Reads the cursor's current row by column name, so any projection that holds these ten
	 * columns works; the caller positions the cursor. Returns null for a null or closed cursor.
	 */
	public  FileInfoRecord CursorToRecord(Cursor cu)
	{
		if (cu ==null || cu.isClosed()) return null;
		 
		FileInfoRecord r= new FileInfoRecord();

		r.DBID = cu.getLong(cu.getColumnIndex("id"));
		r.taskID = cu.getLong(cu.getColumnIndex("taskID"));
		r.filePath = cu.getString(cu.getColumnIndex("path"));
		r.fileType = cu.getInt(cu.getColumnIndex("type"));
		r.fileSize = cu.getLong(cu.getColumnIndex("size")); 
		r.fileModifyTime = DatabaseHelper.LongTotime(cu.getLong(cu.getColumnIndex("modifyTime")));
		r.createTime = DatabaseHelper.LongTotime(cu.getLong(cu.getColumnIndex("createTime")));
		r.doState = cu.getString(cu.getColumnIndex("doState"));
		r.localCompared = cu.getLong(cu.getColumnIndex("localCompared"));
        r.customerID = cu.getLong(cu.getColumnIndex("customerID"));
		
		return r;
	} 	
	
	/**
	 * Reads by column position, so it relies on the projection order used in loadAllSyncTaskRecord
	 * and getTaskRecordByDBID, and reordering those arrays shifts every field.
	 */
	public  SyncTaskRecord CursorToSyncTaskRecord(Cursor cu)
	{		
		if (cu ==null || cu.isClosed()) return null;
		
		SyncTaskRecord r= new SyncTaskRecord();
		
		r.DBID = cu.getLong(0);
		r.customerID = cu.getLong(1);
		r.localFolderName = cu.getString(2);
		r.localFolderPath = cu.getString(3);
		r.cloudFolderName = cu.getString(4);
		r.cloudFolderPath = cu.getString(5);
		r.lastSyncTime = cu.getString(6);
		r.SyncMode = cu.getString(7);
		r.SyncingState = cu.getString(8);
		r.SyncWifiOnlyState = cu.getString(9);
		r.cloudFolderModifyTime = DatabaseHelper.LongTotime(cu.getLong(9)); 
		
		return r;
	}
	
	/**
	 * Counts the current customer's task rows by running the full task query and taking getCount.
	 */
	public long getCount()
	{
	    checkDBIfOpened();
	    
	    Cursor cu = dbSyncTaskHandler.query(SYNCTASK_TABLE, new String[] {
                "id","customerID", "localFolderName", "localFolderPath","cloudFolderName","cloudFolderPath",
                "lastSyncTime", "SyncMode", "SyncingState","cloudFolderModifyTime"}, "CustomerID="+ CurrentUserID,
                null, null, null, null);
	    
        if (cu == null || cu.getCount() < 1) 
        { 
            cu.close();
            return 0;
        }
        else
        {        
            int count = cu.getCount();
            cu.close();
            return count;
            
        }
	}	
	
	/**
	 * Returns one task by row id, limited to the current customer, or null if it is absent; the
	 * cursor is closed before the record is returned.
	 */
	public SyncTaskRecord getTaskRecordByDBID(long id)
	{
        checkDBIfOpened();
            
	    Cursor cu = dbSyncTaskHandler.query(SYNCTASK_TABLE, new String[] {
	            "id","customerID", "localFolderName", "localFolderPath","cloudFolderName","cloudFolderPath",
	            "lastSyncTime", "SyncMode", "SyncingState","cloudFolderModifyTime"}, "id=" + id + " and CustomerID=" + CurrentUserID,
	            null, null, null, null);
	    
	    if (cu == null || cu.getCount() < 1) 
	    { 
	        cu.close();
	        return null;
	    }
	    
	    cu.moveToFirst();
	    
	    SyncTaskRecord record = CursorToSyncTaskRecord(cu);
	    cu.close();
	    return record;
	}
}
