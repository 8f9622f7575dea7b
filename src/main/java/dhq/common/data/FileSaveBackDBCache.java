/*
 * Keeps a per-user SQLite cache of file save-back records (FileSBItem), keyed by FilePath and
 * filtered by the custom ID that ApplicationBase returns. Every instance shares one static
 * DatabaseHelper and connection. The constructor opens them under a lock, and each data method
 * first calls checkDBIfOpened to reopen them if needed. AddItem looks up the path and then inserts
 * or updates. Reads turn cursor rows into items through SetItem, which caches the column indexes
 * on its first call. Paths go through DatabaseHelper.ToSecureString both when stored and when
 * placed in query text, so lookups compare values in the same form.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.FileUtil;
import dhq.common.util.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FileSaveBackDBCache implements dhq.common.data.IDBOperation
{
    /**
     * Static, so every instance uses the same helper and connection; both are created lazily by
     * checkDBIfOpened.
     */
    private static DatabaseHelper DBHelper = null;
    private static SQLiteDatabase db = null;//数据库 读
    private static final String DatabaseNAME = "DHQ_FileFolders";
    private static final String TABLENAME ="DHQ_FileSB2S";
    private static final String TABLECREATE = "create table if not exists " + TABLENAME + " (FilePath nvarchar(1024), OriFilePath nvarchar(1024), DestFolderPath nvarchar(1024), TransferFilePath nvarchar(1024), FileSize NUMERIC, fileType nvarchar(5), modifyTime NUMERIC, transferedSize NUMERIC, state nvarchar(5), currentUserID numeric, temp1 nvarchar(256), temp2 nvarchar(256));";
    private final Context context;
    private static final String TABLE_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON "+ TABLENAME + "(FilePath);";
    /**
     * Three slots; the constructor fills only slot 0 before the helper is built, because
     * checkDBIfOpened passes this array to DatabaseHelper.
     */
    private final String[] indexes = new String[3];
    /**
     * Static lock that serializes the first open done in the constructor across threads.
     */
    private static final Object db_lock = new Object();

    /**
     * Column positions filled once by SetItem and reused for every later row this instance reads.
     */
    private int IDXFilePath;
    private int IDXOriFilePath;
    private int IDXDestFolderPath;
    private int IDXTransferFilePath;
    private int IDXFileSize;
    private int IDXFileType;
    private int IDXModifyTime;
    private int IDXtransferedSize;
    private int IDXstate;
    private int IDXcurrentUserID;
    private int IDTemp1_tryLockTime;
    private int IDTemp2_serverBeginTime;

    private void checkDBIfOpened()
    {
        // The helper is built once per process with schema version 1; later calls reuse it even
        // when the connection has to be reopened.
        if (DBHelper == null )  //未初始化db 先初始化
            DBHelper = new DatabaseHelper (this.context, TABLENAME, DatabaseNAME,  TABLECREATE, this.indexes, 1);  //初始化数据库句柄
        if (db == null || !db.isOpen()) {
            // Runs TABLECREATE on every open or reopen so the table exists before any query; "if
            // not exists" makes repeats harmless.
            db = DBHelper.getReadableDatabase();
            db.execSQL(TABLECREATE);
        }
    }

    public FileSaveBackDBCache(Context context)
    {
        // Both the index and the context must be set before opening, because checkDBIfOpened reads
        // this.indexes and this.context.
        this.indexes[0] = TABLE_INDEX1;
        this.context = context;
        // The unlocked check skips locking once the connection is open. The check inside the lock
        // stops two threads from both opening it.
        if (db == null || !db.isOpen())   //未建立读连接
        {
            synchronized (db_lock) {
                if (db == null || !db.isOpen())   //未建立读连接
                    checkDBIfOpened();
            }
        }
    }

    /**
     * Works on the shared connection, so a transaction spans every instance's writes until
     * EndTransaction is called.
     */
    public void BeginTransaction(){
        db.beginTransaction();
    }
    public void EndTransaction(){
        // Always marks the transaction successful, so everything since BeginTransaction is
        // committed; each call must pair with one BeginTransaction.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean AddItem(FileSBItem item)
    {
        boolean ret;
        // The lookup is case-insensitive and limited to the current user, so an existing row for
        // this path turns the call into an update.
        FileSBItem existsItem = GetSingleItemByPath(item.FilePath);
        if (existsItem == null)
            ret = InsertItem(item);
        else
            ret = UpdateItem(item);
        return ret;
    }

    private boolean InsertItem(FileSBItem item) {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("FilePath", DatabaseHelper.ToSecureString(item.FilePath));
        values.put("OriFilePath", DatabaseHelper.ToSecureString(item.OriFilePath));
        values.put("DestFolderPath", DatabaseHelper.ToSecureString(item.DestFolderPath));
        values.put("TransferFilePath", DatabaseHelper.ToSecureString(item.TransferFilePath));
        values.put("FileSize", item.FileSize);
        values.put("fileType", item.FileType);
        values.put("modifyTime", item.modifyTime);
        values.put("transferedSize", item.transferredSize);
        // The owner comes from the current session rather than from the item, and the state column
        // is left unset on insert.
        values.put("currentUserID", ApplicationBase.getInstance().GetCustomID());
        // temp1 stores the current time in milliseconds as text; SetItem parses it back into
        // temp1_tryLockTime.
        values.put("temp1", System.currentTimeMillis() + "");
        values.put("temp2", item.temp2_begin_Server_modify+"");
        long lRet = db.insert(TABLENAME, null, values);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id
        // counts as success.
        return lRet > 0;
    }

    /**
     * Rewrites the transfer fields and refreshes the temp1 timestamp. OriFilePath, state and
     * currentUserID keep their stored values.
     */
    public boolean UpdateItem(FileSBItem item)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("TransferFilePath", DatabaseHelper.ToSecureString(item.TransferFilePath));
        values.put("FileSize", item.FileSize);
        values.put("fileType", item.FileType);
        values.put("modifyTime", item.modifyTime);
        values.put("transferedSize", item.transferredSize);
        values.put("DestFolderPath", DatabaseHelper.ToSecureString(item.DestFolderPath));
        values.put("temp1", System.currentTimeMillis() + "");
        values.put("temp2", item.temp2_begin_Server_modify+"");
        // Matches FilePath exactly, with no NOCASE and no user filter; the result is true when at
        // least one row changed.
        int i = db.update(TABLENAME, values, "FilePath=?", new String[]{ "" + DatabaseHelper.ToSecureString(item.FilePath)});
        return i > 0;
    }

    public boolean ifContainsByPath(String path)
    {
        checkDBIfOpened();
        // COLLATE NOCASE applies to the FilePath comparison, so paths differing only in letter
        // case count as the same entry.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE FilePath='" + DatabaseHelper.ToSecureString (path) +"' COLLATE NOCASE and currentUserID="+ ApplicationBase.getInstance().GetCustomID();
        Cursor cur = db.rawQuery(sql, null);
        return cur.getCount() >= 1;
    }
    public boolean ifContainsByOriPath(String oriPath)
    {
        checkDBIfOpened();
        // Same test as ifContainsByPath, but on OriFilePath.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE OriFilePath='" + DatabaseHelper.ToSecureString (oriPath) +"' COLLATE NOCASE and currentUserID="+ ApplicationBase.getInstance().GetCustomID();
        Cursor cur = db.rawQuery(sql, null);
        return cur.getCount() >= 1;
    }

    public void deleteItemByPath(String path)
    {
        checkDBIfOpened();
        String sql = "DELETE FROM " + TABLENAME + " WHERE FilePath='" + DatabaseHelper.ToSecureString (path) +"' COLLATE NOCASE and currentUserID="+ ApplicationBase.getInstance().GetCustomID();
        db.execSQL(sql);
    }

    public void DeleteCachedItems()
    {
        checkDBIfOpened();
        // No user filter, so this empties the table for every user.
        String sql = "DELETE FROM " + TABLENAME;
        db.execSQL(sql);
    }

    public FileSBItem GetSingleItemByPath(String path)
    {
        checkDBIfOpened();
        String sql = "SELECT * FROM " + TABLENAME + " WHERE FilePath='" + DatabaseHelper.ToSecureString (path) +"' COLLATE NOCASE and currentUserID="+ ApplicationBase.getInstance().GetCustomID();
        Cursor cur = db.rawQuery(sql, null);
        // A fresh cursor reports isAfterLast only when the result is empty, so this branch means
        // no matching row and returns null.
        if (cur == null || cur.isAfterLast()){
            if(cur!=null)
                cur.close();
            return null;
        }
        // When several rows match, only the first one returned is used.
        cur.moveToFirst();
        FileSBItem item = SetItem(cur);
        cur.close();
        return item;
    }

    public FileSBItem GetSingleItemByPartPath(String path)
    {
        checkDBIfOpened();
        // The leading % makes this a suffix match: a stored "/a/b/c.jpg" matches path "b/c.jpg",
        // case-insensitively.
        String sql = "SELECT * FROM " + TABLENAME + " WHERE OriFilePath like '%" + DatabaseHelper.ToSecureString (path) +"' COLLATE NOCASE and currentUserID="+ ApplicationBase.getInstance().GetCustomID();
        Cursor cur = db.rawQuery(sql, null);
        if (cur == null || cur.isAfterLast()){
            if(cur!=null)
                cur.close();
            return null;
        }
        cur.moveToFirst();
        FileSBItem item = SetItem(cur);
        cur.close();
        return item;
    }

    /**
     * Per instance; every cursor passed to SetItem afterwards must have the same column layout as
     * the first one.
     */
    private boolean initialized=false;
    private FileSBItem SetItem(Cursor cursor)
    {
        if(!initialized){
            IDXFilePath = cursor.getColumnIndex("FilePath");
            IDXOriFilePath = cursor.getColumnIndex("OriFilePath");
            IDXDestFolderPath = cursor.getColumnIndex("DestFolderPath");
            IDXTransferFilePath = cursor.getColumnIndex("TransferFilePath");
            IDXFileSize = cursor.getColumnIndex("FileSize");
            IDXFileType = cursor.getColumnIndex("fileType");
            IDXModifyTime = cursor.getColumnIndex("modifyTime");
            IDXtransferedSize = cursor.getColumnIndex("transferedSize");
            IDXstate = cursor.getColumnIndex("state");
            IDXcurrentUserID = cursor.getColumnIndex("currentUserID");
            IDTemp1_tryLockTime = cursor.getColumnIndex("temp1");
            IDTemp2_serverBeginTime= cursor.getColumnIndex("temp2");
            initialized = true;
        }
        FileSBItem item = new FileSBItem();
        item.FilePath = cursor.getString(IDXFilePath);
        item.OriFilePath = cursor.getString(IDXOriFilePath);
        item.DestFolderPath = cursor.getString(IDXDestFolderPath);
        item.TransferFilePath = cursor.getString(IDXTransferFilePath);
        item.FileSize = cursor.getLong(IDXFileSize);
        item.FileType = cursor.getString(IDXFileType);
        item.modifyTime = cursor.getLong(IDXModifyTime);
        item.transferredSize = cursor.getLong(IDXtransferedSize);
        item.state = cursor.getString(IDXstate);
        item.currentUserID = cursor.getLong(IDXcurrentUserID);
        // temp1 and temp2 are stored as text. A null or non-numeric value makes parseLong throw,
        // and the field falls back to the current time instead of failing the read.
        try { item.temp1_tryLockTime = Long.parseLong(cursor.getString(IDTemp1_tryLockTime));}catch (Exception e){e.printStackTrace();item.temp1_tryLockTime=System.currentTimeMillis();}
        try{item.temp2_begin_Server_modify=Long.parseLong( cursor.getString(IDTemp2_serverBeginTime));}catch (Exception e){e.printStackTrace();item.temp2_begin_Server_modify= System.currentTimeMillis();}
        return item;
    }

    /**
     * Maximum number of rows kept per user by cleanOldestByLimit.
     */
    private static final int LIMIT = 10;
    /**
     * Removes rows until the user has at most LIMIT rows. Each pass deletes the row with the
     * smallest modifyTime and the file at its FilePath; 12 rows means two passes.
     */
    private void cleanOldestByLimit() {
        if (getItemsCount() <= LIMIT)
            return;
        checkDBIfOpened();
        while (getItemsCount() > LIMIT) {
            String sql = "SELECT FilePath FROM " + TABLENAME + " WHERE CurrentUserID=" + dhq.common.util.ApplicationBase.getInstance().GetCustomID() + " ORDER BY modifyTime ASC";
            Cursor cursor = db.rawQuery(sql, null);
            // Leaves the loop if the query returns nothing, so a count above LIMIT cannot spin
            // forever.
            if (cursor == null || cursor.isAfterLast()) {
                if(cursor!=null)
                    cursor.close();
                break;
            }
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                FileSBItem fileSBItem = SetItem(cursor);
                DeleteCachedByPath(fileSBItem.FilePath);
                FileUtil.delete(fileSBItem.FilePath);
            }
            cursor.close();
        }
    }
    private void DeleteCachedByPath(String path)
    {
        checkDBIfOpened();
        // Exact, case-sensitive path match, unlike the NOCASE match in deleteItemByPath.
        String sql = "delete from "+ TABLENAME +" where FilePath = '" + DatabaseHelper.ToSecureString (path) +"' and CurrentUserID="+ dhq.common.util.ApplicationBase.getInstance().GetCustomID();
        db.execSQL(sql);
    }

    private int getItemsCount() {
        checkDBIfOpened();
        Cursor cursor = db.rawQuery("SELECT count(FilePath) FROM " + TABLENAME + " WHERE CurrentUserID="+ dhq.common.util.ApplicationBase.getInstance().GetCustomID(), null);
        if (cursor == null || cursor.isAfterLast()){
            if(cursor!=null)
                cursor.close();
            // No result row is treated as a count of zero.
            return 0;
        }
        cursor.moveToFirst();
        int value =  cursor.getInt(0);
        cursor.close();
        return value;
    }

    public List<FileSBItem> GetCachedItems()
    {
        checkDBIfOpened();
        String sql = "SELECT * FROM " + TABLENAME + " WHERE currentUserID=";
        sql += dhq.common.util.ApplicationBase.getInstance().GetCustomID();
        Cursor cur = db.rawQuery(sql, null);

        // Returns null rather than an empty list when the user has no rows, so callers must check
        // for null.
        if (cur == null || cur.isAfterLast())
        {
            if (cur != null) cur.close();
            return null;
        }
        List<FileSBItem> list = new ArrayList<>();
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
        {
            FileSBItem item = SetItem(cur);
            list.add(item);
        }
        cur.close();
        return list;
    }

    @Override
    public void Close() {

    }
}
