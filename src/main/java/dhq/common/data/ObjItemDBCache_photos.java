/*
 * Caches photo and folder entries in the SQLite table DHQ_Photos, one set of rows per user from
 * ApplicationBase.GetCustomID(), and serves them back as ObjItem lists or AlbumBean cover lists.
 * Every instance shares one static database handle: the constructor opens it under a lock, and
 * each public method calls checkDBIfOpened again before it touches it. InsertItem writes rows,
 * SetItem and SetAlbumBean turn cursor rows back into objects, and every query string is built by
 * pasting in paths passed through DatabaseHelper.ToSecureString. Rows are matched either by
 * ParentPath, directly or by a backslash-bounded prefix, or by a range on ObjPath. Row order comes
 * from getSortStr, which reads a saved setting on each call.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dhq.common.util.ApplicationBase;
import dhq.common.util.LogUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjItemDBCache_photos implements IDBOperation{

	/**
	 * Static, so the helper is built once with the Context of whichever instance opens the
	 * database first.
	 */
	private static DatabaseHelper DBHelper;
	/**
	 * Shared by all instances; it is opened lazily and reopened whenever it is found null or
	 * closed.
	 */
	private static SQLiteDatabase db;
	/**
	 * Guards only the double-checked open in the constructor.
	 */
	private static final Object db_lock = new Object();
	private static final String TABLENAME = "DHQ_Photos";
	private static final String DatabaseNAME = "DHQ_FileFolders";

	/**
	 * Same columns in the same order as the table definition, so SELECT * and this list give
	 * identical column positions.
	 */
	private static final String QUERY_FIELD = "ParentPath, CreateTime, CreatorID, Md5Code, ModifyTime, ObjID, ObjName, ObjPath,ObjSize, ObjType, Permission, ShareID,SubFilesCount, SubFoldersCount, RefreshTime, parentID, currentUserID";
	/**
	 * Smaller column set used only by getCoversByLayerPath_first; SetAlbumBean reads no column
	 * outside this list.
	 */
	private static final String QUERY_FIELD_COVER = "ObjPath, ParentPath, ObjType, ModifyTime, ObjID, ObjName, currentUserID, ObjSize";
	/**
	 * CreateTime, ModifyTime and RefreshTime are declared as text but receive millisecond values
	 * from Date.getTime and are read back with getLong.
	 */
	private static final String TABLE_CREATE = "create table if not exists DHQ_Photos (ParentPath nvarchar(1024) , CreateTime  nvarchar(20) , CreatorID NUMERIC, Md5Code nvarchar(50), ModifyTime  nvarchar(20) , ObjID NUMERIC, ObjName nvarchar(256) , ObjPath nvarchar(1024),ObjSize NUMERIC,ObjType integer,Permission integer,ShareID NUMERIC,SubFilesCount integer,SubFoldersCount integer,RefreshTime nvarchar(30), parentID NUMERIC, currentUserID numeric);";
	/**
	 * Index on ObjPath, used by the exact lookups and the ObjPath range queries.
	 */
	private static final String TABLE_INDEX1 = "CREATE INDEX If not exists INDEX_PHOTOS" + " ON DHQ_Photos(ObjPath);";
	
	/**
	 * Set once SetItem has cached its column positions; from then on every cursor passed to
	 * SetItem must share that column layout.
	 */
	boolean initilized = false;
	/**
	 * Column positions cached by SetItem on its first call for this instance.
	 */
	private int iParentPath = 0;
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
	private int iRefreshTime = 0;

	/**
	 * Index statements handed to DatabaseHelper and run again each time checkDBIfOpened opens the
	 * handle.
	 */
	private String[] indexes = new String[1];

	private Context context;
	public ObjItemDBCache_photos(Context context) {
		// Must be filled before checkDBIfOpened runs, since that method passes the array to the
		// helper and executes each entry.
		indexes[0] = TABLE_INDEX1;
		this.context = context;
		// Double-checked open: the outer test skips the lock when the handle is already usable,
		// the inner test stops two threads from both opening it.
		if(db == null || !db.isOpen()){
			synchronized (db_lock) {
				if(db == null || !db.isOpen()){
					checkDBIfOpened();
				}
			}
		}
	}

	/**
	 * Creates the helper if needed; when the handle is null or closed it opens it and reruns the
	 * create-table and create-index statements, which are "if not exists" and do nothing when the
	 * objects are already there.
	 */
	private void checkDBIfOpened() {
		if (DBHelper == null) {
			DBHelper = new DatabaseHelper(context, TABLENAME,
					DatabaseNAME, TABLE_CREATE, indexes, 1);
		}

		if (db == null || !db.isOpen())
		{
			db = DBHelper.getReadableDatabase();
			db.execSQL(TABLE_CREATE);
			if (indexes != null) {
				for (int i = 0; i < indexes.length; i++) {
					db.execSQL(indexes[i]);
				}
			}
		}
	}

	/**
	 * Must be paired with EndTransaction on the same shared handle.
	 */
	public void BeginTransaction() {
		db.beginTransaction();
	}

	public void EndTransaction() {
		// Marks the transaction successful without any condition, so every write since
		// BeginTransaction is committed; this class offers no rollback call.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	
	/**
	 * Callers may pass a ContentValues that already holds other columns; the keys below overwrite
	 * any entries of the same name. CreateTime, ModifyTime and RefreshTime must be non-null
	 * because getTime is called on each. The schema has no unique key, so inserting the same
	 * ObjPath twice stores two rows.
	 */
	public synchronized void InsertItem(ObjItem theItem, String parentPath,ContentValues insertValue) {
		checkDBIfOpened();
		if (insertValue == null) {
			insertValue = new ContentValues();
		}
		String objPath = parentPath; 
		
		insertValue.put("ParentPath", parentPath);
		insertValue.put("CreateTime", theItem.CreateTime.getTime());
		insertValue.put("CreatorID", theItem.CreatorID);
		insertValue.put("Md5Code", theItem.Md5Code);
		insertValue.put("ModifyTime", theItem.ModifyTime.getTime());
		insertValue.put("ObjID", theItem.ObjID);
		insertValue.put("ObjName", theItem.ObjName);
		insertValue.put("ObjPath", theItem.ObjPath);
		insertValue.put("ObjSize", theItem.ObjSize);
		insertValue.put("ObjType", theItem.ObjType);
		insertValue.put("Permission", theItem.Permission);
		insertValue.put("ShareID", theItem.ShareID);
		insertValue.put("SubFilesCount", theItem.SubFilesCount);
		insertValue.put("SubFoldersCount", theItem.SubFoldersCount);
		// parentID is the String hash of the parent path; none of the reads in this class filter
		// on it.
		insertValue.put("parentID", objPath.hashCode());
		insertValue.put("RefreshTime", theItem.RefreshTime.getTime());
		// Stamps the current user; every read, update and delete here filters on this column.
		insertValue.put("currentUserID", ApplicationBase.getInstance().GetCustomID());

		db.insert(TABLENAME, null, insertValue);
	}

	/**
	 * Sets RefreshTime from the argument and ModifyTime from the item on each row with that exact
	 * ObjPath for the current user.
	 */
	public void UpdateItemWithRefreshModifyTime(ObjItem theItem,
			long modifyDateTime) {
		checkDBIfOpened();
		ContentValues updateValue = new ContentValues();
		updateValue.put("RefreshTime", modifyDateTime);
		updateValue.put("ModifyTime", theItem.ModifyTime.getTime());
		String w = "ObjPath='"
				+ DatabaseHelper.ToSecureString(theItem.ObjPath) +"' and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		db.update(TABLENAME, updateValue, w, null);
	}
	
	/**
	 * True if any row with ObjType 1 sits at any depth under the path. For "\A" it matches
	 * ParentPath "\A" and "\A\B", while the backslash before % keeps "\AB" out; LIMIT 1 stops at
	 * the first hit.
	 */
	public boolean containsChildByParentPath(String ObjectPath) {
		checkDBIfOpened();
		String sWhere = "SELECT * FROM " + TABLENAME + " WHERE (ParentPath='"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "' or ParentPath like '"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "\\%') and ObjType=1 and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" LIMIT 1";
		Cursor c = null;
		boolean result = false;
		c = db.rawQuery(sWhere, null);
		// A fresh cursor sits before its first row, so isAfterLast is true here only when the
		// query returned no rows; the same emptiness test is used throughout the class.
		if (c != null && !c.isAfterLast()) {
			result = true;
			c.close();
		}else{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Like containsChildByParentPath but without the equality branch, so only ObjType 1 rows at
	 * least one level below a direct child of the path count.
	 */
	public boolean containsChildByParentPathAndNotInclude(String ObjectPath) {
		checkDBIfOpened();
		String sWhere = "SELECT * FROM " + TABLENAME + " WHERE ParentPath like '"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "\\%' and ObjType=1 and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" LIMIT 1";
		Cursor c = null;
		boolean result = false;
		c = db.rawQuery(sWhere, null);
		if (c != null && !c.isAfterLast()) {
			result = true;
			c.close();
		}else{
			if (c != null) {
				c.close();
			}
		}
		return result;
		
	}
	
	/**
	 * Returns ObjType 0 rows at any depth under the path, with no limit and no ordering.
	 */
	public List<ObjItem> getFoldersByParentPath(String ObjectPath) {
		checkDBIfOpened();
		String sWhere = "SELECT * FROM " + TABLENAME + " WHERE (ParentPath='"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "' or ParentPath like '"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "\\%') and ObjType=0 and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		Cursor c = null;
		c = db.rawQuery(sWhere, null);
		List<ObjItem> lists = new ArrayList<ObjItem>();
		// On an empty result moveToFirst leaves the cursor after the last row, so this method
		// returns an empty list, not null as most list getters here do.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			lists.add(SetItem(c));
			c.moveToNext();
		}
		c.close();
		return lists;
	}
	
	/**
	 * Same test as containsChildByParentPath but with no ObjType filter.
	 */
	public boolean containsFileTypeChildByParentPath(String ObjectPath) {
		checkDBIfOpened();
		String sWhere = "SELECT * FROM " + TABLENAME + " WHERE (ParentPath='"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "' or ParentPath like '"
				+ DatabaseHelper.ToSecureString(ObjectPath) + "\\%') and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" LIMIT 1";
		Cursor c = null;
		boolean result = false;
		c = db.rawQuery(sWhere, null);
		if (c != null && !c.isAfterLast()) {
			result = true;
			c.close();
		}else{
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	
	/**
	 * COLLATE NOCASE makes the path comparison case-insensitive; if several rows match, only the
	 * first is turned into an item and the rest are ignored.
	 */
	public ObjItem GetSingleItemByPath(String path){
		checkDBIfOpened();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ObjPath='"
				+ DatabaseHelper.ToSecureString(path) + "' COLLATE NOCASE and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		Cursor c = null;
		ObjItem res = null;
		c = db.rawQuery(sWhere, null);
		if (c != null && !c.isAfterLast()) {
			c.moveToFirst();
			res = SetItem(c);
			c.close();
		}else{
			if (c != null) {
				c.close();
			}
		}
		return res;
		
	}
	
	/**
	 * Counts ObjType 1 rows whose parent is the path or lies anywhere below it. Count(*) always
	 * yields exactly one row, so moveToFirst and getLong(0) need no emptiness check.
	 */
	public int getFilesNumsbyLayerPath(String path){
		checkDBIfOpened();
		String sWhere = "SELECT Count(*) FROM " + TABLENAME + " WHERE (ParentPath like '"
				+ DatabaseHelper.ToSecureString(path) + "\\%' or ParentPath = '" 
				+ DatabaseHelper.ToSecureString(path) + "') and ObjType=1 and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		long start = System.currentTimeMillis();
		Cursor c = db.rawQuery(sWhere, null);
		Log.e("81822","getFilesNumsbyLayerPath consume :: " + (System.currentTimeMillis()-start));
		int res = 0;
		c.moveToFirst();
		res = (int) c.getLong(0);
		c.close();
		return res;
	}
	
	/**
	 * Counts only rows whose parent is exactly the path, which is what the direct cover lists
	 * report as their total.
	 */
	private int getDirectlyFilesNumByLayerPath(String path) {
		checkDBIfOpened();
		String sWhere = "SELECT Count(*) FROM " + TABLENAME
				+ " WHERE ParentPath = '" + DatabaseHelper.ToSecureString(path)
				+ "' and ObjType=1 and currentUserID="
				+ ApplicationBase.getInstance().GetCustomID();
		long start = System.currentTimeMillis();
		Cursor c = db.rawQuery(sWhere, null);
		Log.e("81822", "getFilesNumsbyLayerPath_root cusume :: "+(System.currentTimeMillis()- start));
		int res = 0;
		c.moveToFirst();
		res = (int)c.getLong(0);
		c.close();
		return res;
	}

	/**
	 * Builds up to coversNum cover beans from ObjType 1 rows directly in the path, returning null
	 * when there are none. Each bean carries the direct file count and the last path segment as
	 * its folder name.
	 */
	public List<AlbumBean> getCoversByLayerPath_first_root(String path, int coversNum){
		checkDBIfOpened();
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		String sWhere = "SELECT "+QUERY_FIELD+" FROM "+TABLENAME+" WHERE ParentPath = '" 
				+ DatabaseHelper.ToSecureString(path) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID()
				+ " and ObjType=1 order by ModifyTime " + getSortStr() +  " limit " +coversNum;
		
		long start = System.currentTimeMillis();
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()
				){
			c.close();
			return null;
		}else{
			int dirictNum = getDirectlyFilesNumByLayerPath(path);
			// Text after the last backslash, e.g. "\My Mobile Devices\Camera" gives "Camera"; with
			// no backslash, lastIndexOf returns -1 and the whole string is used.
			String name = path.substring(path.lastIndexOf("\\")+1);
			c.moveToFirst();
			int index = 0;
			while(!c.isAfterLast()){
				AlbumBean b = SetAlbumBean(c, dirictNum, name, index++, path);
				list.add(b);
				c.moveToNext();
			}
			Log.e("81822", "getCoversByLayerPath_first_root cusume :: "+(System.currentTimeMillis()-start));
			c.close();
		}
		return list;
	}
	
	/**
	 * Selects any ParentPath that begins with the path text, with no separator required, while the
	 * total comes from getFilesNumsbyLayerPath. Every bean gets the fixed name "All Photos".
	 */
	public List<AlbumBean> getAllCovers(String path, int coversNum){
		checkDBIfOpened();
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ParentPath like '"
				+ DatabaseHelper.ToSecureString(path) + "%' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + getSortStr() +  " limit " +coversNum;
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()){
			c.close();
			return null;
		}else{
			int dirictNum = getFilesNumsbyLayerPath(path);
			String name = path.substring(path.lastIndexOf("\\")+1);
			c.moveToFirst();
			int index = 0;
			while(!c.isAfterLast()){
				AlbumBean b = SetAlbumBean(c, dirictNum, "All Photos", index++, path);	
				// Replaces the layer path SetAlbumBean set, so these beans report path +
				// "\allpics", e.g. "\A\allpics" for "\A".
				String mpath = path+"\\allpics";
				b.setLayerPath(mpath);
				list.add(b);
				c.moveToNext();
			}
			c.close();
		}
		
		return list;
	}
	
	/**
	 * Same query and bean building as getAllCovers, with elapsed time logged at the end.
	 */
	public List<AlbumBean> getAllCovers_second(String path, int coversNum) {
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME
				+ " WHERE ParentPath like '" + DatabaseHelper.ToSecureString(path)
				+ "%' and currentUserID="
				+ ApplicationBase.getInstance().GetCustomID()
				+ " and ObjType=1 order by ModifyTime " + getSortStr()
				+ " limit " + coversNum;
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null || c.isAfterLast()) {
			c.close();
			return null;
		} else {
			int dirictNum = getFilesNumsbyLayerPath(path);
			String name = path.substring(path.lastIndexOf("\\") + 1);
			c.moveToFirst();
			int index = 0;
			while (!c.isAfterLast()) {
				AlbumBean b = SetAlbumBean(c, dirictNum, "All Photos",
						index++, path);
				String mpath = path + "\\allpics";
				b.setLayerPath(mpath);
				list.add(b);
				c.moveToNext();
			}
			Log.e("81822", "getAllCovers_second cusume :: "
					+ (System.currentTimeMillis() - start));
			c.close();
		}

		return list;
	}
	
	/**
	 * Picks covers by ObjPath instead of ParentPath, using a range on the indexed column in place
	 * of LIKE.
	 */
	public List<AlbumBean> getCoversByLayerPath_first(String path, int coversNum){
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		String p = DatabaseHelper.ToSecureString(path);
		// The bounds work because ']' is the character right after '\' in code order. For "\A",
		// any "\A\…" path sorts above "\A\" and below "\A]", which selects exactly the paths under
		// "\A\".
		String pt = p + "\\";		
		String pb = p + "]";
		String order = getSortStr();
		String sWhere = "SELECT " + QUERY_FIELD_COVER + " FROM " + TABLENAME + " WHERE ObjPath >'"
				+ pt + "'" 
				+ " and ObjPath<'" + pb + "'" 
				+ " and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + order +  " limit " +coversNum;
		// This cursor has the QUERY_FIELD_COVER columns, which is why SetAlbumBean finds its
		// column positions by name.
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()){
			c.close();
			return null;
		}else{
			// The total still counts by ParentPath, while the covers themselves were chosen by
			// ObjPath.
			int dirictNum = getFilesNumsbyLayerPath(path);
			String name = path.substring(path.lastIndexOf("\\")+1);
			c.moveToFirst();
			int index = 0;
			while(!c.isAfterLast()){
				AlbumBean b = SetAlbumBean(c, dirictNum, name, index++, path);
				list.add(b);
				c.moveToNext();
			}
			LogUtil.log("getCoversByLayerPath_first consume :: "+(System.currentTimeMillis()- start));
			Log.e("81822", "getCoversByLayerPath_first consume :: "+(System.currentTimeMillis()- start)+"..."+path+".."+coversNum);
			c.close();
		}
		return list;
	}
	
	
	/**
	 * Covers from rows directly in the path, with the direct-only count as the total.
	 */
	public List<AlbumBean> getCoversByLayerPath_second(String path, int coversNum){
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ParentPath = '"
				+ DatabaseHelper.ToSecureString(path) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + getSortStr() +  " limit " +coversNum;
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()){
			c.close();
			return null;
		}else{
			int dirictNum = getDirectlyFilesNumByLayerPath(path);
			String name = path.substring(path.lastIndexOf("\\")+1);
			c.moveToFirst();
			int index =0;
			while(!c.isAfterLast()){
				AlbumBean b = SetAlbumBean(c, dirictNum, name, index++, path);
				list.add(b);
				c.moveToNext();
			}
			Log.e("81822", "getCoversByLayerPath_second cusume :: "+(System.currentTimeMillis()- start));
			c.close();
		}
		return list;
	}
	
	/**
	 * Lists the folders directly under parentPath that have at least one ObjType 1 row somewhere
	 * below them; this runs one extra query per folder. When parentPath itself directly holds such
	 * rows, an entry for "\My Mobile Devices" is added at the end. Returns null only when there
	 * are no folders and no direct rows.
	 */
	public List<ObjItem> GetCachedItemsInFirstLayer(String parentPath) {
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		String sWhere = "SELECT " + "ParentPath, CreateTime, CreatorID, Md5Code, ModifyTime, ObjID, ObjName, ObjPath,ObjSize, ObjType, Permission, ShareID,SubFilesCount, SubFoldersCount, RefreshTime, parentID, currentUserID" + " FROM " + TABLENAME + " WHERE ParentPath = '"
				+ DatabaseHelper.ToSecureString(parentPath) + "' and "
				+ " ObjType=0 and currentUserID="+ApplicationBase.getInstance().GetCustomID()
				+ " order by ModifyTime " + getSortStr() ;
				
		Cursor c = db.rawQuery(sWhere, null);
		Log.e("81822", "GetCachedItemsInFirstLayer consume 1:: "+(System.currentTimeMillis()- start));
		ObjItem tofind;
		List<ObjItem> list = new ArrayList<ObjItem>();
		if (c == null || c.isAfterLast()) {
			if(containsFilesInRoot(parentPath)){
				// Only ObjPath and ObjType are set on this entry; every other field keeps its
				// ObjItem default.
				ObjItem metaRoot = new ObjItem();
				metaRoot.ObjPath = "\\My Mobile Devices";
				metaRoot.ObjType = 0;
				list.add(metaRoot);
			}else{
				c.close();
				return null;
			}
		} else {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				tofind = SetItem(c);
				// Folders with nothing of ObjType 1 anywhere beneath them are dropped from the
				// list.
				if(containsChildByParentPath(tofind.ObjPath)){
					list.add(tofind);
				}
				c.moveToNext();
			}
			c.close();
			if(containsFilesInRoot(parentPath)){
				ObjItem metaRoot = new ObjItem();
				metaRoot.ObjPath = "\\My Mobile Devices";
				metaRoot.ObjType = 0;
				list.add(metaRoot);
			}
		}
		Log.e("81822", "GetCachedItemsInFirstLayer consume 2:: "+(System.currentTimeMillis()- start));
		Log.e("81822", "GetCachedItemsInFirstLayer consume 3:: "+(System.currentTimeMillis()- start));
		Log.e("81822", "GetCachedItemsInFirstLayer consume 4:: "+(System.currentTimeMillis()- start));
		return list;
	}
	
	/**
	 * True when at least one ObjType 1 row has exactly this parent.
	 */
	private boolean containsFilesInRoot(String p){
		checkDBIfOpened();
		String sWhere = "SELECT " + "* " + " FROM " + TABLENAME + " WHERE ParentPath='"
				+ DatabaseHelper.ToSecureString(p) + "' and ObjType=1 and currentUserID=" + ApplicationBase.getInstance().GetCustomID() + " limit 1";
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null || c.isAfterLast()) {
			c.close();
			return false;
		}else{
			c.close();
			return true;
		}
	}
	
	
	/**
	 * Returns every ObjType 1 row whose ObjPath begins with path + "\", in getSortStr order, or
	 * null if there are none.
	 */
	public List<ObjItem> GetCachedItemsInSecondLayer(String path){
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<ObjItem> list = new ArrayList<ObjItem>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ObjPath like '"
				+ DatabaseHelper.ToSecureString(path) + "\\%' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + getSortStr() ;
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()){
			c.close();
			return null;
		}else{
			c.moveToFirst();
			while(!c.isAfterLast()){
				list.add(SetItem(c));
				c.moveToNext();
			}
			Log.e("81822", "GetCachedItemsInSecondLayer cusume :: "+(System.currentTimeMillis()-start));
			c.close();
			return list;
		}
	}
	
	
	/**
	 * Full, unlimited list of ObjType 1 rows under the path, selected with the same ObjPath range
	 * as getCoversByLayerPath_first.
	 */
	public List<ObjItem> GetCachedItems_all(String path){
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<ObjItem> list = new ArrayList<ObjItem>();
		String p = DatabaseHelper.ToSecureString(path);
		String pt = p + "\\";		
		String pb = p + "]";
		String order = getSortStr();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ObjPath >'"
				+ pt + "'" 
				+ " and ObjPath<'" + pb + "'" 
				+ " and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + order ;
		Cursor c = db.rawQuery(sWhere, null);
		if(c == null || c.isAfterLast()){
			c.close();
			return null;
		}else{
			// getCount makes the cursor count the whole result before the loop begins.
			Log.e("81922", "GetCachedItems_all consume middle:: "+(System.currentTimeMillis()-start)+"::"+c.getCount());
			c.moveToFirst();
			while(!c.isAfterLast()){
				list.add(SetItem(c));
				c.moveToNext();
			}
			
			Log.e("81922", "GetCachedItems_all consume :: "+(System.currentTimeMillis()-start));
			c.close();
			return list;
		}
		
	}
	
	/**
	 * Same query and result as GetCachedItemsInSecondLayer.
	 */
	public List<ObjItem> GetCachedItemsInThirdLayer_all(String path) {
		
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<ObjItem> list = new ArrayList<ObjItem>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ObjPath like '"
				+ DatabaseHelper.ToSecureString(path) + "\\%' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + getSortStr();		
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null || c.isAfterLast()) {
			c.close();
			return null;
		} else {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(SetItem(c));
				c.moveToNext();
			}
			Log.e("81822", "GetCachedItemsInThirdLayer_all cusume :: "+(System.currentTimeMillis()-start));
			c.close();
			return list;
		}
		
	}
	/**
	 * ObjType 1 rows directly in the path, sorted; returns null both when the cursor is null and
	 * when it is empty.
	 */
	public List<ObjItem> GetCachedItemsInThirdLayer(String path) {
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		List<ObjItem> list = new ArrayList<ObjItem>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ParentPath = '"
				+ DatabaseHelper.ToSecureString(path) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1 order by ModifyTime " + getSortStr();
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null ) {
			return null;
		}
		else if (c.isAfterLast()) {
			c.close();
			return null;
		} else {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(SetItem(c));
				c.moveToNext();
			}
			Log.e("81822", "GetCachedItemsInThirdLayer cusume :: "+(System.currentTimeMillis()-start));
			c.close();
			return list;
		}
		
	}
	
	/**
	 * Direct ObjType 0 rows keyed by ObjPath; if two rows share an ObjPath, the later one replaces
	 * the earlier. Returns null when there are none.
	 */
	public Map<String, ObjItem> GetDirectlyCachedFolderItems(String parentPath) {
		checkDBIfOpened();
		long start = System.currentTimeMillis();
		Map<String, ObjItem> res = new HashMap<String, ObjItem>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ParentPath = '" +
		 DatabaseHelper.ToSecureString(parentPath) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID() +" and ObjType=0 ";		 
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null ) {
			return null;
		}
		else if (c.isAfterLast()) {
			c.close();
			return null;
		} else {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ObjItem item = SetItem(c);
				res.put(item.ObjPath, item);
				c.moveToNext();
			}
			Log.e("81822", "GetCachedItemsInThirdLayer cusume :: "+(System.currentTimeMillis()-start));
			c.close();
			return res;
		}
	}

	/**
	 * ObjType 1 rows directly in parentPath, with no ORDER BY, so the order is whatever SQLite
	 * returns; null when empty.
	 */
	public List<ObjItem> GetCachedItems(String parentPath) {
		checkDBIfOpened();
		List<ObjItem> list = new ArrayList<ObjItem>();
		String sWhere = "SELECT " + QUERY_FIELD + " FROM " + TABLENAME + " WHERE ParentPath ='"
				+ DatabaseHelper.ToSecureString(parentPath) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID()+" and ObjType=1";
		Cursor c = db.rawQuery(sWhere, null);
		if (c == null || c.isAfterLast()) {
			c.close();
			return null;
		} else {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(SetItem(c));
				c.moveToNext();
			}
			c.close();
			return list;
		}
	}
	
	/**
	 * totalSize and parentFolderName are copied onto the bean unchanged. parentFolderIndex only
	 * decides whether the bean is flagged, and the stored folder index is always -1.
	 */
	private AlbumBean SetAlbumBean(Cursor c, int totalSize, String parentFolderName,int parentFolderIndex, String parentPath){
		// cover queries use a different column order, so indexes are looked up per cursor
		int iObjPath = c.getColumnIndex("ObjPath");
		int iParentPath = c.getColumnIndex("ParentPath");
		int iObjName = c.getColumnIndex("ObjName");
		int iObjID = c.getColumnIndex("ObjID");
		int iModifyTime = c.getColumnIndex("ModifyTime");
		int iObjSize = c.getColumnIndex("ObjSize");
		
		AlbumBean b = new AlbumBean();
		b.setTotalSize(totalSize);
		b.setLayerPath(parentPath);
		b.setFileSize(c.getInt(iObjSize));
		b.setParentFolderName(parentFolderName);
		b.setParentPath(c.getString(iParentPath));
		// Any pair of apostrophes in the stored name or path is collapsed to one before it reaches
		// the bean.
		b.setName(c.getString(iObjName).replace("''", "'"));
		b.setFileID(c.getLong(iObjID));
		b.setFilePath(c.getString(iObjPath).replace("''", "'") );
		b.setModifyDate(StringUtil.UTCToLocalDate(new Date(c.getLong(iModifyTime))));
		b.setParentFolderIndex(-1);
		// Only the first bean of each list (index 0) gets setIsNewTimeOrName(true).
		if(parentFolderIndex==0)
		{
			b.setIsNewTimeOrName(true);
		}
		return b;
	}

	/**
	 * Column positions are resolved once per instance and then reused, which holds only because
	 * both SELECT * and QUERY_FIELD give the same layout. A new query with a different column
	 * order passed here would read the wrong columns. ParentPath, parentID and currentUserID are
	 * not copied onto the item.
	 */
	private ObjItem SetItem(Cursor c) {
		if (!initilized) {
			iParentPath = c.getColumnIndex("ParentPath");
			iCreateTime = c.getColumnIndex("CreateTime");
			iCreatorID = c.getColumnIndex("CreatorID");
			iMd5Code = c.getColumnIndex("Md5Code");
			iModifyTime = c.getColumnIndex("ModifyTime");
			iObjID = c.getColumnIndex("ObjID");
			iObjName = c.getColumnIndex("ObjName");
			iObjPath = c.getColumnIndex("ObjPath");
			iObjSize = c.getColumnIndex("ObjSize");
			iObjType = c.getColumnIndex("ObjType");
			iPermission = c.getColumnIndex("Permission");
			iShareID = c.getColumnIndex("ShareID");
			iSubFilesCount = c.getColumnIndex("SubFilesCount");
			iSubFoldersCount = c.getColumnIndex("SubFoldersCount");
			iRefreshTime = c.getColumnIndex("RefreshTime");
			initilized = true;
		}

		ObjItem theItem = new ObjItem();
		theItem.CreateTime = new Date(c.getLong(iCreateTime));
		theItem.CreatorID = c.getLong(iCreatorID);
		theItem.Md5Code = c.getString(iMd5Code);
		theItem.ModifyTime = new Date(c.getLong(iModifyTime));
		theItem.ObjID = c.getLong(iObjID);
		// Doubled apostrophes in ObjName and ObjPath are collapsed, as in SetAlbumBean.
		theItem.ObjName = c.getString(iObjName).replace("''", "'");
		theItem.ObjPath = c.getString(iObjPath).replace("''", "'") ;
		theItem.ObjSize = c.getLong(iObjSize);
		theItem.ObjType = c.getInt(iObjType);
		theItem.Permission = c.getInt(iPermission);
		theItem.ShareID = c.getLong(iShareID);
		theItem.SubFilesCount = c.getInt(iSubFilesCount);
		theItem.SubFoldersCount = c.getInt(iSubFoldersCount);
		theItem.RefreshTime = new Date(c.getLong(iRefreshTime));
		return theItem;
	}

	/**
	 * Leaves the shared static handle open, so other instances can keep using it.
	 */
	@Override
	public void Close() {
		
	}
	
	/**
	 * 删除直接显示的phtotos
	 * @param parentPath
	 */
	public boolean DeleteDirectlyFileFolders(String parentPath){
		checkDBIfOpened();
		String stmt = "delete from "+ TABLENAME + 
				" where (ParentPath = '" +
				DatabaseHelper.ToSecureString(parentPath) + "') and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		
		try {
			db.execSQL(stmt);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 删除所有显示的photos
	 * @param parentPath
	 */
	public boolean DeleteCachedItemsByParentPath(String parentPath) {
		checkDBIfOpened();
		String stmt = "delete from "+ TABLENAME + 
				" where (ParentPath LIKE '" +
				DatabaseHelper.ToSecureString(parentPath) + "\\%' or ParentPath = '"
				+ DatabaseHelper.ToSecureString(parentPath) + "') and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		try {
			db.execSQL(stmt);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 删除所有显示的图片
	 * @param parentPath
	 */
	public boolean DeleteCachedItemsByRequestPath(String parentPath) {
		checkDBIfOpened();
		String stmt = "";
		// The path "\My Mobile Devices", matched regardless of case, is the same text
		// GetCachedItemsInFirstLayer uses for its added entry; for it only direct rows are
		// removed, and any other path removes the whole subtree as DeleteCachedItemsByParentPath
		// does.
		if(parentPath.equalsIgnoreCase("\\My Mobile Devices")){
			stmt  = "delete from "+ TABLENAME + 
					" where ParentPath = '" +
					DatabaseHelper.ToSecureString(parentPath) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		}
		else{
			stmt = "delete from "+ TABLENAME + 
					" where (ParentPath LIKE '" +
					DatabaseHelper.ToSecureString(parentPath) + "\\%' or ParentPath = '"
					+ DatabaseHelper.ToSecureString(parentPath) + "') and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		}
		
		try {
			db.execSQL(stmt);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Removes rows whose ObjPath matches exactly and with case counted, unlike the NOCASE lookup
	 * in GetSingleItemByPath; failures are printed and ignored.
	 */
	public void deleteFilebyPath(String path) {
		checkDBIfOpened();
		String stmt = "delete from "+ TABLENAME + 
				" where ObjPath = '" + 
				DatabaseHelper.ToSecureString(path) + "' and currentUserID="+ApplicationBase.getInstance().GetCustomID();
		try {
			db.execSQL(stmt);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the setting on every call, so a change applies to the next query. A parsed value of 0
	 * gives " DESC" on ModifyTime and any other value gives " ASC"; the leading space lets callers
	 * append the result directly after "order by ModifyTime".
	 */
	public String getSortStr(){
		String alpha = SystemSettings.GetValue(context, "SORT_FIELD_ALBUM_SERVER");
		int alphaIndex = StringUtil.StrToInt(alpha);
		String rs;
		if(alphaIndex == 0 ){
			rs = " DESC";
		}else{
			rs = " ASC";
		}
		return rs;
	}
}
