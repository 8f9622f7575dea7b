/*
 * Opens the SQLite database mw.db at version 1 and, when the database is first created, makes a
 * ZipItem table that pairs a cloud path with a local path under an autoincrement id.
 */
package dhq.cameraftp.viewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper  extends SQLiteOpenHelper{

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public DBHelper(Context context)
    {
        super(context, "mw.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String strsql="create table ZipItem" +
                "(" +
                "id INTEGER primary key autoincrement," +
                "cloudpath varchar(100)," +
                "localpath varchar(100)" +
                ")";
        db.execSQL(strsql);

    }

    /**
     * Empty: raising the version passed to the constructor leaves the existing table and its rows
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
