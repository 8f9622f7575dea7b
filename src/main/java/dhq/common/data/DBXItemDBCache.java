/*
 * Stores DbxItem records in a local SQLite table and reads them back. The helper and the database
 * handle are static, so all instances share one connection. The constructor opens it under a lock,
 * and each data method first calls checkDBIfOpened to reopen it if it was closed. Rows go in
 * through InsertItem, are removed by id or all at once, and come back through
 * GetSinglePSdItemByObjID or GetCachedPsdItems, which both map rows with SetItem. BeginTransaction
 * and EndTransaction must be called as a pair, and Close leaves the shared handle open.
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

public class DBXItemDBCache implements IDBOperation {
    private final static String Table_NAME = "DHQ_DBXList";
    private final static String DatabaseNAME = "DHQ_FileFolders";

    private static DatabaseHelper DBHelper;
    private static SQLiteDatabase db;

    /**
     * CREATETIME and MODIFYTIME are declared as text, but InsertItem fills them with millisecond
     * counts and SetItem reads them back with getLong.
     */
    private final static String Table_CREATE =
            "create table if not exists " + Table_NAME
                    + " (OBJID NUMERIC, OBJPATH nvarchar(1024) null,"
                    + "OBJNAME nvarchar(512), CAPTION nvarchar(1024), "
                    + "DESCRIPTION nvarchar(1024), CREATETIME nvarchar(50) null, "
                    + "MODIFYTIME nvarchar(50) null, FOLDERCOUNT integer, "
                    + "FILECOUNT integer, PASSWORD nvarchar(50) null, ISNOTIFY nvarchar(10), "
                    + "NOTIFYEMAIL nvarchar(50) null, FOLDERSIZE integer, DROPBOXURL nvarchar(1024), " +
                    "Addition nvarchar(512) null);";

    /**
     * SetItem finds columns by name, so this order need not match the position fields.
     */
    private final static String QUERY_FIELD =
            "OBJID, OBJPATH, OBJNAME, CAPTION, DESCRIPTION,"
                    + "CREATETIME, MODIFYTIME, FOLDERCOUNT, FILECOUNT, PASSWORD, ISNOTIFY,"
                    + " NOTIFYEMAIL, FOLDERSIZE, DROPBOXURL,Addition";

    private final static String DATABASE_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON "
            + Table_NAME + "(OBJPATH);";


    private final static String DATABASE_INDEX2 = "CREATE INDEX If NOT EXISTS OBJID_INDEX ON "
            + Table_NAME + "(OBJID);";

    /**
     * Both index statements run after every open; IF NOT EXISTS makes repeated runs harmless.
     */
    private final String[] indexes = new String[]{DATABASE_INDEX1, DATABASE_INDEX2};

    /**
     * Guards the first open across threads; the static handle it protects is shared by every
     * instance.
     */
    private static final Object db_lock = new Object();
    /**
     * While this is false, SetItem resolves the column indexes from the cursor on every call.
     */
    boolean initilized = false;
    private int OBJID_position = 0;
    private int OBJPATH_position = 0;
    private int OBJNAME_position = 0;
    private int CAPTION_position = 0;
    private int DESCRIPTION_position = 0;
    private int CREATETIME_position = 0;
    private int MODIFYTIME_position = 0;
    private int FOLDERCOUNT_position = 0;
    private int FILECOUNT_position = 0;
    private int PASSWORD_position = 0;
    private int ISNOTIFY_position = 0;
    private int NOTIFYEMAIL_position = 0;
    private int FOLDERSIZE_position = 0;
    private int DROPBOXURL_position = 0;
    private Context context;

    public DBXItemDBCache(Context context) {
        this.context = context;

        // Checked again inside the lock so that two threads racing here open the database only
        // once.
        if (db == null || !db.isOpen()) {
            synchronized (db_lock) {
                if (db == null || !db.isOpen()) {
                    checkDBIfOpened();
                }
            }
        }
        ApplicationBase appBase = ApplicationBase.getInstance();
        appBase.GetCustomID();
    }

    private void checkDBIfOpened() {

        // The helper is created once and reused by later instances, keeping the context of
        // whichever instance got here first.
        if (DBHelper == null) {
            DBHelper = new DatabaseHelper(context, Table_NAME, DatabaseNAME,
                    Table_CREATE, indexes, 1);
        }
        if (db == null || !db.isOpen()) {
            // A readable handle is used for writes as well. Running the create and index
            // statements right after opening makes the table exist before any query.
            db = DBHelper.getReadableDatabase();
            db.execSQL(Table_CREATE);
            if (indexes != null) {
                for (String s : indexes) {
                    db.execSQL(s);
                }
            }
        }
    }

    public void BeginTransaction() {
        db.beginTransaction();

    }

    /**
     * Always marks the transaction successful, so everything since BeginTransaction commits. It
     * must run on the thread that called BeginTransaction.
     */
    public void EndTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Does nothing, so the shared handle stays open for other instances.
     */
    @Override
    public void Close() {

    }

    public boolean InsertItem(DbxItem psdItem) {

        checkDBIfOpened();
        ContentValues initialValues = new ContentValues();
        initialValues.put("OBJID", psdItem.ObjID);
        initialValues.put("OBJPATH", psdItem.objPath);
        initialValues.put("OBJNAME", psdItem.objName);
        initialValues.put("CAPTION", psdItem.objCaption);
        initialValues.put("DESCRIPTION", psdItem.objDescription);
        // Both dates are stored as epoch milliseconds; a null createTime or modifyTime throws
        // NullPointerException here.
        initialValues.put("CREATETIME", psdItem.createTime.getTime());
        initialValues.put("MODIFYTIME", psdItem.modifyTime.getTime());
        initialValues.put("FOLDERCOUNT", psdItem.subfolderCount);
        initialValues.put("FILECOUNT", psdItem.subfileCount);
        initialValues.put("PASSWORD", psdItem.passwd);
        initialValues.put("ISNOTIFY", psdItem.isNotify);
        initialValues.put("NOTIFYEMAIL", psdItem.NotifyEmail);
        initialValues.put("FOLDERSIZE", psdItem.folderSize);
        initialValues.put("DROPBOXURL", psdItem.dropboxUrl);
        long result = db.insert(Table_NAME, null, initialValues);

        // insert returns the new row id or -1, so any positive id counts as success.
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean DeleteOneCachedDBXItemByObjID(long objID) {
        checkDBIfOpened();
        // Removes every row carrying this id. It returns true whenever execSQL does not throw.
        String sql = "delete from " + Table_NAME + " where OBJID = " + objID;
        db.execSQL(sql);
        return true;
    }

    public boolean DeleteCachedPsdItems() {
        checkDBIfOpened();
        String sql = "delete from " + Table_NAME;
        db.execSQL(sql);
        return true;
    }

    public DbxItem GetSinglePSdItemByObjID(Long objID) {
        checkDBIfOpened();
        String sql = "SELECT " + QUERY_FIELD +
                " FROM " + Table_NAME + " WHERE OBJID='" + objID + "'  ";
        Cursor cursor = db.rawQuery(sql, null);
        // An empty result makes isAfterLast true, so null is returned. With several matching rows
        // only the first is mapped.
        if (cursor != null && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            DbxItem item = SetItem(cursor);
            cursor.close();
            return item;

        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public List<DbxItem> GetCachedPsdItems() {
        checkDBIfOpened();
        List<DbxItem> localShares = new ArrayList<DbxItem>();
        String sql = "SELECT " + QUERY_FIELD + " FROM " + Table_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (cursor != null && !cursor.isAfterLast()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DbxItem item = SetItem(cursor);
                localShares.add(item);
                cursor.moveToNext();
            }
            cursor.close();
            return localShares;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Column indexes are looked up by name and stored in instance fields that later calls reuse.
     */
    private DbxItem SetItem(Cursor cursor) {
        DbxItem localItem = new DbxItem();
        if (!initilized) {
            OBJID_position = cursor.getColumnIndex("OBJID");
            OBJPATH_position = cursor.getColumnIndex("OBJPATH");
            OBJNAME_position = cursor.getColumnIndex("OBJNAME");
            CAPTION_position = cursor.getColumnIndex("CAPTION");
            DESCRIPTION_position = cursor.getColumnIndex("DESCRIPTION");
            CREATETIME_position = cursor.getColumnIndex("CREATETIME");
            MODIFYTIME_position = cursor.getColumnIndex("MODIFYTIME");
            FOLDERCOUNT_position = cursor.getColumnIndex("FOLDERCOUNT");
            FILECOUNT_position = cursor.getColumnIndex("FILECOUNT");
            PASSWORD_position = cursor.getColumnIndex("PASSWORD");
            ISNOTIFY_position = cursor.getColumnIndex("ISNOTIFY");
            NOTIFYEMAIL_position = cursor.getColumnIndex("NOTIFYEMAIL");
            FOLDERSIZE_position = cursor.getColumnIndex("FOLDERSIZE");
            DROPBOXURL_position = cursor.getColumnIndex("DROPBOXURL");

        }
        localItem.ObjID = cursor.getLong(OBJID_position);
        localItem.objPath = cursor.getString(OBJPATH_position);
        localItem.objName = cursor.getString(OBJNAME_position);
        localItem.objCaption = cursor.getString(CAPTION_position);
        localItem.objDescription = cursor.getString(DESCRIPTION_position);
        // Reverses InsertItem's getTime conversion, turning stored milliseconds back into Date
        // objects.
        localItem.createTime = new Date(cursor.getLong(CREATETIME_position));
        localItem.modifyTime = new Date(cursor.getLong(MODIFYTIME_position));
        localItem.subfolderCount = cursor.getInt(FOLDERCOUNT_position);
        localItem.subfileCount = cursor.getInt(FILECOUNT_position);
        localItem.passwd = cursor.getString(PASSWORD_position);
        localItem.isNotify = cursor.getString(ISNOTIFY_position);
        localItem.NotifyEmail = cursor.getString(NOTIFYEMAIL_position);
        localItem.folderSize = cursor.getLong(FOLDERSIZE_position);
        localItem.dropboxUrl = cursor.getString(DROPBOXURL_position);

        return localItem;
    }

}
