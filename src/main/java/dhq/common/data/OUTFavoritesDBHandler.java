/*
 * Stores favorite folders in a FolderFavorites table inside a SQLite file whose folder and file
 * name the caller supplies. All instances share one static helper and connection. The helper is
 * built on the first open with that instance's paths, and each data method reopens the connection
 * if it was closed. Reads and deletes filter on the application's current customer ID, while
 * inserts take the ID from each item. Batch inserts run inside one transaction.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;
import dhq.common.util.db.SDCARDSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class OUTFavoritesDBHandler implements IDBOperation
{
	/**
	 * Database file location; used only by the instance that first creates the shared helper.
	 */
	String dbFolderPath;
	String dbFileName;
	private Context context;
  private static SDCARDSQLiteHelper DBHelper = null;
  private static SQLiteDatabase db = null;
  private static final String DB_NAME = "Favorites";
  private static final String Table_NAME = "FolderFavorites";
  private static final String QUERY_FIELD = "CustomerID, ServerPath, FolderName, RenameFolder, CreateTime, AppType, CloudFavorite";
  
  /**
   * Database query field sequence position 
   */
  private int
    CustomerID_position = 0,
    ServerPath_position = 0,
    FolderName_position = 0,
    RenameFolder_position = 0,
    CreateTime_position = 0,
    AppType_position = 0,
    CloudFavorite_position = 0;
  
  /**
   * Checked by SetItem before reading column positions; nothing here sets it, so the positions are
   * fetched again for each row.
   */
  boolean initilized = false;
  private static Object db_lock = new Object();

	/**
	 * Opens the shared connection when missing or closed, rechecking under db_lock so concurrent
	 * constructors open it once.
	 */
	public OUTFavoritesDBHandler(Context ctx, String dbfoldPath, String dbFileName)
	{
		this.dbFolderPath = dbfoldPath;
		this.dbFileName =dbFileName;
		this.context = ctx;
		if(db == null || !db.isOpen()) 
    {
      synchronized (OUTFavoritesDBHandler.db_lock)
      {
        if(db == null || !db.isOpen()) 
        {
          checkDBIfOpened();
        }
      }
    }
	}
	
	/***
   * Check SQLiteDatabase is valid. If it's not open or not exists, open it.
   */
  private void checkDBIfOpened()
  {
      // Once built, the helper is reused even by instances created with a different folder or file
      // name.
      if(DBHelper == null)
      {
    	  DBHelper = new SDCARDSQLiteHelper(context, dbFolderPath, dbFileName, Table_NAME, DB_NAME, null, null, 1);
      }
         
      if( db == null || !db.isOpen())
      {
        db = DBHelper.getReadableDatabase();
      }
  }
  
  /**
   * Start the Transaction.
   */
  public void BeginTransaction()
  { 
      db.beginTransaction();
  }
  
  /**
   * End current Transaction
   */
  public void EndTransaction()
  {
     db.setTransactionSuccessful();  //Commit changes
     db.endTransaction();
  }
  
  /**
   * Writes one favorite under the customer ID carried by the item, not the current one; returns
   * true when SQLite reports a positive row id.
   */
  public boolean InsertItem(FavoriteItem item)
  {
    checkDBIfOpened();  
    ContentValues initialValues = new ContentValues();
    initialValues.put("CustomerID", item.customId);
    initialValues.put("ServerPath", item.path);
    initialValues.put("FolderName", item.name);
    initialValues.put("RenameFolder", item.customName);
    initialValues.put("CreateTime", item.CreateTime);
    initialValues.put("AppType", item.appType);
    initialValues.put("CloudFavorite", item.favoriteFrom);
    return(db.insert(Table_NAME, null, initialValues) > 0);
  }
  
	/**
	 * Inserts all items in one transaction; a null or empty list returns before touching the
	 * database. Single insert results are ignored, and EndTransaction commits every row that was
	 * written.
	 */
	public void InsertItems(List<FavoriteItem> items)
	{
		if(items == null || items.size() <= 0)
			return;
		checkDBIfOpened();
		BeginTransaction();
		for(FavoriteItem item:items)
		{
			this.InsertItem(item);
		}
		EndTransaction();
	}
	
	/**
	 * Deletes every favorite of the current customer; the numeric ID is joined into the SQL text.
	 * SQL errors are printed and swallowed.
	 */
	public void clearAll()
	{
		checkDBIfOpened();
		String sql = "";
		try
	    {
			sql = "delete from " + Table_NAME + " where CustomerID=" + ApplicationBase.getInstance().GetCustomID();
	      db.execSQL(sql);
	    }
	    catch (SQLException e)
	    {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * Deletes the current customer's favorite whose stored path equals path exactly; no separator
	 * is added or trimmed.
	 */
	public void deleteFavoritebyPath(String path)
	{
		checkDBIfOpened();
		String sql = "";
		try
	    {
	      sql = "delete from " + Table_NAME + " where ServerPath = ? and CustomerID=?";
	      db.execSQL(sql, new Object[]{path, ApplicationBase.getInstance().GetCustomID()});
	    }
	    catch (SQLException e)
	    {
	      e.printStackTrace();
	    }
	}
  
	/**
	 * Returns every favorite stored for the current customer ID in query order, or an empty list
	 * when there are none.
	 */
	public List<FavoriteItem> GetFavoritesItems()
	{
		checkDBIfOpened();
		Cursor mCursor;
		List<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();
    mCursor = db.rawQuery("SELECT " + QUERY_FIELD + " FROM "+ Table_NAME +" WHERE CustomerID=" + ApplicationBase.getInstance().GetCustomID(), null);
    if (mCursor == null)
    {
	      mCursor.close();
	      return null;
    }
    mCursor.moveToFirst();
    while (!mCursor.isAfterLast())
    {
    	FavoriteItem item = SetItem(mCursor);
    	favoriteItems.add(item);
    	mCursor.moveToNext();
    }
    mCursor.close();
    return favoriteItems;
	}
	
	/**
	 * Set fields value of result to FavoriteItem object
	 * @param mCursor, which encapsulates a set of database query result
	 * @return FavoriteItem object
	 */
	private FavoriteItem SetItem(Cursor mCursor)
	{
		FavoriteItem item = null;
		if (initilized == false)
		{
		  CustomerID_position = mCursor.getColumnIndex("CustomerID");
		  ServerPath_position = mCursor.getColumnIndex("ServerPath");
		  FolderName_position = mCursor.getColumnIndex("FolderName");
		  RenameFolder_position = mCursor.getColumnIndex("RenameFolder");
		  CreateTime_position = mCursor.getColumnIndex("CreateTime");
		  AppType_position = mCursor.getColumnIndex("AppType");
		  CloudFavorite_position = mCursor.getColumnIndex("CloudFavorite");
		}
		  
		item = new FavoriteItem();
		item.customId = mCursor.getLong(CustomerID_position);
		item.path = mCursor.getString(ServerPath_position);
		item.name = mCursor.getString(FolderName_position);
		item.customName = mCursor.getString(RenameFolder_position);
		item.CreateTime = mCursor.getString(CreateTime_position);
		item.appType = mCursor.getInt(AppType_position);
		item.favoriteFrom = mCursor.getInt(CloudFavorite_position);
		
	  return item;
	}
	
	/**
	 * Closes the shared connection and helper for all instances. The static references stay set,
	 * so checkDBIfOpened later finds the connection closed and asks the same helper for a new one.
	 */
	@Override
	public void Close()
	{
		if(db != null)
			db.close();
		if(DBHelper != null)
			DBHelper.close();
	}
}
