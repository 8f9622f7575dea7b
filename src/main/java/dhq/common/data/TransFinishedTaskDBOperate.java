/*
 * Keeps a per-user history of finished file transfers in a local SQLite table and turns its rows
 * back into task objects and browsable items. The database handle is static, so all instances
 * share it: the first constructor opens it, and close() clears it so the next constructor reopens
 * it. add() escapes paths and cursorToTransferTask() unescapes them, reading columns by index in
 * the order loadAllRecord() selects them. fromTaskData() maps a task to an ObjItem and swaps in a
 * cached item when one exists.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;

import java.io.File;
import java.util.Date;

public class TransFinishedTaskDBOperate {

	private static SQLiteDatabase sqldb;

	private Context mcotext;
	private static final String TRANSFERTASK_DBNAME = "DHQ_TransferTasks";
	private static final String TRANSFERTASK_FINISHED_TABLE = "DHQ_FinishedTransTasks";
	private long currentUserID;
	public void setCurrentUserID(long userid) {
		this.currentUserID = userid;
	}

	private static final String DATABASE_TRANSFERTASK = "create table if not exists "
			+ TRANSFERTASK_FINISHED_TABLE +" (id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " fileID NUMERIC,"
			+ " customerID NUMERIC,"
			+ " filePath TEXT,"
			+ " destFolderPath TEXT,"
			+ "filename varchar(200),"
			+ " fileSize NUMERIC,"
			+ " finishedTime NUMERIC,"
			+ "tempStr varchar(200))";
	public TransFinishedTaskDBOperate(Context context,long userid) {
		mcotext=context;
		currentUserID = userid;
		// Opens the database only when no handle is open; the create statement also runs directly,
		// and "if not exists" makes that harmless when the table is already there.
		if(sqldb==null){
			DatabaseHelper helper=new DatabaseHelper( context,TRANSFERTASK_FINISHED_TABLE
			,TRANSFERTASK_DBNAME, DATABASE_TRANSFERTASK, new String[]{}
			,2);
			sqldb=helper.getReadableDatabase();
			sqldb.execSQL(DATABASE_TRANSFERTASK);
		}
	}

	/**
	 * 查询所有任务
	 */
	public Cursor loadAllRecord() {
		// The sort clause is appended to the selection string; the columns are listed in the exact
		// order cursorToTransferTask() reads them by index.
		return sqldb.query(TRANSFERTASK_FINISHED_TABLE,new String[] { "id",
						"fileID","customerID","filePath","destFolderPath","filename","fileSize","finishedTime"},
				"customerID=" + currentUserID
				+ " order by id DESC", null, null, null, null);
	}

	public long add(TransFinishedTaskData task){
		ContentValues values = new ContentValues();
		values.put("customerID", task.getCustomerID());
		values.put("fileID", task.getFileID());
		// Backslash, slash and quote are each swapped for an escape text, so "a\b/c'd" is stored
		// as "a%2fb%5cc%60d"; cursorToTransferTask() swaps them back.
		values.put("filePath",task.getFilePath()
				.replace("\\","%2f")
				.replace("/","%5c")
				.replace("'","%60")
		);
		values.put("destFolderPath",task.getDestFolderPath()
				.replace("\\","%2f")
				.replace("/","%5c")
				.replace("'","%60")
		);
		values.put("filename",task.getFileName().replace("'","%60"));
		values.put("fileSize",task.getFileSize());
		values.put("finishedTime", task.getFinishedTime());
		
		return sqldb.insert(TRANSFERTASK_FINISHED_TABLE, null, values);
	}
	public void deleteAll(){
		// Filters by the application's signed-in customer rather than currentUserID, and also
		// clears rows saved with customer ID 0.
		sqldb.execSQL("DELETE FROM " + TRANSFERTASK_FINISHED_TABLE + " WHERE customerID="+ ApplicationBase.getInstance().Customer.CustomerID+" OR customerID=0");
	}


	public boolean delete(TransFinishedTaskData task) {
		return sqldb.delete(TRANSFERTASK_FINISHED_TABLE, "id=" + task.getId()+" and customerID="+task.getCustomerID(), null) > 0;
	}
	public boolean delete(long id) {
		// Like deleteAll(), the owner check uses the application's customer rather than
		// currentUserID; returns true only when a row was removed.
		return sqldb.delete(TRANSFERTASK_FINISHED_TABLE, "id=" + id+" and customerID="+ApplicationBase.getInstance().Customer.CustomerID, null) > 0;
	}

	public TransFinishedTaskData cursorToTransferTask(Cursor cursor) {
		// Returns null unless the cursor sits on a row, so callers must move it first, for example
		// with moveToNext().
		if(cursor == null || cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()){
			return null;
		}
		final TransFinishedTaskData task = new TransFinishedTaskData();
		task.setId(cursor.getLong(0));
		task.setFileID(cursor.getLong(1));
		task.setCustomerID(cursor.getLong(2));
		task.setFilePath(cursor.getString(3)
				.replace("%2f","\\")
				.replace("%5c","/")
				.replace("%60","'")
		);
		task.setDestFolderPath(cursor.getString(4)
				.replace("%2f","\\")
				.replace("%5c","/")
				.replace("%60","'")
		);
		task.setFileName(cursor.getString(5).replace("%60","'"));
		task.setFileSize(cursor.getLong(6));
		task.setFinishedTime(cursor.getLong(7));
		return task;
	}
	public void close() {
		if (sqldb != null) {
			sqldb.close();
			sqldb = null;
		}
	}
	ObjItemDBCache dbCache = new ObjItemDBCache(ApplicationBase.getInstance().getApplicationContext());

	public void finishedDataInCache(TransFinishedTaskData task){

	}
	/**
	 * Builds an ObjItem for a finished task, preferring the cached item when available.
	 */
	public ObjItem fromTaskData(TransFinishedTaskData task){
		ObjItem objItem = new ObjItem();
		objItem.setObjName(task.getFileName());
		// A leading "/" marks a device path; anything else is a cloud path joined with a
		// backslash, so "Docs" or "Docs\" plus "a.txt" both give "Docs\a.txt".
		if (task.getDestFolderPath().startsWith("/")){
			objItem.setDataSource(DataSourceType.LocalStorage);
			objItem.setObjPath(task.getDestFolderPath()+"/"+task.getFileName());
		}else{
			objItem.setDataSource(DataSourceType.CloudStorage);
			if (task.getDestFolderPath().endsWith("\\")){
				objItem.setObjPath(task.getDestFolderPath()+task.getFileName());
			}else{
				objItem.setObjPath(task.getDestFolderPath()+"\\"+task.getFileName());
			}
		}
		objItem.setObjSize(task.getFileSize());
		objItem.setCreateTime(new Date(task.getFinishedTime()));
		objItem.setObjType(1);
		objItem.setObjID(task.getFileID());
		objItem.setCreatorID(task.getId());
		if (dbCache==null){
			dbCache = new ObjItemDBCache(mcotext);
		}
		// A cloud item is replaced by the cached entry for its file ID when one exists; a local
		// item is rebuilt from the file itself.
		if (objItem.DataSource==DataSourceType.CloudStorage){
			if (dbCache.GetSingleItemByObjID(task.getFileID())!=null){
				objItem=dbCache.GetSingleItemByObjID(task.getFileID());
			}
		}else{
        	objItem = dbCache.SetObjItem(new File(objItem.ObjPath));
		}
		// Set again because a replaced item would otherwise carry the cache's time and creator
		// instead of the finish time and row ID.
		objItem.setCreateTime(new Date(task.getFinishedTime()));
		objItem.setCreatorID(task.getId());
		return objItem;
	}

}
