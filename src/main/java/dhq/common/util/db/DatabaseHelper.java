package dhq.common.util.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * Opens one of the app's database files in the app's database folder and makes sure the caller's
 * table and indexes exist. Several callers share one file (e.g. DHQ_FileFolders), and onCreate
 * runs only for the first of them, so the create statements (all "if not exists") also run on
 * every open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private String mCreateTB;
    private String[] mIndexes;

    public DatabaseHelper(Context context, String dbName, String createTable, String[] indexes, int version) {
        this(context, dbName, dbName, createTable, indexes, version);
    }

    public DatabaseHelper(Context context, String tableName, String dbName, String createTable,
                          String[] indexes, int version) {
        // tableName is not used, as in SDCARDSQLiteHelper
        super(context, dbName, null, version);
        this.mCreateTB = createTable;
        this.mIndexes = indexes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only database cannot run the create statements, so they run only when the file
        // was opened writable.
        if (!db.isReadOnly()) {
            // A failing create statement is printed and dropped, so opening still hands back the
            // database.
            try {
                createTable(db);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Indexes run only after the table statement, and not at all when no table statement was
        // given, since they refer to that table.
        if (null != mCreateTB) {
            db.execSQL(mCreateTB);
            if (null != mIndexes) {
                for (int i = 0; i < mIndexes.length; i++) {
                    db.execSQL(mIndexes[i]);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Tables are created with "if not exists"; schema upgrades are not handled
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Callers sharing a file may pass different versions; the tables are kept as they are
    }

    /**
     * Escapes a value for use inside a single-quoted SQL literal ("'" becomes "''"); null gives "".
     */
    public static String ToSecureString(String value) {
        // Null becomes an empty literal, so "'" + ToSecureString(null) + "'" gives ''.
        if (value == null)
            return "";
        return value.replace("'", "''");
    }

    public static long TimeToLong(Date date) {
        // A null date is stored as 0, which LongTotime reads back as the epoch, not as null.
        if (date == null)
            return 0;
        return date.getTime();
    }

    public static Date LongTotime(long time) {
        return new Date(time);
    }
}
