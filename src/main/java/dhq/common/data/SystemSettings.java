/*
 * Keeps string settings in the DHQ_System table as key/value rows scoped by a user ID, where the
 * NoUserID helpers use ID 0 for entries shared across users. Values pass through
 * AESCoder.encryption on write and AESCoder.decryption on read. The database handle is static and
 * opened by the first constructor, so the static helpers can build a short-lived instance on each
 * call without reopening it.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import dhq.common.util.AESCoder;
import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;

public class SystemSettings implements IDBOperation {
	private static final String DATABASE_NAME = "DHQ_System";
	private static final String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_NAME + " (" + "Key nvarchar(20) null, "
			+ "Value nvarchar(50) null, " + "CurrentUserID numeric" + ")";
	private static final String DATABASE_INDEX = "CREATE INDEX If not exists KEY_INDEX ON "
			+ DATABASE_NAME + "(Key);";
	private DatabaseHelper DBHelper;

	private static SQLiteDatabase db;
	private Object db_lock = new Object();
	public static int  DBVersion = 1;
	
	public String Key;
	public String Value;

	public SystemSettings(Context context) {
		String[] idx_string = { DATABASE_INDEX };
		// Checked twice around the lock so the shared handle is created once, and reopened if it
		// has been closed.
		if (db == null || !db.isOpen()) {
			synchronized (db_lock) {
				if (db == null || !db.isOpen()) {
					DBHelper = new DatabaseHelper(context, DATABASE_NAME,
							DATABASE_CREATE, idx_string, DBVersion);
					db = DBHelper.getReadableDatabase();
				}
			}
		}
	}

	@Override
	public void Close() {

	}

	public boolean UpdateKey(String key, String value) {
		return UpdateKey(key, value, ApplicationBase.getInstance().GetCustomID());
	}

	/**
	 * Encrypts the value, then either updates the row for this key and user or inserts a new one.
	 * Returns whether a row was written; insert returns a positive row id on success.
	 */
	public boolean UpdateKey(String key, String value, long CurrentUserID) {
		try {
			value = AESCoder.encryption(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String rt = this.GetValue(key, CurrentUserID);
		if (rt != "") { // already exists, so update it
			ContentValues values = new ContentValues();
			values.put("Value", value);
			try {
				return db.update(DATABASE_NAME, values,
						"Key=? and CurrentUserID=?", new String[] { key, ""+CurrentUserID }) > 0;
			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		ContentValues values = new ContentValues();
		values.put("Key", key);
		values.put("Value", value);
		values.put("currentUserID", CurrentUserID);

		return db.insert(DATABASE_NAME, null, values) > 0;
	}

	public String GetValue(String key) {
		return GetValue(key, ApplicationBase.getInstance().GetCustomID());
	}
	
	/**
	 * When no row matches, the initial empty result is still passed to decryption. If decryption
	 * throws, null is returned; GetValueByKey and GetValueByKeyWithNoUserID turn that null back
	 * into an empty string, but GetValue(Context, String) passes it on.
	 */
	public String GetValue(String key, long CurrentUserID) {
		String result = "";
		String sql = "Select value from " + DATABASE_NAME + " where Key = "
					+ StringUtil.StrToSQLValue(key) + " and CurrentUserID="+CurrentUserID;
		Cursor cu = db.rawQuery(sql, null);
		
		if (cu != null) {
			try {
				if (!cu.isAfterLast()) {
					cu.moveToFirst();
					result = cu.getString(cu.getColumnIndex("Value"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cu.close();
			}
		}
		try {
			result = AESCoder.decryption(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public boolean DeleteValue(String key) {
		return DeleteValue(key, ApplicationBase.getInstance().GetCustomID());
	}
	

	/**
	 * Matches by key and user through bound arguments; returns false when no row matched.
	 */
	public boolean DeleteValue(String key, long CurrentUserID) {
		return db.delete(DATABASE_NAME, "key=? and CurrentUserID=?",
				new String[] { key, ""+CurrentUserID }) > 0;
	}

	public static String GetValue(Context c, String key) {
		String result = "";
		SystemSettings n = new SystemSettings(c);
		result = n.GetValue(key);
		n.Close();
		return result;
	}

	public static String GetValueByKey(String key) {
		String result = "";
		SystemSettings n = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
		result = n.GetValue(key);
		n.Close();
		if (result == null)
			result = "";

		return result;
	}

	/**
	 * Returns the value it was given, not whether the write succeeded.
	 */
	public static String SetValueByKey(String key, String value) {
		SystemSettings n = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
		n.UpdateKey(key, value);
		n.Close();
		return value;
	}

	/**
	 * Stores the value under user ID 0, so it is read back only through GetValueByKeyWithNoUserID
	 * or GetValue(key, 0).
	 */
	public static String SetValueByKeyWithNoUserID(String key, String value) {
		SystemSettings n = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
		n.UpdateKey(key, value, 0);
		n.Close();
		return value;
	}

	public static String GetValueByKeyWithNoUserID(String key) {
		String result = "";
		SystemSettings n = new SystemSettings(ApplicationBase.getInstance().getApplicationContext());
		result = n.GetValue(key, 0);
		n.Close();
		if (result == null)
			result = "";

		return result;
	}
}
