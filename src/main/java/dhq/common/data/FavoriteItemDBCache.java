/*
 * Caches favorite items in a local SQLite table, where every query and update filters on the
 * customer id that ApplicationBase reports at call time. All instances share one static database
 * handle, opened lazily under db_lock in the constructor, and each public method re-runs
 * checkDBIfOpened before using it. Each row carries SYNCED (0 means a local change is pending) and
 * OPRATION (1 changed, 2 deleted locally). Callers use these flags to find pending edits with
 * ifContainsNotSynced, mark them done with tagAllSynced, and purge rows with
 * deleteFavoritesTagWithDelete or deleteFavoritesSyncted.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;
import dhq.common.util.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteItemDBCache implements IDBOperation{
	private static SQLiteDatabase db;

	private static DatabaseHelper DBHelper;

	private static final String DatabaseNAME = "DHQ_FileFolders";

	/**
	 * Holds the index statements run after the table is created; the constructor fills it before
	 * the database is opened.
	 */
	private String[] indexes = new String[1];	
	private static final String TABLE_CREATE = "create table if not exists DHQ_FAVORITELIST (CUSTOMID NUMERIC, PATH nvarchar(1024), " +
			"NAME nvarchar(512) , CUSNAME nvarchar(512) ," +
			"CREATETIME nvarchar(50) , MODIFYTIME nvarchar(50) , APPTYPE integer, PATHFROM integer," +
			"SYNCED integer, OPRATION integer, Addition1 nvarchar(512) , Addition2 nvarchar(512) );";
	
	private static final String DATABASE_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON DHQ_FAVORITELIST(CUSTOMID,PATH);"; 
	
	private static final String Table_NAME = "DHQ_FAVORITELIST";
	/**
	 * Columns returned by every SELECT here; SetItem finds them by name, so their order can change
	 * freely.
	 */
	private static final String QUERY_FIELD = "CUSTOMID, PATH, " +
			"NAME, CUSNAME, " +
			"CREATETIME, MODIFYTIME, APPTYPE, PATHFROM," +
			" SYNCED, OPRATION, Addition1";
	private   Context context;
	private   static Object db_lock = new Object();
	
	
	long currentUserID =0;
	

	public FavoriteItemDBCache(Context context) {
		super();
		indexes[0]=DATABASE_INDEX1;
		this.context = context;
		// Double-checked open: the outer test skips the lock once the shared handle is open, and
		// the inner test stops two threads from both opening it.
		if(db==null || !db.isOpen())
			synchronized (db_lock)
			{
				if(db==null || !db.isOpen())
				    checkDBIfOpened();
			}
		 
		currentUserID = ApplicationBase.getInstance().GetCustomID();
	}
	boolean initilized=false;
	private void checkDBIfOpened()
	{
		 try{ 
				if(DBHelper==null)
					DBHelper = new DatabaseHelper(context, Table_NAME, DatabaseNAME, TABLE_CREATE, indexes,1);
				if(db ==null || !db.isOpen()){
					 db= DBHelper.getReadableDatabase();
					 // Both statements use "if not exists", so repeating them on a reopen leaves
					 // an existing table and index untouched; any exception is logged and
					 // swallowed, so db can stay null.
					 db.execSQL(TABLE_CREATE);
					 if(indexes!=null)
						 for(String index : indexes)
							 db.execSQL(index);
				}}
			     catch(Exception e)
			     {
			    	 e.printStackTrace();
			    	 XLog.logINFOToFile( FavoriteItemDBCache.class.getName(), e.getMessage() );
			     }
	}
	
	
	public void BeginTransaction()
	{
		db.beginTransaction();
	}
	
	public void EndTransaction()
	{
		// Every transaction is marked successful before it ends, so all writes since
		// BeginTransaction are committed; the two calls must be paired on the same thread.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public boolean ifContainsPath(String path)
	{
		checkDBIfOpened();
		
		List<FavoriteItem> tmpItemList=new ArrayList<FavoriteItem>();
		// Only unsynced rows count, so a path whose row is already synced reports false.
		Cursor cursor=db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+Table_NAME
				+" WHERE PATH = '" + DatabaseHelper.ToSecureString(path)+"' and SYNCED = 0 and CUSTOMID="+ApplicationBase.getInstance().GetCustomID(), null);
		// On a fresh cursor isAfterLast is true only when the result has no rows, so this detects
		// an empty match.
		if(cursor==null||cursor.isAfterLast())
		{
			if(cursor!=null)
				cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}
	
	public boolean InsertItem(FavoriteItem fileCacheItem,int ifSync)
	{
		checkDBIfOpened();
		
		// Only an unsynced row with the same path blocks the insert; in that case nothing is
		// written and false is returned.
		boolean ifContain=ifContainsPath(fileCacheItem.path);
		if(ifContain)
			return false;
		ContentValues initialValues = new ContentValues();		
		initialValues.put("CUSTOMID", fileCacheItem.customId);
		initialValues.put("PATH", fileCacheItem.path);
		initialValues.put("NAME", fileCacheItem.name);
		initialValues.put("CUSNAME", fileCacheItem.customName);
		initialValues.put("CREATETIME", fileCacheItem.CreateTime);
		initialValues.put("APPTYPE", fileCacheItem.appType);
		initialValues.put("PATHFROM", fileCacheItem.favoriteFrom);
		// ifSync is stored as given; InsertItems passes 1, so bulk-loaded rows start out synced.
		initialValues.put("SYNCED", ifSync);
		initialValues.put("OPRATION", 0);
		
		long count = db.insert( Table_NAME, null, initialValues );

		return (count > 0);
	}
	
	/**
	 * Marks the row unsynced so it gets pushed later, and as changed (OPRATION 1) unless an unsynced
	 * operation is already pending, which is kept. PATH and NAME
	 * are not rewritten.
	 */
	public boolean updateItem(FavoriteItem fileCacheItem,int ifSync)
	{
		checkDBIfOpened();
		
		boolean ifContain=ifContainsPath(fileCacheItem.path);
		ContentValues initialValues = new ContentValues();		
		initialValues.put("CUSTOMID", fileCacheItem.customId);
		initialValues.put("CUSNAME", fileCacheItem.customName);
		initialValues.put("CREATETIME", fileCacheItem.CreateTime);
		initialValues.put("APPTYPE", fileCacheItem.appType);
		initialValues.put("PATHFROM", fileCacheItem.favoriteFrom);
		initialValues.put("SYNCED", 0);
		if(!ifContain)
			initialValues.put("OPRATION", 1);
		
		// Matches every row with this path for the current customer; the result is the number of
		// rows changed, so false means no such row.
		long count = db.update(Table_NAME, initialValues, "PATH=? and CUSTOMID=?", 
				                  new String[]{""+fileCacheItem.path,""+ApplicationBase.getInstance().GetCustomID()} );

		return (count > 0) ? true:false;
	}
	
	public void InsertItems(List<FavoriteItem> fileCacheItems)
	{
		if(fileCacheItems!=null&&fileCacheItems.size()>0)
		{
			checkDBIfOpened();
			
			// One transaction covers the whole list, so the rows are committed together at the
			// end.
			BeginTransaction();
			for(FavoriteItem item : fileCacheItems)
			{
				// Items whose path already has an unsynced row are skipped by InsertItem.
				InsertItem(item,1);
			}
			EndTransaction();
		}
	}
	
	public void deleteFavoritebyPath(String path)
	{
		checkDBIfOpened();
		
		// Removes the row outright, whatever its sync state; SQL errors are printed and ignored.
		String sql="delete from "+Table_NAME+" where PATH = '"+DatabaseHelper.ToSecureString(path)+"' and CUSTOMID="+ApplicationBase.getInstance().GetCustomID();
		try{
		    db.execSQL(sql);
		}catch(SQLException sqe)
		{
			sqe.printStackTrace();
		}
	}
	
	public void deleteFavoritebyTagIt(String path)
	{
		checkDBIfOpened();
		
		// Soft delete: the row stays, marked pending (SYNCED 0) with OPRATION 2, which hides it
		// from GetFavoritesItems.
		String sql="UPDATE "+Table_NAME+" SET SYNCED=0, OPRATION=2 where PATH = '"+DatabaseHelper.ToSecureString(path)+"' and CUSTOMID="+ApplicationBase.getInstance().GetCustomID();
		try{
		    db.execSQL(sql);
		}catch(SQLException sqe)
		{
			sqe.printStackTrace();
		}
	}
	public void deleteFavoritesTagWithDelete()
	{
		checkDBIfOpened();
		
		// Purges every row marked deleted, whether or not it has been synced.
		String sql="delete from "+Table_NAME+" where OPRATION = 2 and CUSTOMID="+ApplicationBase.getInstance().GetCustomID();
		try{
			db.execSQL(sql);
		}catch(SQLException sqe)
		{
			sqe.printStackTrace();
		}
	}
	
	public void deleteFavoritesSyncted()
	{
		checkDBIfOpened();
		
		// Drops rows already synced and keeps rows with pending local changes.
		String sql="delete from "+Table_NAME+" where SYNCED = 1 and CUSTOMID="+ApplicationBase.getInstance().GetCustomID();
		try{
		    db.execSQL(sql);
		}catch(SQLException sqe)
		{
			sqe.printStackTrace();
		}
	}
	
	public boolean ifContainsNotSynced()
	{  
		checkDBIfOpened();
		List<FavoriteItem> tmpItemList=new ArrayList<FavoriteItem>();
        // True if any row of the current customer has a pending change.
        Cursor cursor=db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+Table_NAME
        		+" WHERE SYNCED = 0 and CUSTOMID="+ApplicationBase.getInstance().GetCustomID(), null);
        if(cursor==null||cursor.isAfterLast())
        {
        	if(cursor!=null)
        		cursor.close();
        	return false;
        }
        cursor.close();
        return true;
	}
	
	public boolean tagAllSynced()
	{  
		checkDBIfOpened();
		ContentValues initialValues = new ContentValues();		
		
		initialValues.put("SYNCED", 1);
		
		// Sets SYNCED to 1 on every row of the customer but leaves OPRATION unchanged.
		long count = db.update(Table_NAME, initialValues, "CUSTOMID=?", 
				                  new String[]{""+ApplicationBase.getInstance().GetCustomID()} );
        return count>0;
	}
	
	public List<FavoriteItem> GetFavoritesItems()
	{   
		checkDBIfOpened();
		List<FavoriteItem> tmpItemList=new ArrayList<FavoriteItem>();
        Cursor cursor=db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+Table_NAME
        		+" WHERE CUSTOMID="+ApplicationBase.getInstance().GetCustomID(), null);
        // No rows gives null rather than an empty list.
        if(cursor==null||cursor.isAfterLast())
        {
        	cursor.close();
        	return null;
        }
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			FavoriteItem tmpItem = SetItem(cursor);
			// Worked case: a row with SYNCED 0 and OPRATION 2 is skipped; after tagAllSynced it
			// has SYNCED 1 and is listed again until deleteFavoritesTagWithDelete removes it.
			if(tmpItem.ifSynced!=0||tmpItem.operation!=2)//如果本地已经被删除了不显示
			{
			   tmpItemList.add(SetItem(cursor));
			}
			cursor.moveToNext();
		}
		cursor.close();
		return tmpItemList;
	}
	
	public FavoriteItem GetFavoritesOneItem(String path)
	{  
		checkDBIfOpened();
		
        // Returns the first matching row, marked deleted or not, or null when the path is absent.
        Cursor cursor=db.rawQuery("SELECT "+QUERY_FIELD+" FROM "+Table_NAME
        		+" WHERE PATH = '"+ DatabaseHelper.ToSecureString(path)+"' and CUSTOMID="+ApplicationBase.getInstance().GetCustomID(), null);
        if(cursor==null||cursor.isAfterLast())
        {
        	cursor.close();
        	return null;
        }
		cursor.moveToFirst();
        FavoriteItem tmp = SetItem(cursor);
        cursor.close();
        return tmp;
	}
	
	private int CUSTOMID_position=0, PATH_position=0, NAME_position=0, CUSNAME_position=0, 
			CREATETIME_position=0, MODIFYTIME_position=0, APPTYPE_position=0,
			PATHFROM_position=0, SYNCED_position=0, OPRATION_position=0;
	/**
	 * Copies the current cursor row into a new FavoriteItem, finding each column's index by name.
	 */
	private FavoriteItem SetItem(Cursor cursor)
	{
		if(!initilized)
		{
			CUSTOMID_position=cursor.getColumnIndex("CUSTOMID");
			PATH_position=cursor.getColumnIndex("PATH"); 
			NAME_position=cursor.getColumnIndex("NAME");
			CUSNAME_position=cursor.getColumnIndex("CUSNAME"); 
			CREATETIME_position=cursor.getColumnIndex("CREATETIME");
			MODIFYTIME_position=cursor.getColumnIndex("MODIFYTIME");
			APPTYPE_position=cursor.getColumnIndex("APPTYPE"); 
			PATHFROM_position=cursor.getColumnIndex("PATHFROM");
			SYNCED_position=cursor.getColumnIndex("SYNCED"); 
			OPRATION_position=cursor.getColumnIndex("OPRATION");
		}
		
		FavoriteItem tmp = new FavoriteItem();
		
		tmp.customId=cursor.getLong(CUSTOMID_position); 
		tmp.path=cursor.getString(PATH_position);
		tmp.name=cursor.getString(NAME_position); 
		tmp.customName=cursor.getString(CUSNAME_position);
		tmp.CreateTime=cursor.getString(CREATETIME_position); 
		tmp.appType=cursor.getInt(APPTYPE_position);
		tmp.favoriteFrom=cursor.getInt(PATHFROM_position);
		tmp.ifSynced=cursor.getInt(SYNCED_position);
		tmp.operation=cursor.getInt(OPRATION_position);
		return tmp;
	}
	
	/**
	 * Does nothing; the shared static database stays open for other instances.
	 */
	@Override
	public void Close() {
		
	}


}
