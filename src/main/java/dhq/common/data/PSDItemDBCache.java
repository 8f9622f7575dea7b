/*
 * Caches shared-item records (PsdItem) in a local SQLite table so they can be inserted, looked up
 * by object ID, listed and deleted. All instances share one static database handle and one static
 * helper. The constructor opens the handle under a lock, and each data method calls
 * checkDBIfOpened first, so a closed handle is reopened and the table and indexes are recreated if
 * absent. Rows are written from PsdItem fields through ContentValues and read back by SetItem,
 * which maps a cursor row selected with QUERY_FIELD into a new PsdItem. BeginTransaction and
 * EndTransaction wrap batches of calls on that same shared handle.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PSDItemDBCache implements IDBOperation {

	/**
	 * Shared by every instance: the constructor opens it under db_lock, while the data methods
	 * reopen it through checkDBIfOpened without taking the lock.
	 */
	private static SQLiteDatabase db;
	private Context context;

	/**
	 * Indexes on OBJPATH and OBJID; the OBJID one serves the lookups and deletes by object ID.
	 */
	private static final String DATABASE_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON DHQ_PSDList(OBJPATH);";
	private static final String DATABASE_INDEX2 = "CREATE INDEX If NOT EXISTS OBJID_INDEX ON DHQ_PSDList(OBJID);";
	private static final String DatabaseNAME = "DHQ_FileFolders";
	private static final String Table_NAME = "DHQ_PSDList";
	private static final String TABLE_CREATE = "create table if not exists "
			+ Table_NAME
			+ " (SHAREID NUMERIC, "
			+ "SHARENAME nvarchar(256) null, "
			+ "SHAREDESCR nvarchar(256) null,"
			+ "SHAREPASSWORD nvarchar(64), "
			+ "VISITNUM integer, "
			+ "CREATETIME nvarchar(50) null, "
			+ "MODIFYTIME nvarchar(50) null, "
			+ "USERS nvarchar(50) null, "
			+ "CATID integer, "
			+ "SUBCATID integer, "
			+ "PRICEPERFILE float,"
			+ "SEARCHABLE nvarchar(10) null, "
			+ "OBJID NUMERIC,"
			+ "OBJTYPEID integer,"
			+ "PERMISSIONID integer,"
			+ "ACCESSTIMES integer, "
			+ "SHARESTATUS nvarchar(10),"
			+ "SHARECHGNOTIFICATION nvarchar(10), "
			+ "OBJPATH nvarchar(1024) null, "
			+ "Addition nvarchar(512) null);";

	private static DatabaseHelper DBHelper;
	/**
	 * Column list used by both reads; its order fixes the cursor indexes, so OBJID, the 13th name,
	 * lands at index 12.
	 */
	private static final String QUERY_FIELD = "SHAREID, SHARENAME, SHAREDESCR, SHAREPASSWORD, VISITNUM,"
			+ "CREATETIME, MODIFYTIME, USERS, "
			+ "CATID, SUBCATID, PRICEPERFILE, SEARCHABLE, "
			+ "OBJID, OBJTYPEID, PERMISSIONID,"
			+ "ACCESSTIMES, SHARESTATUS, "
			+ "SHARECHGNOTIFICATION, OBJPATH, Addition";
	private static Object db_lock = new Object();
	boolean initilized = false;

	public PSDItemDBCache(Context ctx) {

		this.context = ctx;
		// Double-checked open: the unlocked test skips locking when the handle is already usable,
		// and the second test inside the lock stops two threads from both opening it.
		if (db == null || db.isOpen() == false) {

			synchronized (db_lock) {
				if (db == null || db.isOpen() == false) {
					checkDBIfOpened();
				}
			}
		}

		ApplicationBase.getInstance().GetCustomID();
	}

	/**
	 * Creates the shared helper once, then opens the handle and reruns the create statements
	 * whenever it is missing or closed; the if-not-exists clauses make repeat runs harmless.
	 * indexes is an instance field that is initialised before any constructor body runs, so it is
	 * already filled when the constructor calls this.
	 */
	private void checkDBIfOpened() {
		if (DBHelper == null) {
			DBHelper = new DatabaseHelper(context, Table_NAME, DatabaseNAME,
					TABLE_CREATE, indexes, 1);
		}
		if (db == null || db.isOpen() == false) {
			db = DBHelper.getReadableDatabase();
			db.execSQL(TABLE_CREATE);// 创建表结构
			if (indexes != null) {
				for (String ind : indexes) {
					db.execSQL(ind);
				}
			}
		}
	}

	@Override
	public void Close() {

	}

	/**
	 * Does not reopen the handle, so it relies on the constructor having opened it.
	 */
	public void BeginTransaction() {
		db.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so every write since
	 * BeginTransaction commits; call it once for each BeginTransaction.
	 */
	public void EndTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Dates are stored as epoch milliseconds, so createTime and modifyTime must be non-null.
	 * Returns true only when insert gives a row id above zero, because insert reports a failure as
	 * -1.
	 */
	public boolean InsertItem(PsdItem t) {
		checkDBIfOpened();
		ContentValues ctv = new ContentValues();
		ctv.put("SHAREID", t.sharedID);
		ctv.put("SHARENAME", t.sharedName);
		ctv.put("SHAREDESCR", t.sharedDescr);
		ctv.put("SHAREPASSWORD", t.sharedPassword);
		ctv.put("VISITNUM", t.visitnum);
		ctv.put("CREATETIME", t.createTime.getTime());
		ctv.put("MODIFYTIME", t.modifyTime.getTime());
		ctv.put("USERS", t.toUsers);
		ctv.put("CATID", t.catID);
		ctv.put("SUBCATID", t.subCatID);
		ctv.put("PRICEPERFILE", t.priceperfile);
		ctv.put("SEARCHABLE", t.searchAble);
		ctv.put("OBJID", t.ObjID);
		ctv.put("OBJTYPEID", t.ObjType);
		ctv.put("PERMISSIONID", t.permissionID);
		ctv.put("ACCESSTIMES", t.accessTimes);
		ctv.put("SHARESTATUS", t.sharedStatus);
		ctv.put("SHARECHGNOTIFICATION", t.sharedChgNotification);
		ctv.put("OBJPATH", t.ObjPath);
		long ret = db.insert(Table_NAME, null, ctv);
		if (ret > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Removes every row with this object ID, however many there are, and returns true whether or
	 * not any row matched.
	 */
	public boolean DeleteOneCachedPsdItemByObjID(long objID) {

		checkDBIfOpened();
		String deleteQuery = "delete from " + Table_NAME
				+ " where OBJID" + " = " + objID;
		db.execSQL(deleteQuery);
		
		return true;
	}

	/**
	 * Removes every row with this share ID and returns true whether or not any row matched.
	 */
	public boolean DeleteOneCachedPsdItemByShareID(long shareID) {

		checkDBIfOpened();
		String deleteQuery = "delete from " + Table_NAME
				+ " where SHAREID" + " = " + shareID;
		db.execSQL(deleteQuery);
		return true;
	}

	/**
	 * Empties the table; an SQL error is printed and swallowed, and true is still returned.
	 */
	public boolean DeleteCachedPsdItems() {

		checkDBIfOpened();
		try {
			db.execSQL("delete from " + Table_NAME);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Extra statements run after the table is created; the first instance's array is also handed
	 * to the shared helper.
	 */
	private String[] indexes = new String[] { DATABASE_INDEX1, DATABASE_INDEX2 };

	/**
	 * Returns the first row whose OBJID equals objID, or null when none matches; an empty result
	 * reports after-last even before moveToFirst, which selects the null branch.
	 */
	public PsdItem GetSinglePSdItemByObjID(Long objID) {
		checkDBIfOpened();
		Cursor cursor = db.rawQuery("SELECT " + QUERY_FIELD + " FROM "
				+ Table_NAME + " WHERE " + "OBJID='" + objID + "'  "

				, null);
		if (cursor == null || cursor.isAfterLast()) {

			if (cursor != null)
				cursor.close();
			return null;
		}

		cursor.moveToFirst();
		PsdItem m = SetItem(cursor);

		cursor.close();

		return m;
	}

	/**
	 * Returns every cached row in table order, or null rather than an empty list when the table
	 * has no rows.
	 */
	public List<PsdItem> GetCachedPsdItems() {
		checkDBIfOpened();
		List<PsdItem> list = new ArrayList<PsdItem>();
		Cursor cursor = db.rawQuery("SELECT " + QUERY_FIELD + " FROM "
				+ Table_NAME, null);
		if (cursor == null || cursor.isAfterLast()) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		PsdItem ch_;
		while (!cursor.isAfterLast()) {
			ch_ = SetItem(cursor);
			list.add(ch_);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Builds a PsdItem from the cursor's current row; column positions are looked up by name, so
	 * they follow QUERY_FIELD rather than the table layout.
	 */
	private PsdItem SetItem(Cursor cursor) {
		if (!initilized) {

			SHAREID_position = cursor.getColumnIndex("SHAREID");
			SHARENAME_position = cursor.getColumnIndex("SHARENAME");
			SHAREDESCR_position = cursor.getColumnIndex("SHAREDESCR");
			SHAREPASSWORD_position = cursor.getColumnIndex("SHAREPASSWORD");
			VISITNUM_position = cursor.getColumnIndex("VISITNUM");
			CREATETIME_position = cursor.getColumnIndex("CREATETIME");
			MODIFYTIME_position = cursor.getColumnIndex("MODIFYTIME");
			USERS_position = cursor.getColumnIndex("USERS");
			CATID_position = cursor.getColumnIndex("CATID");
			SUBCATID_position = cursor.getColumnIndex("SUBCATID");
			PRICEPERFILE_position = cursor.getColumnIndex("PRICEPERFILE");
			SEARCHABLE_position = cursor.getColumnIndex("SEARCHABLE");
			OBJID_position = cursor.getColumnIndex("OBJID");
			OBJTYPEID_position = cursor.getColumnIndex("OBJTYPEID");
			PERMISSIONID_position = cursor.getColumnIndex("PERMISSIONID");
			ACCESSTIMES_position = cursor.getColumnIndex("ACCESSTIMES");
			SHARESTATUS_position = cursor.getColumnIndex("SHARESTATUS");
			SHARECHGNOTIFICATION_position = cursor
					.getColumnIndex("SHARECHGNOTIFICATION");
			OBJPATH_position = cursor.getColumnIndex("OBJPATH");

		}

		PsdItem m = new PsdItem();

		m.sharedID = cursor.getLong(SHAREID_position);
		m.sharedName = cursor.getString(SHARENAME_position);
		m.sharedDescr = cursor.getString(SHAREDESCR_position);
		m.sharedPassword = cursor.getString(SHAREPASSWORD_position);
		m.visitnum = cursor.getInt(VISITNUM_position);
		// Timestamps written as milliseconds are read back with getLong and wrapped in Date.
		m.createTime = new Date(cursor.getLong(CREATETIME_position));
		m.modifyTime = new Date(cursor.getLong(MODIFYTIME_position));
		m.toUsers = cursor.getString(USERS_position);
		m.catID = cursor.getInt(CATID_position);
		m.subCatID = cursor.getInt(SUBCATID_position);
		// priceperfile is a double but is read with getFloat, which narrows it to float precision:
		// 0.1 comes back as 0.10000000149011612.
		m.priceperfile = cursor.getFloat(PRICEPERFILE_position);
		m.searchAble = cursor.getString(SEARCHABLE_position);
		m.ObjID = cursor.getLong(OBJID_position);
		m.ObjType = cursor.getInt(OBJTYPEID_position);
		m.permissionID = cursor.getInt(PERMISSIONID_position);
		m.accessTimes = cursor.getLong(ACCESSTIMES_position);
		m.sharedStatus = cursor.getString(SHARESTATUS_position);
		m.sharedChgNotification = cursor
				.getString(SHARECHGNOTIFICATION_position);
		m.ObjPath = cursor.getString(OBJPATH_position);
		return m;

	}

	/**
	 * Cursor column indexes that SetItem fills from column names before mapping a row.
	 */
	private int SHAREID_position = 0;
	private int SHARENAME_position = 0;
	private int SHAREDESCR_position = 0;
	private int SHAREPASSWORD_position = 0;
	private int VISITNUM_position = 0;
	private int CREATETIME_position = 0;
	private int MODIFYTIME_position = 0;
	private int USERS_position = 0;
	private int CATID_position = 0;
	private int SUBCATID_position = 0;
	private int PRICEPERFILE_position = 0;
	private int SEARCHABLE_position = 0;
	private int OBJID_position = 0;
	private int OBJTYPEID_position = 0;
	private int PERMISSIONID_position = 0;
	private int ACCESSTIMES_position = 0;
	private int SHARESTATUS_position = 0;
	private int SHARECHGNOTIFICATION_position = 0;
	private int OBJPATH_position = 0;

}
