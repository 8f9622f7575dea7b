/*
 * Stores backup event records in a SQLite table and reads them back as BackupEventInfo objects.
 * The database handle and its helper are static, so every instance shares one connection. The
 * constructor opens it under a lock, and each method calls checkDBIfOpened first, which reopens
 * the connection after close(). Writes and deletes take the customer from ApplicationBase, while
 * the list and lookup queries filter by currentUserID. Reads go through cursorToTransferTask,
 * which maps columns by their position in the shared projection, and loadAllRecord prunes old rows
 * before it queries.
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

public class BackupEventInfoDBOperate {

	private static final String BACKUP_EVENT_TABLE = "Backup_Events";
	private static final String BACKUP_EVENT_DBNAME = "DHQ_Backup_SyncTasks";
	private static final String BACKUP_EVENT_TABLE_CREATE = "create table if not exists Backup_Events "
			+ "(eventID NUMERIC PRIMARY KEY, "
			+ "customerID NUMERIC, "
			+ "eventType integer, "
			+ "startTime nvarchar(20), "
			+ "endTime nvarchar(20), "
			+ "allNum integer, "
			+ "finishedNum integer,"
			+ "videoFinishedNum integer, "
			+ "audioFinishedNum integer, "
			+ "allSize NUMERIC, "
			+ "currentPartlySize NUMERIC, "
			+ "finishedSize NUMERIC, "
			+ "other NUMERIC, "
			+ "tempStr varchar(200)" + ")";


    private static SQLiteDatabase sql_db;
	private static DatabaseHelper DBHelper;
    private static final Object db_lock2 =  new Object();

    private final Context mContext;
	/**
	 * Extra SQL statements to run after the table is created; the array is empty, so none run.
	 */
	String[] indexes={};

	/**
	 * Customer filter for loadAllRecord and getItemByEventID, set by the constructor or by
	 * setCurrentUserID.
	 */
	private long currentUserID;

	public void setCurrentUserID(long userID) { currentUserID = userID; }

	public BackupEventInfoDBOperate(Context context,long customerID)
	{
		mContext = context;
		currentUserID = customerID;

        // Checked again inside the lock, so two threads constructing at the same moment do not
        // both open the database here.
        if (sql_db == null || !sql_db.isOpen()) {
			synchronized (db_lock2) {
                if (sql_db == null || !sql_db.isOpen()) {
                    checkDBIfOpened();
                }
            }
        }
	}

	/**
	 * Creates the helper once. If the database is missing or closed, it opens it and reruns the
	 * create-if-not-exists statement, so the table also exists in a database file made earlier.
	 */
	private void checkDBIfOpened()
	{
		if(DBHelper == null)
			DBHelper = new DatabaseHelper(mContext, BACKUP_EVENT_TABLE, BACKUP_EVENT_DBNAME,BACKUP_EVENT_TABLE_CREATE, indexes, 1);

		if (sql_db == null || !sql_db.isOpen()) {
			sql_db = DBHelper.getReadableDatabase();
			sql_db.execSQL(BACKUP_EVENT_TABLE_CREATE);
			if(indexes != null)
				for(String ss : indexes)
					sql_db.execSQL(ss);
		}
	}

	/**
	 * Inserts one row and returns its row ID, or -1 if the insert fails, for example on a
	 * duplicate eventID. Times are converted to UTC millisecond counts; the text-affinity columns
	 * keep them as digit strings, which cursor.getLong reads back. The other and tempStr columns
	 * are not written.
	 */
	public long add(BackupEventInfo event)
	{
		checkDBIfOpened();
		ContentValues args = new ContentValues();
		args.put("eventID", event.eventID);
		args.put("eventType", event.eventType);
		// The customer is the application-wide one, not currentUserID, so the list queries find
		// the row only when the two match.
		args.put("customerID", ApplicationBase.getInstance().Customer.CustomerID);
		Date startTime = StringUtil.LocalDateToUTC(event.startTime);
		args.put("startTime", startTime.getTime());
		Date endTime = StringUtil.LocalDateToUTC(event.endTime);
		args.put("endTime", endTime.getTime());
		args.put("allNum", event.allNum);
		args.put("finishedNum", event.finishedNum);
		args.put("videoFinishedNum", event.videoFinishedNum);
		args.put("audioFinishedNum", event.audioFinishedNum);
		args.put("allSize", event.allSize);
		args.put("currentPartlySize", event.currentPartlySize);
		args.put("finishedSize", event.finishedSize);
		
		return sql_db.insert("Backup_Events", null, args);
	}
	
	/**
	 * Each update method matches on eventID alone, with no customer filter, and returns true when
	 * at least one row changed.
	 */
	public boolean updateEndTime(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		Date endTime = StringUtil.LocalDateToUTC(event.endTime);
		updateValues.put("endTime", endTime.getTime());
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}

	public boolean updateFinishNum(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("finishedNum", event.finishedNum);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}

	/**
	 * finishedNum, finishedSize and currentPartlySize are always written. Each flag decides
	 * whether its count is written too, so a false flag leaves the stored video or audio count as
	 * it was.
	 */
	public boolean updateFinishInfo(BackupEventInfo event,boolean nameHasFinished,boolean mimeTypeHasFinished){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("finishedNum", event.finishedNum);
		if(nameHasFinished)
			updateValues.put("videoFinishedNum", event.videoFinishedNum);
		if(mimeTypeHasFinished)
			updateValues.put("audioFinishedNum", event.audioFinishedNum);
		updateValues.put("finishedSize", event.finishedSize);
		updateValues.put("currentPartlySize", event.currentPartlySize);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })
				>0;
	}

	public boolean updateVideoFinishedNum(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("videoFinishedNum", event.videoFinishedNum);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}

	public boolean updateAudioFinishedNum(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("audioFinishedNum", event.audioFinishedNum);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}

	public boolean updatePartlySize(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("currentPartlySize", event.currentPartlySize);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}
	
	public boolean updateFinishedSize(BackupEventInfo event){
		checkDBIfOpened();
		ContentValues updateValues = new ContentValues();
		updateValues.put("finishedSize", event.finishedSize);
		return sql_db.update(BACKUP_EVENT_TABLE, updateValues, "eventID=?", new String[] { event.eventID + "" })>0;
	}
	
	/**
	 * The ORDER BY is carried inside the selection text, which gives WHERE customerID=N order by
	 * eventID DESC, so rows come newest first.
	 */
	private Cursor loadAllRecord() {
		checkDBIfOpened();
		clearExceedItems();
		
		return sql_db.query(BACKUP_EVENT_TABLE, new String[] { "eventID",
				"eventType", "startTime","endTime",
				"allNum","finishedNum","videoFinishedNum","audioFinishedNum",
				"allSize", "currentPartlySize", "finishedSize" },
                "customerID=" + currentUserID + " order by eventID DESC",
                null, null, null, null);
	}

    /**
     * An empty selection adds no WHERE clause, so this returns the rows of every customer in no
     * set order, after pruning the current customer's old rows.
     */
    public Cursor GetItemsAll() {
        checkDBIfOpened();
        clearExceedItems();

        return sql_db.query(BACKUP_EVENT_TABLE, new String[] { "eventID",
                        "eventType", "startTime","endTime",
                        "allNum","finishedNum","videoFinishedNum","audioFinishedNum",
                        "allSize", "currentPartlySize", "finishedSize" },
                "",
                null, null, null, null);
    }


	public List<BackupEventInfo> loadAllErrorAlertItems()
	{
		return null;
	}

	/**
	 * Returns null rather than an empty list when there are no rows, because an empty cursor
	 * reports isAfterLast as true.
	 */
	public List<BackupEventInfo> loadAllRecordList()
	{
		Cursor allCursor=loadAllRecord();
		if(allCursor!=null&&!allCursor.isAfterLast())
		{
			List<BackupEventInfo> items=new ArrayList<BackupEventInfo>();
			allCursor.moveToFirst();
			while(!allCursor.isAfterLast())
			{
				BackupEventInfo item=cursorToTransferTask(allCursor);
				
				items.add(item);
				allCursor.moveToNext();
			}
			allCursor.close();
			return items;
		}else{
			if(allCursor!=null)
			{
				allCursor.close();
			}
			return null;
		}
	}
	
	/**
	 * With exceptLatestItem set, it keeps the row chosen by getLatestInfoItem and deletes the
	 * customer's other rows and every row with customerID 0. If no row was found, eventID is null
	 * and everything is deleted.
	 */
	public void deleteAll(boolean exceptLatestItem) {
		if(!exceptLatestItem)
		{
			deleteAll();
		}else
		{
			BackupEventInfo thelatestItem=getLatestInfoItem();
			if(thelatestItem.eventID==null)
			{
				deleteAll();
				return;
			}
			long eventID=thelatestItem.eventID;
			checkDBIfOpened();
			sql_db.execSQL("DELETE FROM " + BACKUP_EVENT_TABLE + " WHERE (customerID="+ApplicationBase.getInstance().Customer.CustomerID +" OR customerID=0) and eventID!="+eventID);
		}
		
	}
	
	/**
	 * Removes the application customer's rows together with any rows stored with customerID 0.
	 */
	private void deleteAll() {
		checkDBIfOpened();
		sql_db.execSQL("DELETE FROM " + BACKUP_EVENT_TABLE + " WHERE customerID="+ApplicationBase.getInstance().Customer.CustomerID +" OR customerID=0");
	}

	// Keeps only the newest 2000 events.
	private void clearExceedItems() {
		checkDBIfOpened();
		// Newest means highest eventID: if the customer has 2005 rows, the 5 with the lowest IDs
		// are deleted. Rows of other customers are not touched.
		sql_db.execSQL("DELETE FROM " + BACKUP_EVENT_TABLE + " WHERE customerID="+ApplicationBase.getInstance().Customer.CustomerID +" and eventID not in " +
				"" +
				"(select eventID from "+BACKUP_EVENT_TABLE+" where customerID="+ApplicationBase.getInstance().Customer.CustomerID+" order by eventID desc limit 0,2000)");



	}
	
	/**
	 * A row is deleted only if it also belongs to the application customer; otherwise the method
	 * returns false.
	 */
	public boolean delete(BackupEventInfo event) {
		checkDBIfOpened();
		return sql_db.delete(BACKUP_EVENT_TABLE,
				"eventID=" + event.eventID+" and customerID="+ApplicationBase.getInstance().Customer.CustomerID,
				null) > 0;
	}

	public boolean delete(long eventID) {
		checkDBIfOpened();
		return sql_db.delete(BACKUP_EVENT_TABLE,
				"eventID=" + eventID + " and customerID=" + ApplicationBase.getInstance().Customer.CustomerID,
				null) > 0;
	}
	
	/**
	 * Scans newest first and returns the first event with eventType 0. If no event has that type,
	 * the last row scanned, which is the oldest, is returned. With no rows, it returns an empty
	 * object whose eventID is null.
	 */
	public BackupEventInfo getLatestInfoItem()
	{
		
		BackupEventInfo result=new BackupEventInfo();
		Cursor cursor=loadAllRecord();
		if (cursor != null && !cursor.isAfterLast()) {
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				
				result=cursorToTransferTask(cursor);
				
				if(result.eventType==0)
				{
					break;
				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns an empty BackupEventInfo with a null eventID when no row matches, so callers test
	 * eventID rather than null.
	 */
	public BackupEventInfo getItemByEventID(long eventID)
	{
		checkDBIfOpened();
		Cursor cursor = sql_db.query(BACKUP_EVENT_TABLE,
				new String[] { "eventID", "eventType", "startTime","endTime","allNum",
						"finishedNum","videoFinishedNum","audioFinishedNum",
						"allSize", "currentPartlySize", "finishedSize" },
				"customerID=" + currentUserID+" and eventID="+eventID, null, null, null, null);
		if (cursor != null && !cursor.isAfterLast()) {
			cursor.moveToFirst();
			BackupEventInfo result = cursorToTransferTask(cursor);
			cursor.close();
			return result;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return new BackupEventInfo();
		}
	}
	
	/**
	 * The column indexes follow the projection shared by the three queries, so reordering that
	 * projection breaks every field below. Returns null when the cursor is not on a row or a read
	 * throws, so callers must call moveToFirst before the first call.
	 */
	public BackupEventInfo cursorToTransferTask(Cursor cursor)
	{
		if (cursor == null||cursor.isClosed()||cursor.isAfterLast()||cursor.isBeforeFirst())
			return null;

		try {
			BackupEventInfo item = new BackupEventInfo();
			item.eventID = cursor.getLong(0);

			item.eventType = cursor.getInt(1);
			item.startTime = new Date(cursor.getLong(2));
			item.startTime = StringUtil.UTCToLocalDate(item.startTime);
			item.endTime = new Date(cursor.getLong(3));
			item.endTime = StringUtil.UTCToLocalDate(item.endTime);
			item.allNum = cursor.getInt(4);
			item.finishedNum = cursor.getInt(5);
			item.videoFinishedNum = cursor.getInt(6);
			item.audioFinishedNum = cursor.getInt(7);
			item.allSize = cursor.getLong(8);
			item.currentPartlySize = cursor.getLong(9);
			item.finishedSize = cursor.getLong(10);
			return item;
		}catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Closes the static handle for every instance, and the next method call reopens it through
	 * checkDBIfOpened.
	 */
	public void close() {
		if (sql_db != null) {
			sql_db.close();
		}
	}
	
}
