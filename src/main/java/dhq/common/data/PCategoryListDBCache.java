/*
 * Caches category rows (parent ID, category ID, name) in a local SQLite table and reads them back.
 * Each data method first calls checkDBIfOpened, which lazily builds the DatabaseHelper, opens the
 * database and makes sure the table exists. BeginTransaction and EndTransaction rely on the
 * constructor having opened it.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PCategoryListDBCache implements IDBOperation{
	private SQLiteDatabase db;
	private static Object db_lock = new Object();
	private static final String DATABASE_CREATE =
			"create table if not exists DHQ_PublishCateGoryList (PARENTID NUMERIC, CATEID NUMERIC, CATENAME nvarchar(256), OBJPATH nvarchar(1024) , Addition nvarchar(512) );";
	private static final String Table_NAME = "DHQ_PublishCateGoryList";
	private String[] indexes = null;
	private DatabaseHelper DBHelper;
	private Context context;
	boolean initilized = false;

	private final static String QUERY_FIELD = "PARENTID, CATEID, CATENAME";

	public PCategoryListDBCache(Context ctx) {
		context = ctx;
		// db is an instance field, so on a new object it is null here, and the database is opened
		// under the class-wide lock.
		if(db == null || !db.isOpen()){
			synchronized (db_lock){
				if(db == null || !db.isOpen()){
					checkDBIfOpened();
				}
			}
		}
		ApplicationBase.getInstance().GetCustomID();

	}
	private void checkDBIfOpened(){
		if(DBHelper == null)
			DBHelper = new DatabaseHelper(context, Table_NAME, "DHQ_System", DATABASE_CREATE, null,SystemSettings.DBVersion);
		if(db ==null || !db.isOpen()){
			this.db = DBHelper.getReadableDatabase();
			// Runs the create-if-not-exists statement each time the database is opened, so the
			// table is present before any query.
			db.execSQL(DATABASE_CREATE);
		}
	}
	public void BeginTransaction(){
		db.beginTransaction();
	}
	public void EndTransaction(){
		// Marks the transaction successful every time, so everything done since BeginTransaction
		// is committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public boolean InsertItem(PcategolyItem item) {
		checkDBIfOpened();
		ContentValues newItem = new ContentValues();
		// Only three columns are written; OBJPATH and Addition stay null.
		newItem.put("PARENTID",item.parentID);
		newItem.put("CATEID",item.categoryID);
		newItem.put("CATENAME",item.categoryName);
		return db.insert(Table_NAME, null, newItem) > 0;
	}
	public boolean DeletePcategolyItems(){
		checkDBIfOpened();
		db.execSQL("delete from " + Table_NAME);
		return true;
	}
	public List<PcategolyItem> GetCachedPcategolyItems() {
		checkDBIfOpened();
		List<PcategolyItem> result = new ArrayList<PcategolyItem>();
		String sql = "SELECT " + QUERY_FIELD +" FROM " + Table_NAME;
		Cursor cursor = db.rawQuery(sql,null);
		// An empty table yields null rather than an empty list, so callers must check for null.
		if (cursor == null || cursor.isAfterLast()) {			
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false) {
			PcategolyItem item = SetItem(cursor);	
				result.add(item);				
				cursor.moveToNext();
		}		
		cursor.close();
		return result;
	}
	private PcategolyItem SetItem(Cursor cursor){
		// Column indices are looked up by name, so the result does not depend on the column order
		// in QUERY_FIELD.
		if (initilized == false){
			PARENTID_position = cursor.getColumnIndex("PARENTID");
			CATEID_position = cursor.getColumnIndex("CATEID");
			CATENAME_position = cursor.getColumnIndex("CATENAME");
		}
		PcategolyItem  item = new PcategolyItem();
		item.parentID = cursor.getLong(PARENTID_position);
		item.categoryID = cursor.getLong(CATEID_position);
		item.categoryName= cursor.getString(CATENAME_position);
		return item;
	}
	private int PARENTID_position = 0;
	private int CATEID_position = 0;
	private int CATENAME_position = 0;

	@Override
	public void Close() {
		
	}
}
