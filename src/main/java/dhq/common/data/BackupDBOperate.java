/*
 * Keeps backup bookkeeping in two SQLite tables: one row per local file or folder tracked by a
 * backup task, and one row per task that pairs a local folder with a cloud folder. Both database
 * handles are static, so all instances share them; the constructor opens one only when it is null
 * or closed, and it records the current customer id, which most where clauses use to scope reads,
 * updates and deletes. Callers get FileInfoRecord or SyncTaskRecord objects built from the current
 * cursor row, open cursors they must close, booleans from row counts, or aggregates such as size
 * sums. File rows move through doState strings such as "default", "keepatserver", "uploading" and
 * "uploaded_f" by way of the Tag* methods.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import dhq.common.util.db.DatabaseHelper;
import dhq.common.util.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

public class BackupDBOperate
{
    /**
     * Name of the per-file table; it is also the second argument to DatabaseHelper when the file
     * database is opened.
     */
    private final String BACKUP_FILES_TABLE_NAME = "DHQ_Backup_SyncedFiles";
    /**
     * Static, so every instance reads and writes through the same handle; a new instance replaces
     * it only when it is null or no longer open.
     */
    private static SQLiteDatabase dbBackupFiles = null;
    /**
     * The id column is the row id that FileInfoRecord.DBID carries. modifyTime and createTime hold
     * values produced by DatabaseHelper.TimeToLong. partsize and startsize fall back to 0 when an
     * insert omits them.
     */
    private final String BACKUP_FILES_TABLE =
            "create table if not exists "
            + BACKUP_FILES_TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, customerID NUMERIC, taskID NUMERIC, path TEXT, type INTEGER, size NUMERIC, modifyTime NUMERIC, createTime NUMERIC, doState nvarchar(50),localCompared NUMERIC, partsize NUMERIC default (0), startsize NUMERIC default (0),fileCustomID nvarchar(50), extstr nvarchar(50))";
    /**
     * Index on path; many lookups and updates below filter on an exact path value.
     */
    private final String BACKUP_FILES_INDEX1 = "CREATE INDEX If not exists PATH_INDEX ON " + BACKUP_FILES_TABLE_NAME + "(path);";
    /**
     * Shared across instances in the same way as dbBackupFiles.
     */
    private static SQLiteDatabase dbBackupTasks = null;
    private final String BACK_TASKS_TABLE_NAME = "DHQ_Backup_SyncTasks";
    /**
     * CursorToBackupTaskRecord reads this table by column position, so every task projection in
     * this class lists columns in this order: id, customerID, localFolderName, localFolderPath,
     * cloudFolderName, cloudFolderPath, lastSyncTime, SyncMode, SyncingState,
     * cloudFolderModifyTime.
     */
    private final String BACK_TASKS_TABLE =
            "create table if not exists "
            + BACK_TASKS_TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, customerID NUMERIC, localFolderName nvarchar(128), localFolderPath TEXT, cloudFolderName nvarchar(128), cloudFolderPath TEXT, lastSyncTime nvarchar(128), SyncMode nvarchar(50), SyncingState nvarchar(50),cloudFolderModifyTime NUMERIC)";
    /**
     * Fixed at construction. Filters that use it keep the customer the instance was built for,
     * even if ApplicationBase later reports another id. GetNewestBackupedItems,
     * GetNewestBackupedItem and CheckIfHasUnfinishedWithCustomerID read the id again on each call
     * instead.
     */
    private final long CurrentUserID;

    public BackupDBOperate(Context context)
    {
        // Opens the file database only when no usable handle exists, passing the create statement,
        // the path index and version 1 to DatabaseHelper.
        if (dbBackupFiles == null || dbBackupFiles.isOpen() == false)
        {
            dbBackupFiles =
                    (new DatabaseHelper(context, BACKUP_FILES_TABLE_NAME, BACKUP_FILES_TABLE, new String[] { BACKUP_FILES_INDEX1 }, 1)).getReadableDatabase();

        }

        if (dbBackupTasks == null || dbBackupTasks.isOpen() == false)
        {
            // The task table gets an empty index list, so no index beyond the primary key is
            // requested.
            dbBackupTasks =
                    (new DatabaseHelper(context, BACK_TASKS_TABLE_NAME, BACK_TASKS_TABLE, new String[] {}, 1)).getReadableDatabase();

        }

        // Read once here; see the field comment for the methods that do not use this copy.
        CurrentUserID = ApplicationBase.getInstance().GetCustomID();
    }

    private void checkDBIfOpened()
    {
    }

    public void close()
    {
    }

    public Cursor loadAllBackupTaskRecord()
    {
        checkDBIfOpened();
        // Returns the open cursor positioned before its first row. The caller must move it before
        // reading and must close it.
        Cursor cursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, " CustomerID=" + CurrentUserID, null, null,
                                                null, null);
        return cursor;
    }

    public Cursor loadAllRecordS()
    {
        checkDBIfOpened();
        // Same projection as loadAllBackupTaskRecord but with no customer filter, so it returns
        // task rows of every customer.
        Cursor cursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, null, null, null,
                                                null, null);
        return cursor;
    }

    public long add(FileInfoRecord record)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("taskID", record.taskID);
        values.put("path", record.filePath);
        values.put("type", record.fileType);
        values.put("size", record.fileSize);
        values.put("modifyTime", DatabaseHelper.TimeToLong(record.fileModifyTime));
        values.put("createTime", DatabaseHelper.TimeToLong(record.createTime));
        values.put("doState", record.doState);

        values.put("localCompared", record.localCompared);
        // startsize is set to 0 whatever record.startSize holds, so a new row starts counting from
        // zero. update(FileInfoRecord) is the method that writes record.startSize.
        values.put("startsize", 0);
        values.put("customerID", record.customerID);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return dbBackupFiles.insert(BACKUP_FILES_TABLE_NAME, null, values);

    }

    public long add(SyncTaskRecord record, String tablename)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("customerID", record.customerID);
        values.put("localFolderName", record.localFolderName);
        values.put("localFolderPath", record.localFolderPath);
        values.put("cloudFolderName", record.cloudFolderName);
        values.put("cloudFolderPath", record.cloudFolderPath);
        values.put("lastSyncTime", record.lastSyncTime);
        values.put("SyncMode", record.SyncMode);
        values.put("SyncingState", record.SyncingState);
        // The duplicate check matches cloudFolderPath for CurrentUserID, not for
        // record.customerID. Callers can read three outcomes: a positive row id, 0 when a task for
        // that cloud path already exists, or -1 when the insert fails. cloudFolderModifyTime is
        // not written here, so it stays NULL until update(SyncTaskRecord) sets it.
        if (!ifContainsTask(record.cloudFolderPath))
        {
            return dbBackupTasks.insert(BACK_TASKS_TABLE_NAME, null, values);
        }
        return 0;
    }

    /**
     * 添加同步任务，防止同一个备份任务多次添加
     */
    public void addNoRepeat(SyncTaskRecord record)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("customerID", record.customerID);
        values.put("localFolderName", record.localFolderName);
        values.put("localFolderPath", record.localFolderPath);
        values.put("cloudFolderName", record.cloudFolderName);
        values.put("cloudFolderPath", record.cloudFolderPath);
        values.put("lastSyncTime", record.lastSyncTime);
        values.put("SyncMode", record.SyncMode);
        values.put("SyncingState", record.SyncingState);
        // Same duplicate rule as add(SyncTaskRecord, String), but the insert result is discarded,
        // so the caller cannot tell whether a row was added.
        if (!ifContainsTask(record.cloudFolderPath))
        {
            dbBackupTasks.insert(BACK_TASKS_TABLE_NAME, null, values);
        }
    }

    /**
     * 通过云盘路径判断是否存在该任务
     */
    boolean ifContainsTask(String cloudFolderPath)
    {
        boolean flag = false;
        checkDBIfOpened();
        // The path goes through DatabaseHelper.ToSecureString before it is placed inside the
        // quoted literal. Only the row count is used; the projected columns are not read.
        Cursor cursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, " cloudFolderPath='"
                + DatabaseHelper.ToSecureString(cloudFolderPath) + "' and CustomerID=" + CurrentUserID, null, null,
                null, null);
        try
        {
            // One or more matching rows means the task exists. If getCount throws, the catch
            // returns false. The finally block closes the cursor on both paths.
            if (cursor.getCount() >= 1)
            {
                flag = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            cursor.close();
        }
        return flag;
    }

    public List<FileInfoRecord> GetNewestBackupedItems(int addCount)
    {
        List<FileInfoRecord> recordsList = null;
        checkDBIfOpened();
        // The LIMIT is taken straight from addCount. For example, 5 returns the five type 1 rows
        // with the largest modifyTime. In SQLite a negative LIMIT removes the bound, and 0 returns
        // no rows, which this method reports as null.
        Cursor cursor =
                dbBackupFiles.rawQuery("SELECT * FROM " + BACKUP_FILES_TABLE_NAME + " WHERE CustomerID="
                                       + ApplicationBase.getInstance().GetCustomID() + " and type=1"
                                       + " order by modifyTime DESC limit " + addCount,
                                       null);

        // A fresh cursor sits before its first row, and Android's isAfterLast reports true for it
        // only when it holds no rows. An empty result therefore returns null, not an empty list.
        if (cursor == null || cursor.isAfterLast())
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return recordsList;
        }
        try
        {
            if (cursor.getCount() < 1)
            {
                return recordsList;
            }

            // The list is created only after at least one row is known to exist. CursorToRecord
            // looks columns up by name, which SELECT * satisfies.
            recordsList = new ArrayList<FileInfoRecord>();
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                recordsList.add(CursorToRecord(cursor));
                cursor.moveToNext();
            }

            cursor.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If any row fails to convert, the partial list is dropped and null is returned.
            return null;
        }
        finally
        {
            cursor.close();
        }
        return recordsList;
    }

    public FileInfoRecord GetNewestBackupedItem()
    {
        checkDBIfOpened();
        // Same filter as GetNewestBackupedItems but with no LIMIT. Only the first row in
        // modifyTime-descending order is converted.
        Cursor cursor =
                dbBackupFiles.rawQuery("SELECT * FROM " + BACKUP_FILES_TABLE_NAME + " WHERE CustomerID="
                                       + ApplicationBase.getInstance().GetCustomID() + " and type=1"
                                       + " order by modifyTime DESC",
                                       null);

        if (cursor == null || cursor.isAfterLast())
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return null;
        }
        try
        {
            if (cursor.getCount() < 1)
            {
                return null;
            }

            // The first row is the type 1 row with the largest modifyTime; ties come back in
            // whatever order SQLite yields them.
            cursor.moveToFirst();
            FileInfoRecord fileInfoRecord = CursorToRecord(cursor);
            return fileInfoRecord;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }
        return null;
    }

    public boolean UpdatePartSize(long startsize, String taskid, String path)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("startsize", startsize);
        // Writes the startsize column for every row that matches path, customer and task. taskid
        // is a String pasted as-is into the clause, so it must be numeric text for the comparison
        // to work. Returns true when at least one row changed.
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " path='"
                                                                      + DatabaseHelper.ToSecureString(path) + "' and CustomerID="
                                                                      + CurrentUserID + " and TaskID=" + taskid, null);
        return ret > 0;

    }

    public long GetStartSizeByPath(String path, long taskid)
    {
        checkDBIfOpened();
        // Same lookup as GetBackupedItemByPath; only startsize of the first matching row is used.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, " path='"
                                                                                                             + DatabaseHelper
                                                                                                                     .ToSecureString(path)
                                                                                                             + "' and CustomerID="
                                                                                                             + CurrentUserID
                                                                                                             + " and TaskID="
                                                                                                             + taskid,
                                    null, null, null,
                                    null);
        try
        {
            // Returns 0 when no row matches, when conversion yields null, and when an exception is
            // caught. A stored start size of 0 gives the same result, so a caller cannot tell the
            // cases apart from the return value.
            if (cursor.getCount() < 1)
            {
                return 0;
            }
            cursor.moveToFirst();
            FileInfoRecord fileInfoRecord = CursorToRecord(cursor);
            if (fileInfoRecord == null)
            {
                return 0;
            }
            else
            {
                return fileInfoRecord.startSize;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }
        return 0;
    }

    /**
     * 根据文件路径查询是否存在
     */
    public FileInfoRecord GetBackupedItemByPath(String path, long taskid)
    {
        checkDBIfOpened();
        // The match is exact on path within one task and the current customer. If duplicates
        // exist, the first row returned wins.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, " path='"
                                                                                                             + DatabaseHelper
                                                                                                                     .ToSecureString(path)
                                                                                                             + "' and CustomerID="
                                                                                                             + CurrentUserID
                                                                                                             + " and TaskID="
                                                                                                             + taskid,
                                    null, null, null,
                                    null);
        try
        {
            if (cursor.getCount() < 1)
            {
                return null;
            }
            cursor.moveToFirst();
            FileInfoRecord fileInfoRecord = CursorToRecord(cursor);
            return fileInfoRecord;
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            cursor.close();
        }

        return null;
    }

    public FileInfoRecord GetBackupedItemByDBID(long dbID)
    {
        checkDBIfOpened();
        // The id alone identifies a row, but the customer condition also makes rows of other
        // customers invisible here.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID + " and id=" + dbID, null, null, null, null);
        try
        {
            if (cursor.getCount() < 1)
            {
                return null;
            }
            cursor.moveToFirst();
            FileInfoRecord fileInfoRecord = CursorToRecord(cursor);
            return fileInfoRecord;
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        finally
        {
            cursor.close();
        }

        return null;
    }

    /**
     * 根据文件路径查询是否存在(曾经有以后TASK中已经备份完成的)
     * 
     * @param path
     *            查询路径
     * @param taskid
     *            排除taskid
     */
    public boolean GetBackupedItemByPathWithNoTaskID(String path, long taskid)
    {
        checkDBIfOpened();
        // The query ignores taskid; the exclusion is applied row by row in the loop below.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, " path='"
                                                                                                             + DatabaseHelper
                                                                                                                     .ToSecureString(path)
                                                                                                             + "' and CustomerID="
                                                                                                             + CurrentUserID,
                                    null, null, null, null);
        try
        {
            if (cursor.getCount() < 1)
            {
                return false;
            }
            FileInfoRecord fileinfo;
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop visits every row in turn.
            while (cursor.moveToNext())
            {
                fileinfo = CursorToRecord(cursor);
                if (fileinfo == null)
                {
                    continue;
                }
                // Example with taskid 3: rows (task 3, uploaded_f) and (task 5, upload) give
                // false, because the first is skipped and the second is not uploaded. Adding a row
                // (task 7, Uploaded_F) gives true, since the state check ignores case.
                if (fileinfo.taskID == taskid)
                {
                    continue;
                }
                // A NULL doState throws here; the catch turns that into false for the whole call.
                if (fileinfo.doState.equalsIgnoreCase("uploaded_f"))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            cursor.close();
        }
    }

    public boolean CheckIfHasUnfinishedWithCustomerID()
    {
        checkDBIfOpened();
        // Matches rows of any type whose doState is not uploaded_f. Rows with a NULL doState do
        // not match, because a SQL comparison with NULL is never true.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " doState!='uploaded_f' and CustomerID="
                                            + ApplicationBase.getInstance().GetCustomID(),
                                    null, null, null,
                                    null);
        if (cursor == null)
            return false;
        else if (cursor.getCount() >= 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 重新初始化备份文件
     */
    public boolean InitilizeBackupTask(long taskID)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        // Resets every row of the task to "default", whatever its current state, including
        // uploaded_f. This is the starting state the Tag* methods below select from.
        values.put("doState", "default");

        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " TaskID = " + taskID + " and CustomerID="
                                                                      + CurrentUserID, null);
        return ret > 0;
    }

    /**
     * 将勾选的标记为删除本地文件
     */
    public boolean TagToDeleteLocalFiles(long taskID)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("doState", "deletelocal");

        // Only rows still in "default" change, so rows already moved to keepatserver or
        // CancelatServer by the batch taggers keep their state.
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " TaskID = " + taskID + " and CustomerID="
                                                                      + CurrentUserID
                                                                      + " and doState = 'default' ", null);
        return ret > 0;
    }

    public boolean TagToNormalItems()
    {
        checkDBIfOpened();

        // 修改原来已处于准备上传状态的项目为排队等待
        ContentValues values = new ContentValues();
        values.put("doState", "upload");
        // This update has no task or customer condition, so "uploading" rows of every task and
        // customer return to "upload".
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " doState = 'uploading'", null);

        return ret > 0;
    }

    /**
     * 标记勾选的删除服务器上的
     */
    public boolean TagToDeleteServerFiles(long taskID)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("doState", "deletecloud");
        // Both conditions must hold: the row is in keepatserver and its localCompared value is
        // exactly 0. keepatserver rows with any other localCompared value are left unchanged.
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " TaskID = " + taskID + " and CustomerID="
                                                                      + CurrentUserID
                                                                      + " and doState = 'keepatserver' "
                                                                      + " and localCompared = 0", null);
        return ret > 0;
    }

    /**
     * 把整个文件夹及其所有子文件全部标记为保留在服务器
     */
    public boolean TagToKeepatServerBatch(long taskID, String filePath)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("doState", "keepatserver");
        // Example: filePath C:\docs matches path C:\docs itself and anything starting with C:\docs
        // followed by a backslash, such as C:\docs\a.txt, but not C:\docs2. SQLite LIKE has no
        // default escape character, so the backslash is matched literally. LIKE is also
        // case-insensitive for ASCII, and any _ or % inside filePath acts as a wildcard.
        String whereclause =
                " TaskID = " + taskID + " and CustomerID=" + CurrentUserID + " and doState = 'default' "
                                                                             + " and ( path like '"
                                                                             + DatabaseHelper
                                                                                     .ToSecureString(filePath)
                                                                             + "\\%' or path = '"
                                                                             + DatabaseHelper
                                                                                     .ToSecureString(filePath) + "' )";
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, whereclause, null);

        return ret > 0;
    }

    public boolean TagToCancelatServerBatch(long taskID, String filePath)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("doState", "CancelatServer");
        // Same folder-and-children match as TagToKeepatServerBatch, and likewise only for rows
        // still in "default", but the rows move to CancelatServer.
        String whereclause =
                " TaskID = " + taskID + " and CustomerID=" + CurrentUserID + " and doState = 'default' "
                                                                             + " and ( path like '"
                                                                             + DatabaseHelper
                                                                                     .ToSecureString(filePath)
                                                                             + "\\%' or path = '"
                                                                             + DatabaseHelper
                                                                                     .ToSecureString(filePath) + "' )";
        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, whereclause, null);
        return ret > 0;
    }

    public Cursor GetItemstoBackupByTaskID(long TaskID)
    {
        checkDBIfOpened();

        // 按type升序排列，文件夹排在文件之前
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID + " and TaskID=" + TaskID
                                            + " and doState<>'keepatlocal'", null,
                                    null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            // The cursor is already on its first row, so the caller reads the current row before
            // advancing. An empty result gives null, not an empty cursor.
            cursor.moveToFirst();
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    public Cursor GetItemstoUploadByTaskID(long TaskID)
    {
        checkDBIfOpened();
        // 按type升序排列，文件夹排在文件之前
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID + " and TaskID=" + TaskID, null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    //所有未备份的文件
    public Cursor GetItemsNotUpload()
    {
        checkDBIfOpened();
        // 按type升序排列，文件夹排在文件之前
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID + " and doState!='uploaded_f'", null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }
    public Cursor GetItemstoUpload()
    {
        checkDBIfOpened();
        // 按type升序排列，文件夹排在文件之前
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID, null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    public Cursor GetItemsAll()
    {

        checkDBIfOpened();
        // 取所有文件
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, "",
                                    null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }

    }

    public Cursor GetItemsAllByModify()
    {

        checkDBIfOpened();
        // This projection also includes partsize, which the other file queries leave out. Rows
        // come newest modifyTime first, and the cursor is not yet positioned.
        Cursor cursor =
                dbBackupFiles
                        .query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "customerID", "taskID", "path", "type",
                                "size", "modifyTime", "createTime", "doState", "localCompared", "partsize", "startsize" },
                               " CustomerID=" + CurrentUserID, null, null, null,
                               " modifyTime Desc");

        if (cursor.getCount() >= 1)
        {
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    public Cursor GetItemsByTaskID(long TaskID)
    {
        checkDBIfOpened();
        // Same filter and order as GetItemstoUploadByTaskID, except that this cursor is already
        // moved to its first row.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" },
                                    " CustomerID=" + CurrentUserID + " and TaskID=" + TaskID, null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            cursor.moveToFirst();
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    public Cursor GetNoDefaultItemByTaskID(long TaskID)
    {

        checkDBIfOpened();
        // 按type升序排列，文件夹排在文件之前
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, " CustomerID="
                                                                                                             + CurrentUserID
                                                                                                             + " and TaskID="
                                                                                                             + TaskID
                                                                                                             + " and doState<>'default'",
                                    null, null, null,
                                    " type asc");
        if (cursor.getCount() >= 1)
        {
            cursor.moveToFirst();
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * 计算出某个备份任务已完成的项目大小和
     * 
     * @return 确保为文件的项目大小总和
     */
    public long CalculateFinishedSize(long taskid)
    {
        checkDBIfOpened();
        // An aggregate without GROUP BY returns exactly one row, so the cursor holds a row even
        // when nothing matches; SQLite's sum() is NULL in that case. Example: uploaded type 1
        // files of 100 and 250 in task 4 give 350. Folders and files not yet uploaded are left
        // out.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "sum(size)" }, " TaskID = " + taskid
                                                                                           + " and CustomerID="
                                                                                           + CurrentUserID
                                                                                           + " and Type = 1 and (doState = 'uploaded_f')",
                                    null, null, null, null);
        if (cursor.getCount() >= 1)
        {

            cursor.moveToFirst();
            return cursor.getLong(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
    }

    /**
     * 计算出某个备份任务的项目大小和
     * 
     * @return 确保为文件的项目大小总和
     */
    public long CalculateTotalSize(long taskid)
    {
        checkDBIfOpened();
        // Like the finished sum but with no doState condition. Continuing the example, a pending
        // 50-byte file in task 4 makes this 400 while CalculateFinishedSize stays 350.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "sum(size)" }, " TaskID = " + taskid
                                                                                           + " and CustomerID="
                                                                                           + CurrentUserID
                                                                                           + " and Type = 1",
                                    null, null, null, null);
        if (cursor.getCount() >= 1)
        {

            cursor.moveToFirst();
            return cursor.getLong(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
    }

    public long CalculateFinishedSize()
    {
        checkDBIfOpened();
        // Customer-wide version of CalculateFinishedSize(long), summed across all tasks.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "sum(size)" }, " CustomerID="
                                                                                           + CurrentUserID
                                                                                           + " and Type = 1 and (doState = 'uploaded_f')",
                                    null, null, null, null);
        if (cursor.getCount() >= 1)
        {

            cursor.moveToFirst();
            return cursor.getLong(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
    }
    
    public long CalculateTotalSize()
    {
        checkDBIfOpened();
        // Customer-wide version of CalculateTotalSize(long), summed across all tasks.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "sum(size)" }, " CustomerID="
                                                                                           + CurrentUserID
                                                                                           + " and Type = 1",
                                    null, null, null, null);
        if (cursor.getCount() >= 1)
        {

            cursor.moveToFirst();
            return cursor.getLong(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
    }

    public int[] calculateAllVideoImageNum()
    {
        checkDBIfOpened();
        // Index 0 counts movies, index 1 images, index 2 every other uploaded type 1 path. All
        // three start at zero, which is what is returned when nothing matches.
        int videoImages[] = new int[] { 0, 0, 0 };
        
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "path" }, "CustomerID=" + CurrentUserID
                                                                                + " and Type = 1 and (doState = 'uploaded_f')",
                                    null, null, null, null);
        // Android's isAfterLast is true on a fresh cursor only when it holds no rows, so this
        // returns the all-zero counts for an empty result.
        if (cursor == null || cursor.isAfterLast())
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return videoImages;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            String path = cursor.getString(0);
            try
            {
                // The movie test runs first, so a path that StringUtil classes as both a movie and
                // an image counts as a movie.
                if (StringUtil.IsMovie(path))
                {
                    videoImages[0]++;
                }
                else if (StringUtil.IsImage(path))
                {
                    videoImages[1]++;
                }
                else
                {
                    videoImages[2]++;
                }
            }
            catch (Exception e)
            {
            }
            cursor.moveToNext();
        }
        cursor.close();
        return videoImages;
        
    }
    
    public long CalculateUnfinishedSize()
    {
        checkDBIfOpened();
        // This complements CalculateFinishedSize(): for type 1 rows with a non-NULL doState,
        // finished plus unfinished equals CalculateTotalSize(). Rows whose doState is NULL fall
        // into neither sum.
        Cursor cursor =
                     dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "sum(size)" }, " CustomerID="
                                + CurrentUserID
                                + " and Type = 1 and (doState != 'uploaded_f')",
                                           null, null, null, null);
        if (cursor.getCount() >= 1)
        {    
            cursor.moveToFirst();
            return cursor.getLong(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
        
    }   
    
    public int CalculateUnfinishedNum()
    {
        // count(*) yields exactly one row, so the result is the number of type 1 rows of the
        // customer not in uploaded_f. NULL doState rows are not counted.
        Cursor cursor =

                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "count(*)" }, " CustomerID="
                        + CurrentUserID
                        + " and Type = 1 and (doState != 'uploaded_f')",
                        null, null, null, null);
       
        if (cursor.getCount() >= 1)
        {    
            cursor.moveToFirst();
            return cursor.getInt(0);

        }
        else
        {
            cursor.close();
            return 0;
        }
        
    } 

    /**
     * 取出所有被选择为需要在服务器上删除的数据
     */
    public Cursor GetItemstoBackupByTaskIDWhenKeepatserver(long TaskID)
    {
        checkDBIfOpened();
        // Returns the task's keepatserver rows, which TagToDeleteServerFiles later narrows by
        // localCompared. The cursor is moved to its first row; an empty result gives null.
        Cursor cursor =
                dbBackupFiles.query(BACKUP_FILES_TABLE_NAME, new String[] { "id", "taskID", "path", "type", "size",
                        "modifyTime", "doState", "customerID", "createTime", "localCompared", "startsize" }, " CustomerID="
                                                                                                             + CurrentUserID
                                                                                                             + " and TaskID="
                                                                                                             + TaskID
                                                                                                             + " and doState='keepatserver'",
                                    null, null, null, null);
        if (cursor.getCount() >= 1)
        {
            cursor.moveToFirst();
            return cursor;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    public boolean delete(long dbId)
    {
        checkDBIfOpened();
        // The log line is a fixed marker. The delete also requires the current customer, so an id
        // owned by another customer removes nothing and returns false.
        XLog.logINFOToFile("BackupDB", "delete 550");
        long ret =
                dbBackupFiles.delete(BACKUP_FILES_TABLE_NAME, "id=" + dbId + " and CustomerID=" + CurrentUserID, null);
        return ret > 0;
    }

    public boolean delete(SyncTaskRecord record, String tablename)
    {
        XLog.logINFOToFile("BackupDB", "delete 556");
        checkDBIfOpened();
        // Deletes only the task row; its file rows stay until deleteFilesByTaskID or
        // clearNotNowTaskItems removes them.
        long ret =
                dbBackupTasks.delete(BACK_TASKS_TABLE_NAME, "id=" + record.DBID + " and CustomerID="
                                                                                   + CurrentUserID, null);
        return ret > 0;
    }

    /**
     * 根据taskid 删除
     */
    public void deleteFilesByTaskID(long taskid)
    {
        checkDBIfOpened();
        XLog.logINFOToFile("BackupDB", "delete 564");
        // Removes every file row of the task for the current customer; the number of deleted rows
        // is not returned.
        dbBackupFiles.delete(BACKUP_FILES_TABLE_NAME, " taskID=" + taskid + " and CustomerID=" + CurrentUserID, null);
    }

    /**
     * 根据文件路径删除文件记录
     */
    public void deleteFilesByPath(String path)
    {
        checkDBIfOpened();
        XLog.logINFOToFile("BackupDB", "delete 570");
        // Exact path match across all tasks of the current customer, so the same path is removed
        // from every task that tracked it.
        dbBackupFiles.delete(BACKUP_FILES_TABLE_NAME,
                             "path= '" + DatabaseHelper.ToSecureString(path)
                                          + "' and CustomerID=" + CurrentUserID,
                             null);
    }

    /**
     * 删除本客户不属于给定任务的文件记录
     * 
     * @param taskids
     *            以逗号分隔的任务ID
     */
    public void clearNotNowTaskItems(String taskids)
    {
        checkDBIfOpened();
        XLog.logINFOToFile("BackupDB", "delete 576");
        // taskids is pasted inside the parentheses as-is. Example: "3,7" deletes this customer's
        // file rows whose taskID is neither 3 nor 7, keeping those two tasks.
        dbBackupFiles.delete(BACKUP_FILES_TABLE_NAME, " taskID not in (" + taskids + ") and CustomerID="
                                                                                     + CurrentUserID, null);
    }

    public boolean delete(FileInfoRecord record)
    {
        checkDBIfOpened();
        XLog.logINFOToFile("BackupDB", "delete 582");
        // Same scoping as delete(long) but takes the id from record.DBID.
        long ret =
                dbBackupFiles.delete(BACKUP_FILES_TABLE_NAME, "id=" + record.DBID + " and CustomerID="
                                                                                    + CurrentUserID, null);

        return ret > 0;
    }

    public boolean update(FileInfoRecord record)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        // The row is found by id, task and customer. taskID and customerID are not rewritten,
        // while startsize is taken from the record, unlike add(FileInfoRecord).
        values.put("path", record.filePath);
        values.put("type", record.fileType);
        values.put("size", record.fileSize);
        values.put("startsize", record.startSize);
        values.put("modifyTime", DatabaseHelper.TimeToLong(record.fileModifyTime));
        values.put("createTime", DatabaseHelper.TimeToLong(record.createTime));
        values.put("doState", record.doState);
        values.put("localCompared", record.localCompared);

        long ret =
                dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values, " id=" + record.DBID + " and TaskID= "
                        + record.taskID + " and CustomerID="
                        + CurrentUserID, null);

        return ret > 0;
    }

    public void updateAllByPath(FileInfoRecord record)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        // The where clause uses the same record.filePath that is written, so the path itself
        // cannot change through this call. Every row with that path in any task of the customer
        // gets these values; startsize and taskID are left as they were.
        values.put("path", record.filePath);
        values.put("type", record.fileType);
        values.put("size", record.fileSize);
        values.put("modifyTime", DatabaseHelper.TimeToLong(record.fileModifyTime));
        values.put("createTime", DatabaseHelper.TimeToLong(record.createTime));
        values.put("doState", record.doState);
        values.put("localCompared", record.localCompared);

        dbBackupFiles.update(BACKUP_FILES_TABLE_NAME, values,
                             " path='" + DatabaseHelper.ToSecureString(record.filePath) + "' and CustomerID="
                                           + CurrentUserID, null);
    }

    public boolean update(SyncTaskRecord record, String tablename)
    {
        checkDBIfOpened();
        ContentValues values = new ContentValues();
        values.put("customerID", record.customerID);
        values.put("localFolderName", record.localFolderName);
        values.put("localFolderPath", record.localFolderPath);
        values.put("cloudFolderName", record.cloudFolderName);
        values.put("cloudFolderPath", record.cloudFolderPath);
        values.put("lastSyncTime", record.lastSyncTime);
        values.put("SyncMode", record.SyncMode);
        values.put("SyncingState", record.SyncingState);
        // Stored through DatabaseHelper.TimeToLong. CursorToBackupTaskRecord reads it back with
        // LongTotime.
        values.put("cloudFolderModifyTime", DatabaseHelper.TimeToLong(record.cloudFolderModifyTime));
        long ret = dbBackupTasks.update(BACK_TASKS_TABLE_NAME, values,
                                        "id=" + record.DBID + " and CustomerID=" + CurrentUserID, null);
        return ret > 0;
    }

    public FileInfoRecord CursorToRecord(Cursor cursor)
    {
        // Converts only the row the cursor is on; it neither moves nor closes the cursor. Columns
        // are looked up by name, so any projection holding all eleven names works. A missing name
        // makes getColumnIndex return -1, and the getter then fails.
        if (cursor == null || cursor.isClosed())
        {
            return null;
        }
        FileInfoRecord item = new FileInfoRecord();
        item.DBID = cursor.getLong(cursor.getColumnIndex("id"));
        item.taskID = cursor.getLong(cursor.getColumnIndex("taskID"));
        item.filePath = cursor.getString(cursor.getColumnIndex("path"));
        item.fileType = cursor.getInt(cursor.getColumnIndex("type"));
        item.fileSize = cursor.getLong(cursor.getColumnIndex("size"));
        item.startSize = cursor.getLong(cursor.getColumnIndex("startsize"));

        // Times are stored as longs and converted back with DatabaseHelper.LongTotime, the
        // counterpart of the TimeToLong calls in add and update.
        item.fileModifyTime = DatabaseHelper.LongTotime(cursor.getLong(cursor.getColumnIndex("modifyTime")));
        item.createTime = DatabaseHelper.LongTotime(cursor.getLong(cursor.getColumnIndex("createTime")));
        item.doState = cursor.getString(cursor.getColumnIndex("doState"));
        item.localCompared = cursor.getLong(cursor.getColumnIndex("localCompared"));

        item.customerID = cursor.getLong(cursor.getColumnIndex("customerID"));

        return item;
    }

    public SyncTaskRecord CursorToBackupTaskRecord(Cursor cursor)
    {
        if (cursor == null || cursor.isClosed())
        {
            return null;
        }
        SyncTaskRecord item = new SyncTaskRecord();
        // Positional reads depend on the column order of the task projections in this class. A
        // projection in another order would fill the wrong fields without any error.
        item.DBID = cursor.getLong(0);
        item.customerID = cursor.getLong(1);
        item.localFolderName = cursor.getString(2);
        item.localFolderPath = cursor.getString(3);
        item.cloudFolderName = cursor.getString(4);
        item.cloudFolderPath = cursor.getString(5);
        item.lastSyncTime = cursor.getString(6);
        item.SyncMode = cursor.getString(7);
        item.SyncingState = cursor.getString(8);
        // Column 9 is cloudFolderModifyTime; it is read twice, as a string into SyncWifiOnlyState
        // and as a long converted into cloudFolderModifyTime.
        item.SyncWifiOnlyState = cursor.getString(9);
        item.cloudFolderModifyTime = DatabaseHelper.LongTotime(cursor.getLong(9));
        return item;
    }

    public long getCount()
    {
        checkDBIfOpened();
        // Counts the current customer's task rows through the cursor's row count.
        Cursor cursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, " CustomerID=" + CurrentUserID, null, null,
                                                null, null);
        if (cursor == null || cursor.getCount() < 1)
        {
            cursor.close();
            return 0;
        }
        return cursor.getCount();
    }

    public SyncTaskRecord getTaskRecordByDBID(long DBID)
    {
        checkDBIfOpened();
        Cursor cursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, " id=" + DBID + " and CustomerID="
                + CurrentUserID, null, null, null, null);
        // A match is needed on both id and the current customer; otherwise null is returned.
        if (cursor == null || cursor.getCount() < 1)
        {
            cursor.close();
            return null;
        }
        else
        {
            cursor.moveToFirst();
            return CursorToBackupTaskRecord(cursor);
        }
    }

    public SyncTaskRecord getFirstTaskRecord()
    {
        checkDBIfOpened();
        // No ORDER BY is given, so the record returned is whichever of the customer's task rows
        // SQLite yields first.
        Cursor dbCursor = dbBackupTasks.query(BACK_TASKS_TABLE_NAME, new String[] { "id", "customerID",
                "localFolderName", "localFolderPath", "cloudFolderName", "cloudFolderPath", "lastSyncTime",
                "SyncMode", "SyncingState", "cloudFolderModifyTime" }, " CustomerID=" + CurrentUserID, null, null,
                                                null,
                                                null);
        if (dbCursor == null || dbCursor.getCount() < 1)
        {
            dbCursor.close();
            return null;
        }
        else
        {
            dbCursor.moveToFirst();
            return CursorToBackupTaskRecord(dbCursor);
        }
    }
}
