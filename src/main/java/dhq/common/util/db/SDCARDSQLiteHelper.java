/*
 * SQLiteOpenHelper whose database file is placed through SDCARDSQLiteContext at deviceName +
 * separator + dbPath. When the database is first created, it runs the caller's CREATE statement
 * and then each index statement in array order.
 */
package dhq.common.util.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SDCARDSQLiteHelper extends SQLiteOpenHelper {
    private String mCreateTB;
    private String mTBName;
    private String[] mIndexes;
    /**
     * Argument order matters: deviceName is the directory and dbPath is the file name. dbName goes
     * to the superclass, but the wrapping context ignores it when it opens the database.
     */
    public SDCARDSQLiteHelper(Context context,
                              String deviceName,String dbPath,String tableName,String dbName,
                              String createTable,String[] indexes,int version) {
        // tableName is not been used in this implementation
        super(new SDCARDSQLiteContext(context, deviceName, dbPath), dbName,
                null,version);
        this.mCreateTB=createTable;
        this.mTBName=tableName;
        this.mIndexes=indexes;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    public SQLiteDatabase open() throws SQLException {
        // The first call creates the file and runs onCreate; later calls reopen the same database.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With a null CREATE statement, nothing is executed, and the index statements are skipped
        // even when they are given.
        if(null!=mCreateTB){
            db.execSQL(mCreateTB);
            if(null!=mIndexes){
                for(int i=0;i<mIndexes.length;i++){

                    db.execSQL(mIndexes[i]);
                }
            }
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Schema upgrades are not handled
    }
}
