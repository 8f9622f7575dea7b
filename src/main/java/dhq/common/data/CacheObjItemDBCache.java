/*
 * Keeps a per-user SQLite cache of file and camera entries in one table, with rows grouped by
 * parentID, which readers compute as the String.hashCode() of the parent path. All instances share
 * one static helper and connection, opened under db_lock in the constructor and reopened lazily by
 * checkDBIfOpened at the start of most methods. Inserts, updates, deletes and lookups go through
 * that connection, and every read hands each row to SetItem or SetCameraItem to build the result
 * object. Column positions are cached per instance on the first row mapped and reused for every
 * later row.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CacheObjItemDBCache implements IDBOperation
{

	private Context context;
	/**
	 * Static, so every instance uses the same helper and connection; db_lock only guards the first
	 * open in the constructor.
	 */
	private static DatabaseHelper DBHelper = null;
	private static SQLiteDatabase db = null;
	private static Object db_lock = new Object();
	private static final String DATABASE_NAME = "DHQ_CachedItems";
	/**
	 * Taken from ApplicationBase when the object is built and added to most WHERE clauses, so each
	 * instance sees only its own user's rows.
	 */
	private long CurrentUserID = 0;
	
	private static final String QUERY_FIELD = "ObjID, ObjName, ObjPath, ObjSize_server, ObjSize_local, ModifyTime_server, ModifyTime_local, Md5Code, ShareID, Time, TempStr1, TempStr2, parentID, currentUserID";
	private static final String QUERY_SELECT = "SELECT ";
	private static final String QUERY_FROM = " FROM ";
	private static final String QUERY_WHERE = " WHERE ";	
	/**
	 * Ends with " WHERE ", so callers append only the condition, for example "objPath='x'".
	 */
	private static final String EVERYTHING_BEFORE_WHERE = QUERY_SELECT + QUERY_FIELD
															+ QUERY_FROM + DATABASE_NAME
															+ QUERY_WHERE;
	
	private static final String DATABASE_CREATE = "create table if not exists DHQ_CachedItems (ObjID NUMERIC, "
			+ " ObjName nvarchar(256) null, ObjPath nvarchar(1024) null,"
			+ "ObjSize_server NUMERIC, ObjSize_local NUMERIC, "
			+ " ModifyTime_server  NUMERIC, ModifyTime_local  NUMERIC,"
			+ "Md5Code nvarchar(50) null, ShareID NUMERIC, Time  nvarchar(20),"
			+ "TempStr1 nvarchar(30), TempStr2 nvarchar(30), parentID NUMERIC, currentUserID numeric, ObjType NUMERIC);";
	
	private static final String DATABASE_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON DHQ_CachedItems (ObjPath);";
	
	private static final String DATABASE_INDEX2 = "CREATE INDEX If NOT EXISTS ParentID_INDEX ON DHQ_CachedItems (parentID);";
	
	private static final String DATABASE_INDEX3 = "CREATE INDEX IF NOT EXISTS CurrentUserID_INDEX ON DHQ_CachedItems (currentUserID)";
	

	
	/**
	 * Set by the first SetItem or SetCameraItem call; after that both reuse the stored column
	 * indexes for every later cursor.
	 */
	boolean initilized = false;
	//column index start
	private int iCreateTime = 0;
	private int iCreatorID = 0;
	private int iMd5Code = 0;
	private int iModifyTime = 0;
	private int iObjID = 0;
	private int iObjName = 0;
	private int iObjPath = 0;
	private int iObjSize = 0;
	private int iObjType = 0;
	private int iPermission = 0;
	private int iShareID = 0;
	private int iSubFilesCount = 0;
	private int iSubFoldersCount = 0;
	/**
	 * Passed to DatabaseHelper so the path, parentID and user indexes are created along with the
	 * table.
	 */
	private String[] indexes = new String[3];
	private int iRefreshTime = 0;
	
	//column index end
	
	public CacheObjItemDBCache(Context context)
	{
		  this.indexes[0] = DATABASE_INDEX1;
		  this.indexes[1] = DATABASE_INDEX2;
		  this.indexes[2] = DATABASE_INDEX3;
		  
		  this.context = context;
		  if(this.db != null && this.db.isOpen())
		  {
			  ;
		  }
		  else
		  {
			  // Re-checks inside the lock so two constructors racing past the first check do not
			  // both open the database.
			  synchronized(this.db_lock)
			  {
				  if(this.db != null && this.db.isOpen())
				  {
					  ;
				  }
				  else
				  {
					  this.checkDBIfOpened();
				  }
			  }
			  
		  }
		  
		  // Read after the connection is set up; changing the user afterwards needs a new
		  // instance.
		  CurrentUserID = ApplicationBase.getInstance().GetCustomID();
	}
	
	private void checkDBIfOpened()
	{
		// Creates the helper once per process with schema version 1; later calls only reopen the
		// connection if it was closed.
		if(DBHelper == null)
			  DBHelper = new DatabaseHelper(context,
						DATABASE_NAME, DATABASE_CREATE,indexes, 1);
		if(db == null || !db.isOpen())
			  db = DBHelper.getReadableDatabase();
	}
	
	/**
	 * Uses the static connection without checkDBIfOpened, so an instance must already have been
	 * constructed.
	 */
	public void BeginTransaction()
	{
		db.beginTransaction();
	}
	
	public void EndTransaction()
	{
		// Always marks the transaction successful, so every write since BeginTransaction commits;
		// it must follow BeginTransaction on the same thread.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public boolean InsertItem(ObjItem objItem, long CurrentDirectoryID)
	{
		checkDBIfOpened();
		ContentValues newValues = new ContentValues();
		newValues.put("ObjID", objItem.ObjID);
		newValues.put("ObjName", objItem.ObjName);
		newValues.put("ObjPath", objItem.ObjPath);
		newValues.put("ObjSize_server",objItem.ObjSize);
		// Local size and local modify time start at 0 on every insert.
		newValues.put("ObjSize_local",Long.valueOf(0));
		newValues.put("ModifyTime_server",objItem.ModifyTime.getTime());
		newValues.put("ModifyTime_local",Long.valueOf(0));
		newValues.put("Md5Code",DatabaseHelper.ToSecureString(objItem.Md5Code));
		newValues.put("ShareID",objItem.ShareID);
		// Readers find rows by parentID = parentPath.hashCode(), so the caller must pass that hash
		// here for GetCachedFiles and similar lookups to see the row.
		newValues.put("parentID",CurrentDirectoryID);
		newValues.put("currentUserID",CurrentUserID);
		newValues.put("ObjType",objItem.ObjType);
		// 将一行新增数据插入到一个表中:
		long rowID = db.insert(DATABASE_NAME, null, newValues);
		// 返回插入到表中后的行的ID , 如果错误发生 -1 .
		return rowID > 0 ? true : false;
	}
	
	public boolean DeleteCachedItem(long ShareID, long ObjID, String FullPathName)
	{
		checkDBIfOpened();
		// Deletes the children of FullPathName, found through the hash of the path, not the row
		// with that path; ShareID and ObjID are not used.
		String WHERE = "delete from DHQ_CachedItems where parentID = "+(long)FullPathName.hashCode() + " and CurrentUserID="+CurrentUserID;
		db.execSQL(WHERE);
		return true;
	}
	
	public boolean DeleteCachedByObjID(long objID)
	{
		checkDBIfOpened();
		String WHERE = "delete from DHQ_CachedItems where objID = "+objID + " and CurrentUserID="+CurrentUserID;
		db.execSQL(WHERE);
		return true;
	}
	
	public boolean DeleteCachedByPath(String Path)
	{
		checkDBIfOpened();
		
		// Returns false without deleting anything when no row has exactly this path for the
		// current user.
		ObjItem objItem = GetSingleItemByPath(Path);
		if(objItem == null)
			return false;
		// Matches the row itself and every descendant whose path begins with Path followed by a
		// backslash, e.g. "Cam\Front" removes "Cam\Front" and "Cam\Front\a.jpg".
		String WHERE = "delete from DHQ_CachedItems where (objPath"
				+ " like '"+DatabaseHelper.ToSecureString(Path)+"\\%' or objPath = '"
						+DatabaseHelper.ToSecureString(Path)+"') and CurrentUserID="+CurrentUserID;
		db.execSQL(WHERE);
		
		return true;
	}
	
	public boolean UpdateLastUploadTime(long ShareID, long ObjID, Date LastUploadTime)
	{
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		// The Date is converted with StringUtil.LocalDateToUTC before storing milliseconds, unlike
		// UpdateLastModifyTime, which stores the value as given.
		updateValues.put("ModifyTime_server", StringUtil.LocalDateToUTC(LastUploadTime).getTime());
		// Filters only on objID, so every row with that ID is updated whatever its currentUserID.
		String sWhere = "objID=?";
		// The objID filter is bound to the ObjID parameter.
		String[] sWhereValues = new String[] { ObjID + "" };
		int count =
				db.update(DATABASE_NAME, updateValues, sWhere, sWhereValues);
		if (count > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public boolean UpdateLastModifyTime(long ShareID, long ObjID, Date LastMoidfyTime)
	{
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("ModifyTime_server", LastMoidfyTime.getTime());
		String sWhere = "objID=?";
		String[] sWhereValues = new String[] { ObjID + "" };
		int count =
				db.update(DATABASE_NAME, updateValues, sWhere, sWhereValues);
		if (count > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	/**
	 * Changes only ObjSize_server; ShareID is not used, and the result is true when at least one
	 * row changed.
	 */
	public boolean Updatesize(long ShareID, long ObjID, long size)
	{
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("ObjSize_server", size);
		String sWhere = "objID=?";
		String[] sWhereValues = new String[] { ObjID + "" };
		int count =
				db.update(DATABASE_NAME, updateValues, sWhere, sWhereValues);
		if (count > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public boolean UpdateReference(long ObjID, long Md5Code)
	{
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		// Stores the numeric value in the Md5Code column for every row with that objID.
		updateValues.put("Md5Code", Md5Code);
		String sWhere = "objID=?";
		String[] sWhereValues = new String[] { ObjID + "" };
		int count =
				db.update(DATABASE_NAME, updateValues, sWhere, sWhereValues);
		if (count > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public ObjItem GetSingleItemByPath(String Path)
	{
		checkDBIfOpened();
		ObjItem objItem = null;

		// Path matching ignores case, and only the first matching row is used.
		Cursor cursor = db.rawQuery(
				EVERYTHING_BEFORE_WHERE
						+ "objPath='"
						+ DatabaseHelper.ToSecureString(Path)
						+ "' COLLATE NOCASE and currentUserID="+CurrentUserID+"  ",
				null);
		
		// isAfterLast is true on an empty cursor before any move, so this detects a result with no
		// rows.
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			objItem = SetItem(cursor);
			cursor.close();
			
			return objItem;
			
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			return objItem;
		}
	}
	
	/**
	 * Same lookup as GetSingleItemByPath but builds a CameraItem, which GetCachedCameraItems needs
	 * for RefreshTime.
	 */
	public CameraItem GetSingleCameraItemByPath(String Path)
	{
		checkDBIfOpened();
		CameraItem objItem = null;

		Cursor cursor = db.rawQuery(
				EVERYTHING_BEFORE_WHERE
						+ "objPath='"
						+ DatabaseHelper.ToSecureString(Path)
						+ "' COLLATE NOCASE and currentUserID="+CurrentUserID+"  ",
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			objItem = SetCameraItem(cursor);
			cursor.close();
			
			return objItem;
			
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			return objItem;
		}
	}
	
	public ObjItem GetSingleItemByObjID(Long ObjId)
	{
		checkDBIfOpened();
		
		ObjItem objItem = null;
		
		Cursor cursor = db.rawQuery(EVERYTHING_BEFORE_WHERE + "objID='"+ ObjId + "' COLLATE NOCASE and currentUserID="+CurrentUserID+"  ", null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			objItem = SetItem(cursor);
			
			cursor.close();
			
			return objItem;
			
		}
		else
		{
			if (cursor != null)
				cursor.close();
			return objItem;
		}
		 
	}
	
	/**
	 * Looks up by SQLite's implicit rowid, such as the value returned by db.insert in InsertItem.
	 */
	public ObjItem GetSingleItemByROWID(Long ROWID)
	{
		checkDBIfOpened();
		ObjItem objItem = null;

		Cursor cursor = db.rawQuery(
				EVERYTHING_BEFORE_WHERE
						+ "rowid='"+ ROWID + "' COLLATE NOCASE and currentUserID="+CurrentUserID+"  ",
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			objItem = SetItem(cursor);

			cursor.close();
			
			return objItem;
			
		}
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}
			return objItem;
		}
	}
	
	/**
	 * Returns the file at a zero-based position among the files of parentPath, or null when offset
	 * is past the end.
	 */
	public ObjItem GetCachedFile(String parentPath, int offset, boolean onlyImagePlay)
	{
		checkDBIfOpened();
		
		ObjItem objItem = null;
		
		String WHERE = QUERY_SELECT + QUERY_FIELD + QUERY_FROM + DATABASE_NAME + QUERY_WHERE;
		
		WHERE = WHERE + "ObjType = 1 and parentID=" + (long)parentPath.hashCode();
		WHERE = WHERE + " and CurrentUserID="+CurrentUserID;
		
		if(onlyImagePlay){
			// SQLite substr is 1-based, so for "a.jpg" (length 5) start 2 yields the last four
			// characters ".jpg"; the next line takes the last five, ".jpeg", and either must
			// appear in StringUtil.strImgExtSet.
			WHERE += " and (lower(substr(ObjName, length(ObjName)-3)) in ("+StringUtil.strImgExtSet+")";
			WHERE += " or lower(substr(ObjName, length(ObjName)-4)) in ("+StringUtil.strImgExtSet+"))";
		}
		
		// There is no ORDER BY, so the offset follows whatever order SQLite returns rows in.
		WHERE += " limit 1 offset " + offset;
		
		Cursor cursor = db.rawQuery(
				WHERE,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			objItem =  SetItem(cursor);
				
			cursor.close();
			return objItem;
		}
		else 
		{
			cursor.close();
			return objItem;
		}
	}
	
	
	/**
	 * Counts the rows that come before objPath in the same filtered query used by GetCachedFile;
	 * with rows A, B, C and objPath C it returns 2.
	 */
	public int GetCachedFileIndex(String parentPath, String objPath, boolean onlyImagePlay)
	{
		checkDBIfOpened();
		
		int index = 0;
		
		String WHERE = QUERY_SELECT + "ObjPath" + QUERY_FROM + DATABASE_NAME + QUERY_WHERE;
		
		WHERE = WHERE + "ObjType = 1 and parentID=" + (long)parentPath.hashCode();
		WHERE = WHERE + " and CurrentUserID="+CurrentUserID;
		
		if(onlyImagePlay){
			WHERE += " and (lower(substr(ObjName, length(ObjName)-3)) in ("+StringUtil.strImgExtSet+")";
			WHERE += " or lower(substr(ObjName, length(ObjName)-4)) in ("+StringUtil.strImgExtSet+"))";
		}
		
		Cursor cursor = db.rawQuery(
				WHERE,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false)
			{
				String currentObjPath = cursor.getString(0);
				// A null or empty path stops the scan and resets the result to 0.
				if(currentObjPath == null || currentObjPath.equals(""))
				{
					index = 0;
					break;
				}
				else
				{
					// Comparison is exact and case-sensitive; if objPath is never found the result
					// is the total row count.
					if(!currentObjPath.equals(objPath))
					{
						index++;
						cursor.moveToNext();
					}
					else
					{
						break;
					}
				}
			}
			
			cursor.close();
			return index;
		}
		else 
		{
			cursor.close();
			return 0;
		}
	}
	
	/**
	 * Returns null rather than an empty list when the folder has no cached files.
	 */
	public List<ObjItem> GetCachedFiles(String parentPath)
	{
		checkDBIfOpened();
		long parentID = (long)parentPath.hashCode();
		List<ObjItem> lstObject = new ArrayList<ObjItem>();

		Cursor cursor = db.rawQuery(
				EVERYTHING_BEFORE_WHERE
						+ "ObjType = 1 and parentID="+ parentID + " and currentUserID="+CurrentUserID,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false)
			{
				ObjItem objItem = null;
				objItem =  SetItem(cursor);
				
				lstObject.add(objItem);
				cursor.moveToNext();
			}
			cursor.close();
			return lstObject;
		}
		else
		{
			cursor.close();
			return null;
		}
	}
	
	// Counts the cached files (ObjType 1) directly under the given parent path
	public int GetCachedFilesCount(String parentPath)
	{
		checkDBIfOpened();
		long parentID = (long)parentPath.hashCode();
		// count(ObjID) always yields one row, so the else branch returns 0 only if the cursor is
		// empty.
		Cursor cursor = db.rawQuery("SELECT count(ObjID) FROM DHQ_CachedItems WHERE ObjType = 1 and parentID="
						+ parentID + " and CurrentUserID="+CurrentUserID,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			int count = cursor.getInt(0);
			
			cursor.close();
			
			return count;
		}
		else
		{
			cursor.close();
			return 0;
		}
	}
	
	/**
	 * Lists every child row, files and folders alike, with no row limit.
	 */
	public List<ObjItem> GetCachedItems(String parentPath)
	{
		return GetCachedItems(parentPath, 0, true);
	}
	
	/**
	 * Passing true lets the 15-day expiry run.
	 */
	public List<CameraItem> GetCachedCameraItems(String parentPath) 
	{
		return GetCachedCameraItems(parentPath, 0, true);
	}
	
	public boolean DeleteCachedCamerasByParentID(String objPath)
	{
		checkDBIfOpened();
		// Removes all child rows of objPath for the current user; the row for objPath itself
		// stays.
		String WHERE = "delete from DHQ_CachedItems where parentID = "+(long)objPath.hashCode()  + " and CurrentUserID="+CurrentUserID;
		db.execSQL(WHERE);
		return true;
	}
	
	public List<CameraItem> GetCachedCameraItems(String parentPath, int topN, boolean ignoreRefreshTime)
	{
		checkDBIfOpened();
		
		List<CameraItem> lstObject = new ArrayList<CameraItem>();
		
		// Returns null when the parent itself is not cached, before any child is read.
		CameraItem item = GetSingleCameraItemByPath(parentPath);
		if(item == null)
			return null;
		
		// Expiry runs only when ignoreRefreshTime is true; 1296000000 ms is 15 × 86400000 ms.
		if(System.currentTimeMillis() - item.RefreshTime.getTime() > 1296000000L 
				&& ignoreRefreshTime == true)//15 days
		{
			//delete
			DeleteCachedCamerasByParentID(parentPath);
			return null;
		}
		
		// The int hash widens to long, matching the (long) casts used elsewhere.
		long parentID = parentPath.hashCode();

		String sql = EVERYTHING_BEFORE_WHERE
						+ "parentID="
						+ parentID + " and currentUserID="+CurrentUserID+" ";
		
		// topN of 0 or less means no limit.
		if(topN > 0)
		{
			sql += "limit "+topN + " ";
		}
		
		Cursor cursor = db.rawQuery(
				sql,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false)
			{
				CameraItem objItem = null;
				objItem =  SetCameraItem(cursor);
				
				lstObject.add(objItem);
				cursor.moveToNext();
			}
			cursor.close();
			return lstObject;
		}
		else
		{
			cursor.close();
			return null;
		}
	}
	
	/**
	 * Same flow as GetCachedCameraItems but with no refresh-time expiry and ObjItem results.
	 */
	public List<ObjItem> GetCachedItems(String parentPath, int topN, boolean ignoreRefreshTime)
	{
		checkDBIfOpened();
		ObjItem item = GetSingleItemByPath(parentPath);
		if(item == null)
			return null;
		
		
		long parentID = parentPath.hashCode();
		List<ObjItem> lstObject = new ArrayList<ObjItem>();

		String sql = EVERYTHING_BEFORE_WHERE
						+ "parentID="
						+ parentID + " and currentUserID="+CurrentUserID+" ";
		
		if(topN > 0)
		{
			sql += "limit "+topN + " ";
		}
		
		Cursor cursor = db.rawQuery(
				sql,
				null);
		
		if (cursor != null && cursor.isAfterLast() == false)
		{
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false)
			{
				ObjItem objItem = null;
				objItem =  SetItem(cursor);
				
				lstObject.add(objItem);
				cursor.moveToNext();
			}
			cursor.close();
			return lstObject;
		}
		else
		{
			cursor.close();
			return null;
		}
	}
	
	
	private CameraItem SetCameraItem(Cursor cursor)
	{
		
		if(!this.initilized)
		{
			// getColumnIndex returns -1 for a name absent from the cursor; the stored indexes are
			// reused for every later cursor on this instance.
			this.iCreateTime = cursor.getColumnIndex("CreateTime");
			this.iCreatorID = cursor.getColumnIndex("CreatorID");
			this.iMd5Code = cursor.getColumnIndex("Md5Code");
			this.iModifyTime = cursor.getColumnIndex("ModifyTime");
			this.iObjID = cursor.getColumnIndex("ObjID");
			this.iObjName = cursor.getColumnIndex("ObjName");
			this.iObjPath = cursor.getColumnIndex("ObjPath");
			this.iObjSize = cursor.getColumnIndex("ObjSize");
			this.iObjType = cursor.getColumnIndex("ObjType");
			this.iPermission = cursor.getColumnIndex("Permission");
			this.iShareID = cursor.getColumnIndex("ShareID");
			this.iSubFilesCount = cursor.getColumnIndex("SubFilesCount");
			this.iSubFoldersCount = cursor.getColumnIndex("SubFoldersCount");
			this.iRefreshTime = cursor.getColumnIndex("RefreshTime");
			this.initilized = true;
			
		}
		
		CameraItem objItem = new CameraItem();
		
		objItem.CreateTime = new Date(cursor.getLong(iCreateTime));
		objItem.CreatorID = cursor.getLong(iCreatorID);
		objItem.Md5Code = cursor.getString(iMd5Code);
		objItem.ModifyTime = new Date(cursor.getLong(iModifyTime));
		objItem.ObjID = cursor.getLong(iObjID);
		// Each doubled single quote turns back into one.
		objItem.ObjName = cursor.getString(iObjName).replace("''", "'");
		objItem.ObjPath = cursor.getString(iObjPath).replace("''", "'");
		objItem.ObjSize = cursor.getLong(iObjSize);
		objItem.ObjType = cursor.getInt(iObjType);
		objItem.Permission = cursor.getInt(iPermission);
		objItem.ShareID = cursor.getLong(iShareID);
		objItem.SubFilesCount = cursor.getInt(iSubFilesCount);
		objItem.SubFoldersCount = cursor.getInt(iSubFoldersCount);
		// SourceType is set to an empty string, since no column supplies it.
		objItem.SourceType = "";
		objItem.RefreshTime = new Date(cursor.getLong(iRefreshTime));
		
		 
		return objItem ;
	}
	
	
	private ObjItem SetItem(Cursor cursor)
	{
		
		if(!this.initilized)
		{
			this.iCreateTime = cursor.getColumnIndex("CreateTime");
			this.iCreatorID = cursor.getColumnIndex("CreatorID");
			this.iMd5Code = cursor.getColumnIndex("Md5Code");
			this.iModifyTime = cursor.getColumnIndex("ModifyTime");
			this.iObjID = cursor.getColumnIndex("ObjID");
			this.iObjName = cursor.getColumnIndex("ObjName");
			this.iObjPath = cursor.getColumnIndex("ObjPath");
			this.iObjSize = cursor.getColumnIndex("ObjSize");
			this.iObjType = cursor.getColumnIndex("ObjType");
			this.iPermission = cursor.getColumnIndex("Permission");
			this.iShareID = cursor.getColumnIndex("ShareID");
			this.iSubFilesCount = cursor.getColumnIndex("SubFilesCount");
			this.iSubFoldersCount = cursor.getColumnIndex("SubFoldersCount");
			this.iRefreshTime = cursor.getColumnIndex("RefreshTime");
			
			this.initilized = true;
			
		}
		
		ObjItem objItem = new ObjItem();
			
		objItem.CreateTime = new Date(cursor.getLong(iCreateTime));
		objItem.CreatorID = cursor.getLong(iCreatorID);
		objItem.Md5Code = cursor.getString(iMd5Code);
		objItem.ModifyTime = new Date(cursor.getLong(iModifyTime));
		objItem.ObjID = cursor.getLong(iObjID);
		objItem.ObjName = cursor.getString(iObjName).replace("''", "'");
		objItem.ObjPath = cursor.getString(iObjPath).replace("''", "'");
		objItem.ObjSize = cursor.getLong(iObjSize);
		objItem.ObjType = cursor.getInt(iObjType);
		objItem.Permission = cursor.getInt(iPermission);
		objItem.ShareID = cursor.getLong(iShareID);
		objItem.SubFilesCount = cursor.getInt(iSubFilesCount);
		objItem.SubFoldersCount = cursor.getInt(iSubFoldersCount);
		objItem.RefreshTime = new Date(cursor.getLong(iRefreshTime));
		 
		return objItem ;
	}
	
	/**
	 * Does nothing, so the shared static connection stays open.
	 */
	@Override
	public void Close()
	{
		
	}
	
	
}
