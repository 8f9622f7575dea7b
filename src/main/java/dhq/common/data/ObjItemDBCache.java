/*
 * Caches a user's file and folder listing in a local SQLite table, one row per entry keyed by its
 * backslash-separated path. Each row is linked to its folder through the hashCode of the folder's
 * path. All instances share one static database handle that the constructor opens under a lock,
 * and each public method calls checkDBIfOpened before touching it. Every query and most writes are
 * filtered by the user ID captured at construction. Local inserts and deletes walk up the path,
 * adjusting size and child counts on each ancestor row, while readers turn cursor rows back into
 * ObjItem or CameraItem objects through SetItem and SetCameraItem.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObjItemDBCache implements IDBOperation {
	/**
	 * Static, so every instance in the process works on the same helper and connection; Close
	 * leaves them open.
	 */
	private static DatabaseHelper DBHelper;
	private static SQLiteDatabase db = null;

	private static final String DATABASE_NAME = "DHQ_FileFolders";
	private static final String TABLE_NAME = "DHQ_FileFolders";

	private final Context context;
	private final long currentUserID;

	/**
	 * The time columns are declared as text but receive epoch milliseconds from the insert and
	 * update methods, and are read back with getLong.
	 */
	private static final String Table_CREATE_SQL = "create table if not exists " + TABLE_NAME + " (" +
			"CreateTime  nvarchar(20) ," +
			"CreatorID NUMERIC, " +
			"Md5Code nvarchar(50) , " +
			"ModifyTime  nvarchar(20) , " +
			"ObjID NUMERIC, " +
			"ObjName nvarchar(256) , " +
			"ObjPath nvarchar(1024) ," +
			"ObjSize NUMERIC, " +
			"ObjType integer, " +
			"Permission integer, " +
			"ShareID NUMERIC," +
			"SubFilesCount integer, " +
			"SubFoldersCount integer, " +
			"RefreshTime nvarchar(30), " +
			"parentID NUMERIC, " +
			"currentUserID numeric);";

	private static final String DATABASE_INDEX1 =
			"CREATE INDEX If not exists PATH_INDEX ON " + TABLE_NAME + "(ObjPath);";
	private static final String DATABASE_INDEX2 =
			"CREATE INDEX If NOT EXISTS ParentID_INDEX ON " + TABLE_NAME + "(parentID);";
	private static final String DATABASE_INDEX3 =
			"CREATE INDEX IF NOT EXISTS CurrentUserID_INDEX ON "+TABLE_NAME+" (currentUserID)";

	/**
	 * Passed to the helper and also re-run by checkDBIfOpened each time the handle is opened; IF
	 * NOT EXISTS makes repeat runs harmless.
	 */
	private final String[] indexes = new String[] {DATABASE_INDEX1, DATABASE_INDEX2, DATABASE_INDEX3};

	/**
	 * Set by the first SetItem or SetCameraItem call, after which the column positions below are
	 * reused for every later cursor of this instance. That works because every row-reading query
	 * selects QUERY_FIELD in the same order.
	 */
	boolean initilized = false;
	private int
		iCreateTime = 0,
		iCreatorID = 0,
		iMd5Code = 0,
		iModifyTime = 0,
		iObjID = 0,
		iObjName = 0,
		iObjPath = 0,
		iObjSize = 0,
		iObjType = 0,
		iPermission = 0,
		iShareID = 0,
		iSubFilesCount = 0,
		iSubFoldersCount = 0,
		iRefreshTime = 0;

	/**
	 * The column order here fixes the positions cached in the i* fields, so adding or reordering
	 * columns changes what SetItem and SetCameraItem read.
	 */
	private static final String QUERY_FIELD =
			"CreateTime, "+
			"CreatorID, "+
			"Md5Code, "+
			"ModifyTime, "+
			"ObjID, "+
			"ObjName, "+
			"ObjPath," +
			"ObjSize, "+
			"ObjType, "+
			"Permission, "+
			"ShareID," +
			"SubFilesCount, "+
			"SubFoldersCount, "+
			"RefreshTime, "+
			"parentID, " +
			"currentUserID";

	/**
	 * Guards only the open done by the constructor; checkDBIfOpened takes no lock when other
	 * methods call it.
	 */
	private static final Object db_lock = new Object();
	public ObjItemDBCache(Context context){
		this.context = context;

		// Double-checked: the outer test skips the lock once the shared handle is open, and the
		// inner test stops a second waiting thread from reopening after the first has finished.
		if (db == null || (!db.isOpen())) {
			synchronized (db_lock) {
				if (db == null || (!db.isOpen())) {
					checkDBIfOpened();
				}
			}
		}
		// Captured once, so an instance keeps filtering by the user that was current when it was
		// built, even if the application's custom ID changes later.
		this.currentUserID = ApplicationBase.getInstance().GetCustomID();
	}

	/**
	 * Builds the helper on first use. Whenever the shared handle is null or closed, it opens the
	 * handle and reapplies the table and index statements, so a fresh database file is usable
	 * straight away.
	 */
	private void checkDBIfOpened() {
		if(DBHelper==null) {
			DBHelper = new DatabaseHelper(context, DATABASE_NAME, Table_CREATE_SQL, indexes,1);
		}
		if (db == null || !db.isOpen()) {
			db = DBHelper.getReadableDatabase();

			db.execSQL(Table_CREATE_SQL);
			if (indexes != null) {
				for (String item : indexes) {
					db.execSQL(item);
				}
			}
		}
	}

	/**
	 * Must be paired with EndTransaction on the same shared handle.
	 */
	public void BeginTransaction(){db.beginTransaction();}
	/**
	 * Marks the transaction successful before ending it, so whatever ran since BeginTransaction is
	 * committed; there is no rollback path here.
	 */
	public void EndTransaction(){db.setTransactionSuccessful();db.endTransaction();}
	/**
	 * Does nothing; the static handle stays open for other instances.
	 */
	public void Close(){}

	/**
	 * Removes rows whose CreatorID is 0 for every user, since the statement has no currentUserID
	 * filter.
	 */
	public void fixDB(){
		checkDBIfOpened();
		db.execSQL("delete from " + TABLE_NAME+" where CreatorID=0");
	}

	/**
	 * Builds an in-memory item from a File without touching the table. ObjID is File.hashCode, a
	 * writable file gives Permission 7 and a read-only one gives 3, and ObjType is 0 for a
	 * directory and 1 otherwise.
	 */
	protected ObjItem SetObjItem(File fileItem){
		ObjItem item = new ObjLocalItem();

		item.ObjName = fileItem.getName();
		item.ObjID = fileItem.hashCode();
		item.CreateTime = new Date(fileItem.lastModified());
		item.ModifyTime = new Date(fileItem.lastModified());
		item.ObjPath = fileItem.getPath();
		item.ObjSize = fileItem.length();
		item.Permission = (fileItem.canWrite())?7:3;
		if(fileItem.isDirectory()){
			item.ObjType = 0;
		}else{
			item.ObjType = 1;
		}

		return item;
	}
	
	/**
	 * Stores item under parent_id for the current user. It returns true when SQLiteDatabase.insert
	 * yields a positive row id and false when insert reports -1. Md5Code, ObjName and ObjPath pass
	 * through DatabaseHelper.ToSecureString, the same call the path lookups apply to their
	 * arguments, so stored and searched paths match. CreateTime and ModifyTime must be non-null.
	 */
	public boolean InsertItem(ObjItem item, long parent_id){
		checkDBIfOpened();

		ContentValues initialValues = new ContentValues();

		initialValues.put("CreateTime", item.CreateTime.getTime());
		initialValues.put("CreatorID", item.CreatorID);
		initialValues.put("Md5Code", DatabaseHelper.ToSecureString(item.Md5Code));
		initialValues.put("ModifyTime", item.ModifyTime.getTime());
		initialValues.put("ObjID", item.ObjID);
		initialValues.put("ObjName", DatabaseHelper.ToSecureString(item.ObjName));
		initialValues.put("ObjPath", DatabaseHelper.ToSecureString(item.ObjPath));
		initialValues.put("ObjSize", item.ObjSize);
		initialValues.put("ObjType", item.ObjType);
		initialValues.put("Permission", item.Permission);
		initialValues.put("ShareID", item.ShareID);
		initialValues.put("SubFilesCount", item.SubFilesCount);
		initialValues.put("SubFoldersCount", item.SubFoldersCount);
		initialValues.put("parentID", parent_id);
		// RefreshTime stays NULL in the row when the item has none.
		if(item.RefreshTime!=null) {
			initialValues.put("RefreshTime", item.RefreshTime.getTime());
		}
		initialValues.put("currentUserID",this.currentUserID);

		return db.insert(TABLE_NAME, null, initialValues)>0;

	}
	/**
	 * Uses the same column mapping as InsertItem except that RefreshTime is never written. Returns
	 * the new rowid, or -1 on failure, for use with GetSingleItemByROWID.
	 */
	public long InsertItemWithRowID(ObjItem item, long parent_id) {
		checkDBIfOpened();

		ContentValues initialValues = new ContentValues();

		initialValues.put("CreateTime", item.CreateTime.getTime());
		initialValues.put("CreatorID", item.CreatorID);
		initialValues.put("Md5Code", DatabaseHelper.ToSecureString(item.Md5Code));
		initialValues.put("ModifyTime", item.ModifyTime.getTime());
		initialValues.put("ObjID", item.ObjID);
		initialValues.put("ObjName", DatabaseHelper.ToSecureString(item.ObjName));
		initialValues.put("ObjPath", DatabaseHelper.ToSecureString(item.ObjPath));
		initialValues.put("ObjSize", item.ObjSize);
		initialValues.put("ObjType", item.ObjType);
		initialValues.put("Permission", item.Permission);
		initialValues.put("ShareID", item.ShareID);
		initialValues.put("SubFilesCount", item.SubFilesCount);
		initialValues.put("SubFoldersCount", item.SubFoldersCount);
		initialValues.put("parentID", parent_id);
		initialValues.put("currentUserID", this.currentUserID);

		return db.insert(TABLE_NAME, null, initialValues);

	}

	/**
	 * Inserts item beneath an existing cached folder, then adds the item's size and a file count
	 * of one to that folder and every ancestor. Returns false without inserting when parent_path
	 * has no row. With InsertFirst, any existing row at item.ObjPath is first removed through
	 * DeleteCachedByPath, which also subtracts the old size and counts, so re-inserting the same
	 * path does not count it twice.
	 */
	public boolean InsertItemLocally(ObjItem item, String parent_path, boolean InsertFirst){
		
		// An empty parent stands for the root, stored as a single backslash.
		if(parent_path.equals("")){
			parent_path="\\";
		}

		checkDBIfOpened();
		ObjItem parentObjItem = GetSingleItemByPath(parent_path);
		if(parentObjItem==null){
			return false;
		}
		String path = parent_path;

		// Strips one trailing separator so the hash matches the form readers pass: "\Docs\"
		// becomes "\Docs", while "\" and "\\" are kept as they are.
		if(!path.equalsIgnoreCase("") && (path.endsWith("\\") && !path.equals("\\\\") && !path.equals("\\") )){
			path = path.substring(0, path.length()-1);
		}
		if(path.equals("")){
			path="\\";
		}

		if (InsertFirst){
			DeleteCachedByPath(item.ObjPath);
		}

		// parentID is the int hashCode of the trimmed parent path, widened to long; GetCachedItems
		// and the other readers rebuild it the same way from their parentPath argument.
		boolean bInsertSuccess = InsertItem(item,path.hashCode());
		if(bInsertSuccess) {
			UpdateParentsFolderSize(parentObjItem, item.ObjSize);
			UpdateSubObjItemsCount(parentObjItem, 1, 0);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Same as the three-argument overload with InsertFirst false: there is no prior delete, so an
	 * existing row at the same path stays and a second row is added.
	 */
	public boolean InsertItemLocally(ObjItem item, String parent_path){
		
		if(parent_path.equals("")){
			parent_path="\\";
		}

		checkDBIfOpened();
		ObjItem parentObjItem = GetSingleItemByPath(parent_path);
		if(parentObjItem==null){
			return false;
		}
		String path = parent_path;

		if(!path.equalsIgnoreCase("") && (path.endsWith("\\") && !path.equals("\\\\") && !path.equals("\\") )){
			path = path.substring(0, path.length()-1);
		}
		if(path.equals("")){
			path="\\";
		}

		boolean bInsertSuccess = InsertItem(item,path.hashCode());
		if(bInsertSuccess) {
			UpdateParentsFolderSize(parentObjItem, item.ObjSize);
			UpdateSubObjItemsCount(parentObjItem, 1, 0);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Deletes every row filed under parentPath's hash for the current user, which is the whole
	 * cached listing of that folder. Counters on ancestor rows are left unchanged, and SQL errors
	 * are printed and swallowed.
	 */
	public void DeleteCachedItem(long objID, long parentID, String parentPath) {
		checkDBIfOpened();
		String sql = "delete from " + TABLE_NAME + " where parentID=" + parentPath.hashCode() + " and currentUserID=" + this.currentUserID;
		try {
			db.execSQL(sql);
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Binds cameraID as a parameter against ObjID, limited to the current user; SQL errors are
	 * printed and swallowed.
	 */
	public void DeleteCachedItemByCameraID(String cameraID) {
		checkDBIfOpened();
		String sql =("delete from " + TABLE_NAME + " where ObjID=? and currentUserID=" + this.currentUserID);
		try {
			db.execSQL(sql, new Object[]{cameraID});
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true whenever it returns; an SQLException from execSQL propagates instead of
	 * yielding false.
	 */
	public boolean DeleteCachedByObjID(long objID) {
		checkDBIfOpened();
		String sql = "delete from "+TABLE_NAME +" where objID="+objID + " and currentUserID="+this.currentUserID;
		db.execSQL(sql);

		return true;
	}

	/**
	 * Removes only the row whose path equals path exactly, with no NOCASE collation. Descendants
	 * and ancestor counters are left untouched, and the method returns true whenever it returns.
	 */
	public boolean DeleteCachedByRootPath(String path){
		checkDBIfOpened();
		String sql = "delete from "+TABLE_NAME +" where ObjPath= ?" + " and currentUserID="+this.currentUserID;
		db.execSQL(sql, new Object[]{DatabaseHelper.ToSecureString(path)});

		return true;
	}

	/**
	 * Prefixes LIKE wildcards and the escape character itself with '!', matching the escape '!'
	 * clause below; for example "a_b%" becomes "a!_b!%".
	 */
	private static String escapeLikePattern(String value) {
		return value.replace("!", "!!").replace("%", "!%").replace("_", "!_");
	}

	/**
	 * Removes the row at path and all rows beneath it. It then subtracts the removed entry's size
	 * and counts from its parent and, through the recursive updaters, from the ancestors above.
	 * Does nothing when path has no cached row.
	 */
	public void DeleteCachedByPath(String path) {
		checkDBIfOpened();

		ObjItem fileObjItem = GetSingleItemByPath(path);
		if(fileObjItem==null){return;}

		String storedPath = DatabaseHelper.ToSecureString(path);
		String sql = "delete from "+TABLE_NAME +" where (ObjPath like ? escape '!'" +
				" or ObjPath = ?)" + " and currentUserID="+this.currentUserID;

		// The first argument matches descendants, which are the escaped path followed by a
		// backslash and any suffix, so "\Docs" removes "\Docs\a.txt" but not "\Docs2". The second
		// argument matches the entry itself.
		db.execSQL(sql, new Object[]{escapeLikePattern(storedPath) + "\\%", storedPath});

		// For "\Docs\a.txt" the last separator sits at index 5 and the parent is "\Docs"; a
		// top-level path such as "\Docs" has it at 0, so no parent is updated.
		int lastSeparatorIndex = path.lastIndexOf("\\");
		if (lastSeparatorIndex > 0) {
			ObjItem parentObjItem = GetSingleItemByPath(path.substring(0, lastSeparatorIndex));
			if (parentObjItem != null) {
				UpdateParentsFolderSize(parentObjItem, fileObjItem.ObjSize * -1);
				int subFileCount = 1;
				int subFolderCount = 0;
				// A file removes one file and no folders. A folder with SubFilesCount 5 and
				// SubFoldersCount 2 removes 5 files and 3 folders, itself included.
				if(fileObjItem.ObjType!=1){
					subFileCount = fileObjItem.SubFilesCount;
					subFolderCount = fileObjItem.SubFoldersCount + 1;
				}
				UpdateSubObjItemsCount(parentObjItem, subFileCount * -1, subFolderCount * -1);
			}
		}
	}

	/**
	 * Adds the increment to the size of item's row, then recurses on the row one separator up
	 * until it reaches a top-level path or a missing row. A negative increment on an item whose
	 * ObjSize is 0 returns at once, leaving that row and its ancestors unchanged. Example: adding
	 * 100 bytes at "\A\B" updates "\A\B", then "\A", then stops.
	 */
	private void UpdateParentsFolderSize(ObjItem item, long i64ObjSizeIncrement){
		checkDBIfOpened();
		if(item==null||(item.ObjSize==0 && i64ObjSizeIncrement<0)){return;}
		
		String sql = "Update " + TABLE_NAME + " set ObjSize = ObjSize + " + i64ObjSizeIncrement + " where ObjPath = ?" + " and currentUserID="+this.currentUserID;
		
		db.execSQL(sql, new Object[]{DatabaseHelper.ToSecureString(item.ObjPath)});
		int lastSeparatorIndex = item.ObjPath.lastIndexOf("\\");
		if(lastSeparatorIndex<=0){return;}

		ObjItem parentObjItem = GetSingleItemByPath(item.ObjPath.substring(0, lastSeparatorIndex));

		UpdateParentsFolderSize(parentObjItem, i64ObjSizeIncrement);
	}

	/**
	 * Walks up the path like UpdateParentsFolderSize, but adjusts the two child counters. A
	 * negative increment on a counter that is already zero or below in the passed item stops the
	 * whole update, so neither counter changes on that row or above it.
	 */
	private void UpdateSubObjItemsCount(ObjItem item, int i32SubFilesCountIncrement, int i32SubFoldersCountIncrement){
		checkDBIfOpened();
		if(item==null||(item.SubFilesCount<=0 && i32SubFilesCountIncrement<0)||(item.SubFoldersCount<=0 && i32SubFoldersCountIncrement<0)){return;}
		
		String sql = "Update " + TABLE_NAME +" set SubFilesCount = SubFilesCount + " + i32SubFilesCountIncrement + ", SubFoldersCount = SubFoldersCount + " + i32SubFoldersCountIncrement + " where ObjPath = ?" + " and currentUserID="+this.currentUserID;
		
		db.execSQL(sql, new Object[]{DatabaseHelper.ToSecureString(item.ObjPath)});
		int lastSeparatorIndex = item.ObjPath.lastIndexOf("\\");
		if(lastSeparatorIndex<=0){return;}

		ObjItem parentObjItem = GetSingleItemByPath(item.ObjPath.substring(0, lastSeparatorIndex));
		if(parentObjItem!=null){
			UpdateSubObjItemsCount(parentObjItem, i32SubFilesCountIncrement, i32SubFoldersCountIncrement);
		}
	}

	/**
	 * Sets RefreshTime on the entry, matched by path when ObjID is 0 and by ObjID otherwise, and
	 * returns true when at least one row changed. The same path-or-ID choice recurs in the update
	 * methods below.
	 */
	public boolean UpdateLastRefreshTime(ObjItem objItem,long parent_id,Date date){
		if(objItem==null){ return false;}
		checkDBIfOpened();

		ContentValues value = new ContentValues();
		value.put("RefreshTime",date.getTime());
		if(objItem.ObjID == 0){
			return db.update(TABLE_NAME, value, "ObjPath=?", new String[]{""+DatabaseHelper.ToSecureString(objItem.ObjPath)}) > 0;
		}else{
			return db.update(TABLE_NAME, value, "objID=?", new String[]{""+objItem.ObjID}) > 0;
		}
	}

	/**
	 * Stores date, converted by StringUtil.LocalDateToUTC, as ModifyTime on rows matched by ObjID.
	 */
	public boolean UpdateLastUploadTime(long fileID,long parent_id,Date date){
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("ModifyTime", StringUtil.LocalDateToUTC(date).getTime());

		return db.update(TABLE_NAME, value, "objID=?", new String[]{""+fileID}) > 0;
	}

	public boolean UpdateLastUploadTime(ObjItem objItem,long parent_id,Date date){
		if(objItem==null){ return false;}
		checkDBIfOpened();

		ContentValues value = new ContentValues();
		value.put("ModifyTime", StringUtil.LocalDateToUTC(date).getTime());
		if(objItem.ObjID == 0){
			return db.update(TABLE_NAME, value, "ObjPath=?", new String[]{""+DatabaseHelper.ToSecureString(objItem.ObjPath)}) > 0;
		}else{
			return db.update(TABLE_NAME, value, "objID=?", new String[]{""+objItem.ObjID}) > 0;
		}
	}

	/**
	 * Unlike UpdateLastUploadTime, stores date's milliseconds without the UTC conversion.
	 */
	public boolean UpdateLastModifyTime(long fileID,long parent_id,Date date){
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("ModifyTime", date.getTime());

		return db.update(TABLE_NAME, value, "objID=?", new String[]{""+fileID}) > 0;
	}


	/**
	 * Takes epoch milliseconds directly, such as a File.lastModified value.
	 */
	public boolean UpdateLastModifyTimeWithLong(long fileID,long parent_id,long lastModifiedTime){
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("ModifyTime", lastModifiedTime);

		return db.update(TABLE_NAME, value, "objID=?", new String[]{""+fileID}) > 0;
	}

	/**
	 * Looks the entry up by path first and returns false when it is absent. Only ObjSize changes,
	 * so ancestor folder sizes are not adjusted.
	 */
	public boolean UpdateSizeModifyTimeWithTiny(String path, long size){
		checkDBIfOpened();
		ObjItem fileObjItem = GetSingleItemByPath(path);
		if(fileObjItem==null){return false;}
		ContentValues value = new ContentValues();
		value.put("ObjSize", size);

		if(fileObjItem.ObjID == 0){
			return db.update(TABLE_NAME, value, "ObjPath=? and currentUserID=" + this.currentUserID, new String[]{""+DatabaseHelper.ToSecureString(fileObjItem.ObjPath)}) > 0;
		}
		return db.update(TABLE_NAME, value, "objID=?", new String[]{""+fileObjItem.ObjID}) > 0;
	}

	/**
	 * Rewrites ObjID on rows holding objItemOld's ID and returns true when any row changed.
	 */
	public boolean UpdateObjID(ObjItem objItemOld, ObjItem objItemNew){
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("ObjID", objItemNew.ObjID);

		return db.update(TABLE_NAME, value, "objID=?", new String[]{""+objItemOld.ObjID}) > 0;
	}

	public boolean UpdateSize(ObjItem objItem,long fileID,long size){
		if(objItem==null){ return false;}
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("ObjSize", size);
		if(objItem.ObjID == 0){
			return db.update(TABLE_NAME, value, "ObjPath=?", new String[]{""+DatabaseHelper.ToSecureString(objItem.ObjPath)}) > 0;
		}else{
			return db.update(TABLE_NAME, value, "objID=?", new String[]{""+objItem.ObjID}) > 0;
		}
	}

	/**
	 * Stores the number in the Md5Code column, which SetCameraItem parses as packed camera state
	 * when a row is read as a camera.
	 */
	public boolean UpdateReference(ObjItem objItem,long reference){
		if(objItem==null){ return false;}
		checkDBIfOpened();
		ContentValues value = new ContentValues();
		value.put("Md5Code", reference);
		if(objItem.ObjID == 0){
			return db.update(TABLE_NAME, value, "ObjPath=?", new String[]{""+DatabaseHelper.ToSecureString(objItem.ObjPath)}) > 0;
		}else{
			return db.update(TABLE_NAME, value, "objID=?", new String[]{""+objItem.ObjID}) > 0;
		}
	}

	/**
	 * Matches the path case-insensitively via COLLATE NOCASE, so "\docs" finds "\Docs". Returns
	 * the first matching row, or null when none matches. The recursive updaters call this for each
	 * ancestor.
	 */
	public ObjItem GetSingleItemByPath(String path){
		checkDBIfOpened();
		
		Cursor userCursor = 
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+" WHERE ObjPath = ? COLLATE NOCASE" + " and currentUserID="+this.currentUserID+"  ", new String[]{DatabaseHelper.ToSecureString(path)});
		// A fresh cursor sits before its first row, and isAfterLast is true only when it has no
		// rows; that is how the empty case reaches the null return.
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem = SetItem(userCursor);

			userCursor.close();
			return objItem;
		}else{
			if(userCursor!=null){userCursor.close();}
		}
		
		return null;
	}

	/**
	 * Same lookup as GetSingleItemByPath, decoded through SetCameraItem instead.
	 */
	public CameraItem GetSingleCameraItemByPath(String path){
		checkDBIfOpened();

		Cursor userCursor =
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+" WHERE ObjPath=? COLLATE NOCASE" + " and currentUserID="+this.currentUserID+"  ", new String[]{DatabaseHelper.ToSecureString(path)});
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			CameraItem objItem = SetCameraItem(userCursor);

			userCursor.close();
			return objItem;
		}else{
			if(userCursor!=null){userCursor.close();}
		}

		return null;
	}

	/**
	 * The ID is written into the SQL as a quoted literal rather than bound as a parameter.
	 */
	public ObjItem GetSingleItemByObjID(Long objID){
		checkDBIfOpened();

		Cursor userCursor =
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+ TABLE_NAME +" WHERE objID='" + objID + "' COLLATE NOCASE" + " and currentUserID="+this.currentUserID+"  ", null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem = SetItem(userCursor);

			userCursor.close();
			return objItem;
		}else{
			if(userCursor!=null){userCursor.close();}
		}

		return null;
	}

	/**
	 * Reads the row at a rowid returned by InsertItemWithRowID, still limited to the current user.
	 */
	public ObjItem GetSingleItemByROWID(Long ROWID){
		checkDBIfOpened();

		Cursor userCursor =
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+" WHERE rowid='" + ROWID + "' COLLATE NOCASE" + " and currentUserID="+this.currentUserID+"  ", null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem = SetItem(userCursor);

			userCursor.close();
			return objItem;
		}else{
			if(userCursor!=null){userCursor.close();}
		}

		return null;
	}


	/**
	 * Returns the file at zero-based position index among parentPath's cached files, or null past
	 * the end. No ORDER BY is given, so positions depend on the order SQLite returns rows;
	 * GetCachedFileIndex counts over the same filter.
	 */
	public ObjItem GetCachedFile(String parentPath, int index, boolean bImagesOnly){
		checkDBIfOpened();

		String sql = "SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+
				" WHERE ObjType = 1" +
				" and parentID="+parentPath.hashCode()+ " and currentUserID="+this.currentUserID;

		if(bImagesOnly){
			// Compares the last four characters of the name, then the last five, against
			// StringUtil.strImgExtSet; for "cat.jpeg" these are "jpeg" and ".jpeg".
			sql += " and (lower(substr(ObjName, length(ObjName)-3)) in ("+StringUtil.strImgExtSet+")";
			sql += " or lower(substr(ObjName, length(ObjName)-4)) in ("+StringUtil.strImgExtSet+"))";
		}

		sql += " limit 1 offset " + index;
		
		Cursor userCursor = 
				db.rawQuery(sql, null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem = SetItem(userCursor);
			
			userCursor.close();
			return objItem;
		}
		userCursor.close();
		return null;
	}
	/**
	 * Walks parentPath's files in query order and returns the position of strPath, using an exact
	 * String.equals comparison. If strPath is absent, the result equals the number of rows, for
	 * example 3 for three files. A null or empty ObjPath stops the walk and yields 0.
	 */
	public int GetCachedFileIndex(String parentPath, String strPath, boolean bImagesOnly){
		checkDBIfOpened();


		String sql = "SELECT ObjPath FROM "+TABLE_NAME+
				" WHERE ObjType = 1" +
				" and parentID="+parentPath.hashCode()+ " and currentUserID="+this.currentUserID;

		if(bImagesOnly){
			sql += " and (lower(substr(ObjName, length(ObjName)-3)) in ("+StringUtil.strImgExtSet+")";
			sql += " or lower(substr(ObjName, length(ObjName)-4)) in ("+StringUtil.strImgExtSet+"))";
		}

		Cursor userCursor =
				db.rawQuery(sql, null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();

			int index = 0;
			String currentPath;
			while(!userCursor.isAfterLast()){
				currentPath = userCursor.getString(0);
				if(currentPath == null || currentPath.equals("")){index = 0; break;}
				if (currentPath.equals(strPath)) {break;}
				index++;
				userCursor.moveToNext();
			}
			userCursor.close();
			return index;
		}
		userCursor.close();
		return 0;
	}
	/**
	 * Returns all cached files (ObjType 1) directly under parentPath, or null rather than an empty
	 * list when there are none.
	 */
	public List<ObjItem> GetCachedFiles(String parentPath) {
		checkDBIfOpened();
		
		int parentID = parentPath.hashCode();
		
		List<ObjItem> cachedItems = new ArrayList<ObjItem>();
		
		Cursor userCursor = 
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+" WHERE ObjType = 1 and parentID="+ parentID + " and currentUserID="+this.currentUserID, null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem;
			while(!userCursor.isAfterLast()){
				objItem = SetItem(userCursor);
				cachedItems.add(objItem);
				
				userCursor.moveToNext();
			}
			userCursor.close();
			return cachedItems;
		}
		userCursor.close();
		return null;
	}
	/**
	 * Counts files only; folders under the same parent are excluded.
	 */
	public int GetCachedFilesCount(String parentPath) {
		checkDBIfOpened();
		
		int parentID = parentPath.hashCode();
		
		Cursor userCursor = 
				db.rawQuery("SELECT count(ObjID) FROM "+TABLE_NAME+" WHERE ObjType = 1 and parentID="+ parentID + " and currentUserID="+this.currentUserID, null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			
			userCursor.moveToFirst();
			int count = userCursor.getInt(0);

			userCursor.close();
			return count;
		}
		userCursor.close();
		return 0;
	}



	/**
	 * Top 0 means no limit.
	 */
	public List<ObjItem> GetCachedItems(String parentPath) {
		return GetCachedItems(parentPath,0,true);
	}
	/**
	 * Defaults to no limit with the expiry check on.
	 */
	public List<CameraItem> GetCachedCameraItems(String parentPath) {
		return GetCachedCameraItems(parentPath,0,true);
	}

	/**
	 * Deletes every row under the parent hash, folders and files alike, and returns true.
	 */
	public boolean DeleteCachedCamerasByParentID(String parentPath){
		checkDBIfOpened();

		String sql = "delete from "+TABLE_NAME+ " where parentID = "+parentPath.hashCode() + " and currentUserID="+this.currentUserID;
		db.execSQL(sql);

		return true;
	}

	/**
	 * Returns camera rows directly under parentPath. It returns null when the parent row is
	 * missing, when there are no children, or when the listing has expired. With bCheckExpired, a
	 * parent RefreshTime older than 1,296,000,000 ms removes the children before returning null.
	 */
	public List<CameraItem> GetCachedCameraItems(String parentPath, int Top,boolean bCheckExpired){
		checkDBIfOpened();

		CameraItem parentObjItem = GetSingleCameraItemByPath(parentPath);
		if(parentObjItem==null){
			return null;
		}

		Date checkReFreshTime = parentObjItem.RefreshTime;

		// cached camera lists expire after 15 days
		if(System.currentTimeMillis() - checkReFreshTime.getTime() > 15*24*60*60*1000l && bCheckExpired){
			DeleteCachedCamerasByParentID(parentPath);
			return null;
		}

		int parentID = parentPath.hashCode();

		List<CameraItem> cachedItems = new ArrayList<CameraItem>();

		// When Top is above 0 a LIMIT is appended; otherwise only spaces are added, so all rows
		// return in whatever order SQLite produces.
		Cursor userCursor =
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+
						" WHERE parentID="+ parentID + " and currentUserID="+this.currentUserID+" "+
						( Top > 0 ? "limit " + Top + " " : " ".concat( Top > 0 ? " order by modifytime aesc " : " " ) ), null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			CameraItem objItem;
			while(!userCursor.isAfterLast()){
				objItem = SetCameraItem(userCursor);
				cachedItems.add(objItem);

				userCursor.moveToNext();
			}
			userCursor.close();
			return cachedItems;
		}
		userCursor.close();
		return null;
	}
	

	/**
	 * Builds the same listing as GetCachedCameraItems, but maps rows with SetItem and skips the
	 * expiry check; it still returns null when parentPath itself has no row.
	 */
	public List<ObjItem> GetCachedItems(String parentPath, int Top,boolean bCheckExpired){
		checkDBIfOpened();

		ObjItem parentObjItem = GetSingleItemByPath(parentPath);
		if(parentObjItem==null){
			return null;
		}


		int parentID = parentPath.hashCode();

		List<ObjItem> cachedItems = new ArrayList<ObjItem>();

		Cursor userCursor = 
				db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+TABLE_NAME+
						" WHERE parentID="+ parentID + " and currentUserID="+this.currentUserID+" "+
						( Top > 0 ? "limit " + Top + " " : " ".concat( Top > 0 ? " order by modifytime aesc " : " " ) ), null);
		if ( userCursor != null && !userCursor.isAfterLast()){
			userCursor.moveToFirst();
			ObjItem objItem;
			while(!userCursor.isAfterLast()){
				objItem = SetItem(userCursor);
				cachedItems.add(objItem);
					
				userCursor.moveToNext();
			}
			userCursor.close();
			return cachedItems;
		}
		userCursor.close();
		return null;
	}

	/**
	 * Maps a row the same way as SetItem, then unpacks Md5Code into the camera fields.
	 */
	private CameraItem SetCameraItem(Cursor userCursor){
		if(!initilized){
			iCreateTime = userCursor.getColumnIndex("CreateTime");
			iCreatorID = userCursor.getColumnIndex("CreatorID");
			iMd5Code = userCursor.getColumnIndex("Md5Code");
			iModifyTime = userCursor.getColumnIndex("ModifyTime");
			iObjID = userCursor.getColumnIndex("ObjID");
			iObjName = userCursor.getColumnIndex("ObjName");
			iObjPath = userCursor.getColumnIndex("ObjPath");
			iObjSize = userCursor.getColumnIndex("ObjSize");
			iObjType = userCursor.getColumnIndex("ObjType");
			iPermission = userCursor.getColumnIndex("Permission");
			iShareID = userCursor.getColumnIndex("ShareID");
			iSubFilesCount = userCursor.getColumnIndex("SubFilesCount");
			iSubFoldersCount = userCursor.getColumnIndex("SubFoldersCount");
			iRefreshTime = userCursor.getColumnIndex("RefreshTime");
			initilized = true;
		}

		CameraItem objItem = new CameraItem();

		objItem.CreateTime = new Date(userCursor.getLong(iCreateTime));
		objItem.CreatorID = userCursor.getLong(iCreatorID);
		objItem.Md5Code = userCursor.getString(iMd5Code);
		objItem.ModifyTime = new Date( userCursor.getLong(iModifyTime));
		objItem.ObjID = userCursor.getLong(iObjID);
		// Collapses doubled single quotes, so a stored "it''s" reads back as "it's".
		objItem.ObjName = userCursor.getString(iObjName).replace("''", "'");
		objItem.ObjPath = userCursor.getString(iObjPath).replace("''", "'");
		objItem.ObjSize = userCursor.getLong(iObjSize);
		objItem.ObjType = userCursor.getInt(iObjType);
		objItem.Permission = userCursor.getInt(iPermission);
		objItem.ShareID = userCursor.getLong(iShareID);
		objItem.SubFilesCount  = userCursor.getInt(iSubFilesCount);
		objItem.SubFoldersCount  = userCursor.getInt(iSubFoldersCount);
		objItem.SourceType = "";
		objItem.RefreshTime  = new Date(userCursor.getLong(iRefreshTime));

		// Md5Code holds the camera state as "status_-_webrtc_-_historyLive[_-_shortStatus]"
		if(objItem.Md5Code == null || objItem.Md5Code.equalsIgnoreCase("")){
			objItem.Md5Code = "0_-_0_-_0_-_";
		}
		// Three parts are needed before indexing below; the default "0_-_0_-_0_-_" splits into
		// exactly three parts because Java's split drops the trailing empty one.
		if(objItem.Md5Code.split("_-_").length < 3){
			objItem.Md5Code = "0_-_0_-_0_-_";
		}

		// For "2_-_1_-_0", camStatus is "2", WebRTC is on and history live is off; a fourth part,
		// when present, becomes shortStatusDes.
		String[] items = objItem.Md5Code.split("_-_");
		objItem.camStatus = items[0];
		objItem.supportWebRTC = items[1].equals("1");
		objItem.supportHistoryLive = items[2].equals("1");
		if(items.length==4){
			objItem.shortStatusDes = items[3];
		}

		return objItem;
	}

	/**
	 * Reads the current row into a plain ObjItem; the cursor must already be positioned on a row.
	 */
	private ObjItem SetItem(Cursor userCursor){
		if(!initilized){
			iCreateTime = userCursor.getColumnIndex("CreateTime");
			iCreatorID = userCursor.getColumnIndex("CreatorID");
			iMd5Code = userCursor.getColumnIndex("Md5Code");
			iModifyTime = userCursor.getColumnIndex("ModifyTime");
			iObjID = userCursor.getColumnIndex("ObjID");
			iObjName = userCursor.getColumnIndex("ObjName");
			iObjPath = userCursor.getColumnIndex("ObjPath");
			iObjSize = userCursor.getColumnIndex("ObjSize");
			iObjType = userCursor.getColumnIndex("ObjType");
			iPermission = userCursor.getColumnIndex("Permission");
			iShareID = userCursor.getColumnIndex("ShareID");
			iSubFilesCount = userCursor.getColumnIndex("SubFilesCount");
			iSubFoldersCount = userCursor.getColumnIndex("SubFoldersCount");
			iRefreshTime = userCursor.getColumnIndex("RefreshTime");
			initilized = true;
		}
		
		ObjItem objItem = new ObjItem();

		objItem.CreateTime = new Date(userCursor.getLong(iCreateTime));
		objItem.CreatorID = userCursor.getLong(iCreatorID);
		objItem.Md5Code = userCursor.getString(iMd5Code);
		objItem.ModifyTime = new Date( userCursor.getLong(iModifyTime));
		objItem.ObjID = userCursor.getLong(iObjID);
		objItem.ObjName = userCursor.getString(iObjName).replace("''", "'");
		objItem.ObjPath = userCursor.getString(iObjPath).replace("''", "'");
		objItem.ObjSize = userCursor.getLong(iObjSize);
		objItem.ObjType = userCursor.getInt(iObjType);
		objItem.Permission = userCursor.getInt(iPermission);
		objItem.ShareID = userCursor.getLong(iShareID);
		objItem.SubFilesCount  = userCursor.getInt(iSubFilesCount);
		objItem.SubFoldersCount  = userCursor.getInt(iSubFoldersCount);
		// A failure while reading RefreshTime falls back to Date(0).
		try{
			objItem.RefreshTime = new Date( userCursor.getLong(iRefreshTime));
		}catch (Exception ex){
			objItem.RefreshTime = new Date(0);
		}

		return objItem;
	}
}
