/*
 * Caches file lock records per customer in the Locked_Files table of the shared DHQ_FileFolders
 * SQLite database. All instances share one static helper and connection. The constructor opens
 * them, and checkDBIfOpened reopens them before each insert, delete or query. Rows come either
 * from a prepared LockFileInfo or from an ObjItem turned into a write lock for the current user.
 * They are read back per parent folder into a map keyed by parent path plus name. InsertItemByObj
 * stores parent paths ending in a backslash, and the delete and lookup methods append one when it
 * is missing so they match those rows.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;

import java.util.Date;
import java.util.HashMap;

public class LockedFilesDBCache implements IDBOperation
{
	/**
	 * Static, so every instance shares one helper and one connection; Close here leaves them open.
	 */
	private static DatabaseHelper DBHelper = null;
	private static SQLiteDatabase db = null;
	private static final String DATABASE_NAME = "DHQ_FileFolders";
	/**
	 * Set once SetItem has read the cursor column positions held in the int fields below, which it
	 * then reuses for every later row this instance reads.
	 */
	boolean initialized = false;
	private int iCurrentUserID = 0;
	private int iParentID = 0;
	private int  iObjID = 0;
	private int iObjName = 0;
	private int iObjPath = 0;
	private int iLockBeginTime = 0;
	private int iLockedStatus = 0;
	private int iRefreshTime = 0;
	private int iOwner = 0;
	private int iOwnerName = 0;
	private int iLockedBy = 0;
	private int iLockEndTime = 0;
	private int iLockedType = 0;
	private int iLockedScope = 0;
	private final Context context;
	private final long currentUserID;
	private static final String TABLE_NAME = "Locked_Files";
	/**
	 * Times are kept as text; checkDBIfOpened runs this statement after each open, so the table
	 * exists before any read or write.
	 */
	private static final String Table_CREATE_SQL = "create table if not exists "+ TABLE_NAME + " (currentUserID NUMERIC, parentID NUMERIC, ObjID NUMERIC, ObjName nvarchar(256), ObjParentPath nvarchar(512), LockBeginTime nvarchar(30), LockedStatus nvarchar(5), RefreshTime nvarchar(30), Owner nvarchar(50),  OwnerName nvarchar(50),  LockedBy nvarchar(50), LockEndTime nvarchar(30), LockedType nvarchar(5),  LockedScope nvarchar(5));";
	/**
	 * Column list for the SELECT in GetCachedItemsByParentPath; SetItem finds columns by name, so
	 * the order here only shapes the query.
	 */
	private static final String QUERY_FIELD = "currentUserID, parentID, ObjID, ObjName, ObjParentPath, LockBeginTime, LockedStatus, RefreshTime, Owner, OwnerName, LockedBy, LockEndTime, LockedType, LockedScope";
	private static final Object db_lock = new Object();
	/**
	 * Writes the record as one row and returns true when SQLite reports a positive row id. A
	 * customID of 0 is first replaced by the application's current custom ID, and this overwrites
	 * the field on the caller's object. If that ID is also 0, nothing is written and false is
	 * returned.
	 */
	public boolean InsertItem(LockFileInfo item)
	{
		if(item.customID == 0)
		{
			item.customID = ApplicationBase.getInstance().GetCustomID();
			if(item.customID == 0)
				return false;
		}
		checkDBIfOpened();
		ContentValues initialValues = new ContentValues();
		initialValues.put("currentUserID", item.customID);
		initialValues.put("parentID", item.parentID);
		initialValues.put("ObjID", item.ObjID);
		// Name, path and user fields go through ToSecureString; SetItem collapses each doubled
		// single quote back to one when reading them.
		initialValues.put("ObjName", DatabaseHelper.ToSecureString(item.ObjName));
		initialValues.put("ObjParentPath", DatabaseHelper.ToSecureString(item.ObjParentPath));		
		
			 initialValues.put("LockBeginTime", item.LockBeginTime);
			 
			 initialValues.put("LockedStatus", item.LockedStatus);
			 initialValues.put("RefreshTime", item.RefreshTime);
			 initialValues.put("Owner", DatabaseHelper.ToSecureString(item.Owner));
			 initialValues.put("OwnerName", DatabaseHelper.ToSecureString(item.OwnerName));
			 initialValues.put("LockedBy", DatabaseHelper.ToSecureString(item.LockedByWho));
			 initialValues.put("LockEndTime", item.LockEndTime);
			 initialValues.put("LockedType", item.LockedType);
			 initialValues.put("LockedScope", item.LockedScope); 
			 
			
	
		return(db.insert(TABLE_NAME, null, initialValues)>0);
	}
	
	/**
	 * Records a new write lock on itemObj for the current customer and returns a LockFileInfo
	 * holding the same values as the row, or null when no customer ID is set. Owner, owner name
	 * and locker all take the user name, or the email address when the name is empty. They take
	 * the literal "other" when userNameAsOwner is false. The insert result is not checked, so info
	 * comes back either way.
	 */
	public LockFileInfo InsertItemByObj(ObjItem itemObj,boolean userNameAsOwner)
	{
		LockFileInfo info=new LockFileInfo();
		if(ApplicationBase.getInstance().GetCustomID()==0)
			return null;
		String owner=ApplicationBase.getInstance().Customer.Username;
		if(TextUtils.isEmpty(owner))
			owner=ApplicationBase.getInstance().Customer.EmailAddress;
		if(!userNameAsOwner)
			owner="other";
		String filePath=itemObj.getObjPath();
		// Keeps everything up to and including the last backslash, so "\\A\\b.txt" gives "\\A\\";
		// with no backslash lastIndexOf is -1, -1+1 is 0, and the parent is empty.
		String parentPath=filePath.substring(0,filePath.lastIndexOf("\\")+1);
		checkDBIfOpened();
		ContentValues initialValues = new ContentValues();
		initialValues.put("currentUserID", ApplicationBase.getInstance().GetCustomID());
		initialValues.put("parentID", 0L);
		initialValues.put("ObjID", itemObj.ObjID);
		info.customID=ApplicationBase.getInstance().GetCustomID();
		info.parentID=0L;
		info.ObjID=itemObj.ObjID;
		initialValues.put("ObjName", DatabaseHelper.ToSecureString(itemObj.ObjName));
		info.ObjName=DatabaseHelper.ToSecureString(itemObj.ObjName);
		initialValues.put("ObjParentPath", DatabaseHelper.ToSecureString(parentPath));		
		info.ObjParentPath=DatabaseHelper.ToSecureString(parentPath);	
		// The lock start is stamped with the current time converted to UTC; refresh and end times
		// are left empty.
		Date todayUTC = StringUtil.LocalDateToUTC(new Date());
		String usa = "MM/dd/yyyy HH:mm:ss";
		String strDate = StringUtil.DateToStrWithFormat(todayUTC, usa);
		initialValues.put("LockBeginTime", strDate);
		info.LockBeginTime=strDate;
		initialValues.put("LockedStatus", "");
		info.LockedStatus="";
		initialValues.put("RefreshTime","");
		info.RefreshTime="";
		initialValues.put("Owner", DatabaseHelper.ToSecureString(owner));
		info.Owner=DatabaseHelper.ToSecureString(owner);
		initialValues.put("OwnerName",  DatabaseHelper.ToSecureString(owner));
		info.OwnerName=DatabaseHelper.ToSecureString(owner);
		initialValues.put("LockedBy", DatabaseHelper.ToSecureString(owner));
		info.LockedByWho=DatabaseHelper.ToSecureString(owner);
		initialValues.put("LockEndTime", "");
		info.LockEndTime="";
		initialValues.put("LockedType", "W");
		info.LockedType="W";
		initialValues.put("LockedScope", "E");
		info.LockedScope="E";
		db.insert(TABLE_NAME, null, initialValues);
		return info;
	}
		
		
	
	
	/**
	 * Removes every cached lock under one parent folder for the given customer, plus rows stored
	 * with customer ID 0. The parent is given a trailing backslash first, so "\\Docs" and
	 * "\\Docs\\" match the same rows. SQL errors are printed and swallowed.
	 */
	public void DeleteCachedItemsByParent(String parentPath,String customID)
	{
		checkDBIfOpened();
		
		String sql = "";
		try
		{
			if(!parentPath.endsWith("\\"))
				parentPath=parentPath+"\\";
			parentPath=DatabaseHelper.ToSecureString(parentPath);
			sql = "delete from " + TABLE_NAME + " where ObjParentPath=?";
			sql+=" and (currentUserID=? or currentUserID=0)";
			db.execSQL(sql, new Object[]{parentPath, customID});
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Removes the lock row for one file, matched by parent folder, name and exactly this customer
	 * ID; unlike DeleteCachedItemsByParent, rows with customer ID 0 stay.
	 */
	public void DeleteCachedItemByFilepath(String parentPath,String objName,String customID)
	{
		checkDBIfOpened();
		
		String sql = "";
		try
		{
			if(!parentPath.endsWith("\\"))
				parentPath=parentPath+"\\";
			parentPath=DatabaseHelper.ToSecureString(parentPath);
			objName=DatabaseHelper.ToSecureString(objName);
			sql = "delete from " + TABLE_NAME + " where ObjParentPath=?";
			sql+=" and ObjName=?";
			sql+=" and currentUserID=?";
			db.execSQL(sql, new Object[]{parentPath, objName, customID});
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Loads the locks cached for one folder and customer, keyed by parent path plus name, e.g.
	 * "\\Docs\\" + "a.txt" gives "\\Docs\\a.txt". Returns null when the query yields no rows, but
	 * a map of whatever loaded so far when an exception stops the read. A row that fails to
	 * convert is skipped and the rest still load. A later row with the same key replaces an
	 * earlier one.
	 */
	public HashMap<String,LockFileInfo> GetCachedItemsByParentPath(String path,String customId)
	{	
		checkDBIfOpened();
		Cursor mCursor;
		HashMap<String,LockFileInfo> cachedFiles=new HashMap<String,LockFileInfo>();
		try
		{
			if(!path.endsWith("\\"))
				path=path+"\\";
			mCursor = db.rawQuery("SELECT " + QUERY_FIELD + " FROM "+ TABLE_NAME +" WHERE ObjParentPath=?"
										+" and currentUserID=?", new String[]{DatabaseHelper.ToSecureString(path), customId});		
			if (mCursor == null || mCursor.isAfterLast())
			{
				mCursor.close();
				return null;
			}
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				try
				{
					LockFileInfo fsi=SetItem(mCursor);
					cachedFiles.put(fsi.ObjParentPath+fsi.ObjName, fsi);
				}
				catch(Exception e)
				{				
				e.printStackTrace();
				}
				// Advance even when a row fails to load, so the loop always ends
				mCursor.moveToNext();
			}
			mCursor.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return cachedFiles;
	}
	/**
	 * Opens the shared connection only when it is missing or closed, checking again under db_lock
	 * so racing constructors open it once, then records the current customer ID.
	 */
	public LockedFilesDBCache(Context ctx)
	{
		
		this.context = ctx;
		if (db == null || !db.isOpen())
		{
			synchronized (db_lock)
			{
				if (db == null || !db.isOpen())
				{
					checkDBIfOpened();
				}
			}
		}
		currentUserID = ApplicationBase.getInstance().GetCustomID();
	}
	/**
	 * Does nothing, so the shared connection stays open for other instances.
	 */
	@Override
	public void Close()
	{
		
	}
	
	/**
	 * Turns the cursor's current row into a LockFileInfo. Column positions are looked up by name
	 * on the first call only, so every cursor passed in must share one column layout. A null in a
	 * name, path or user column makes replace throw, which GetCachedItemsByParentPath catches per
	 * row.
	 */
	private LockFileInfo SetItem(Cursor c)
	  {
	    if (!this.initialized)
	    {
	    	this.iCurrentUserID = c.getColumnIndex("currentUserID");
	    	this.iParentID = c.getColumnIndex("parentID");
		    this.iObjID = c.getColumnIndex("ObjID");
		    this.iObjName = c.getColumnIndex("ObjName");
		    this.iObjPath = c.getColumnIndex("ObjParentPath");
		    this.iLockBeginTime = c.getColumnIndex("LockBeginTime");
		    this.iLockedStatus = c.getColumnIndex("LockedStatus");
		    this.iRefreshTime = c.getColumnIndex("RefreshTime");
		    this.iOwner = c.getColumnIndex("Owner");
		    this.iOwnerName = c.getColumnIndex("OwnerName");
		    this.iLockedBy = c.getColumnIndex("LockedBy");
		    this.iLockEndTime = c.getColumnIndex("LockEndTime");
		    this.iLockedType = c.getColumnIndex("LockedType");
		   
		    this.iLockedScope = c.getColumnIndex("LockedScope");
	      this.initialized = true;
	    }
	    LockFileInfo item = new LockFileInfo();
	    item.customID = c.getLong(iCurrentUserID);
	    item.parentID = c.getLong(this.iParentID);
	    item.ObjID = c.getLong(this.iObjID);
	    item.ObjName = c.getString(this.iObjName).replace("''","'");
	    item.ObjParentPath  = c.getString(this.iObjPath).replace("''","'");
	    item.LockBeginTime = c.getString(this.iLockBeginTime);
	    item.LockedStatus  = c.getString(this.iLockedStatus);
	    item.RefreshTime  = c.getString(this.iRefreshTime);
	    item.Owner = c.getString(this.iOwner).replace("''","'");
	    item.OwnerName = c.getString(this.iOwnerName).replace("''","'");
	    item.LockedByWho = c.getString(this.iLockedBy).replace("''","'");
	    item.LockEndTime  = c.getString(this.iLockEndTime);
	    item.LockedType  = c.getString(this.iLockedType);
	   
	    item.LockedScope  = c.getString(this.iLockedScope);
	    
	    return item;
	  }
	/**
	 * Builds the helper on first use and reopens the static connection whenever it is missing or
	 * closed; the create-if-not-exists statement runs after each open so the table is present
	 * before use.
	 */
	private void checkDBIfOpened()
	{
      if(DBHelper == null)
	     DBHelper = new DatabaseHelper(context, DATABASE_NAME, Table_CREATE_SQL, null, 1);
        if( db == null || !db.isOpen())
        {
          db = DBHelper.getReadableDatabase();
          
          db.execSQL(Table_CREATE_SQL);
        }
	}
	/**
	 * Uses the static connection directly without reopening it, and each call needs a matching
	 * EndTransaction.
	 */
	public void BeginTransaction()
	{
		 db.beginTransaction();
	}
	/**
	 * Marks the transaction successful before ending it, so all work since BeginTransaction is
	 * committed; there is no rollback path here.
	 */
	public void EndTransaction()
	{
		 db.setTransactionSuccessful();
		 db.endTransaction();
	}
}
