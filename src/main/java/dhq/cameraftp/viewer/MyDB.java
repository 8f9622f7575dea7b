/*
 * Wraps DBHelper for a ZipItem table that maps cloud paths to local paths. Each method gets a
 * database, runs one statement and closes. Both queries return the localpath of the last matching
 * row, or null when nothing matches.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyDB {
	DBHelper db = null;

	// 构造方法
	public MyDB(Context context) {
		db = new DBHelper(context);

	}

	// 新增一条记录
	public void insert(String cloudpath, String localpath) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Values are bound as parameters, so quotes in paths need no escaping.
		sd.execSQL("insert into ZipItem(cloudpath,localpath) values(?,?)", new Object[] { cloudpath, localpath });
		sd.close();
	}

	// 根据id删除项目
	public void delete(int id) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from ZipItem where id=?", new Object[] { id + "" });
		sd.close();
	}

	// 根据id返回项目
	public String query(int id) {
		String res = null;
		SQLiteDatabase sd = db.getReadableDatabase();
		Cursor cursor = sd.rawQuery("select * from ZipItem where id=?", new String[] { id + "" });
		// When several rows match, later rows overwrite res, so the last one read wins.
		while (cursor.moveToNext()) {
			res = cursor.getString(cursor.getColumnIndex("localpath"));
		}
		db.close();
		return res;
	}

	public String querypath(String cloudpath) {
		String res = null;
		SQLiteDatabase sd = db.getReadableDatabase();
		// Same lookup keyed on cloudpath; insert does not reject duplicate cloud paths, so several
		// rows can match here.
		Cursor cursor = sd.rawQuery("select * from ZipItem where cloudpath=?", new String[] { cloudpath });
		while (cursor.moveToNext()) {
			res = cursor.getString(cursor.getColumnIndex("localpath"));
		}
		db.close();
		return res;
	}

}
