/*
 * Stores file transfer tasks in one SQLite table. Every instance works through a single static
 * database handle, and many queries filter on the customer ID held by the instance. Before a path
 * is stored, backslash, slash and single quote are replaced with fixed escape strings, and
 * filePath also gets a "?true" or "?false" suffix taken from the source-deletion flag. add, update
 * and the lookups must build that same encoded text to find a row, and cursorToTransferTask
 * reverses it. Load methods return open cursors over one twelve-column projection, which
 * cursorToTransferTask reads by position, while delete and update also deal with partial ".part"
 * files.
 */
package dhq.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dhq.common.api.APILocalFileUtil;
import dhq.common.util.ApplicationBase;
import dhq.common.util.db.DatabaseHelper;

import java.io.File;

public class TransferTaskDBOperate {
    private Context context;
    /**
     * Passed to DatabaseHelper as the schema version, but only when this instance is the one that
     * opens the shared handle.
     */
    private int DBVersion = 2;
    private long currentUserID;

    /**
     * Changes the customer used from then on by the load, state-change and sum methods; the shared
     * database handle is not affected.
     */
    public void setCurrentUserID(long userID) {
        currentUserID = userID;
    }

    /**
     * Schema for the single task table: filePath, destFolderPath and rootpath hold encoded text,
     * and temp1 holds the error text that update writes from meetError.
     */
    private static final String DATABASE_TRANSFERTASK =
            "create table if not exists DHQ_TransferTasks (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "customerID NUMERIC, taskID NUMERIC, filePath TEXT, "
                    + "destFolderPath TEXT,"
                    + "transferDirection NUMERIC, fileSize NUMERIC, transferedSize NUMERIC, progress NUMERIC, "
                    + "state NUMERIC, rootpath TEXT, temp1 varchar(300), temp2 varchar(200))";
    private DatabaseHelper databaseHelper;
    /**
     * Static, so every instance, whatever its customer, reads and writes through one connection.
     * close on any instance closes it for all of them, until a later constructor sees it is closed
     * and reopens it.
     */
    private static SQLiteDatabase sqldbTransferTasks;

    private static final String TRANSFERTASK_TABLE = "DHQ_TransferTasks";

    public TransferTaskDBOperate(Context context, long userID) {
        this.context = context;
        currentUserID = userID;

        // Only an instance that finds no open shared handle opens the database, so databaseHelper
        // stays null on the other instances.
        if (sqldbTransferTasks == null || !sqldbTransferTasks.isOpen()) {
            databaseHelper = new DatabaseHelper(this.context, TRANSFERTASK_TABLE,
                    DATABASE_TRANSFERTASK, new String[0], DBVersion);
            sqldbTransferTasks = databaseHelper.getReadableDatabase();
        }
    }

    // load all task for current user
    public Cursor loadAllRecord() {
        // The column order here matches every other row query in the class, and
        // cursorToTransferTask reads fields by these positions (1 = customerID through 11 =
        // temp1), so reordering the projection would shift every field. The caller owns the
        // returned cursor and must close it.
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"}, "customerID="
                        + currentUserID, null, null, null, null);
    }

    /**
     * Selects the current customer's rows whose state is 11, 12, 2 or 0: the set of
     * loadUncompletedRecord without state 1, which loadAllPausedRecord and changeState treat as
     * paused.
     */
    public Cursor loadUncompletedRecordWithoutPaused() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and ( state = 11 or state = 12 or state = 2 or state = 0)",
                null, null, null, null);
    }

    /**
     * Adds state 1 to the filter used by loadUncompletedRecordWithoutPaused.
     */
    public Cursor loadUncompletedRecord() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and ( state = 11 or state = 12 or state = 2 or state = 0 or state = 1)",
                null, null, null, null);
    }

    /**
     * Filters on a substring of the encoded filePath and not on state, so rows in any state
     * qualify; the '%' wildcards let the text appear anywhere in the stored value.
     */
    public Cursor loadUncompletedRecordWithSBType() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and filePath like '%dhq_up%'",
                null, null, null, null);
    }

    /**
     * Like the two methods after it, selects one exact state value (here 2) and leaves out rows
     * whose fileSize is -100.
     */
    public Cursor loadUncompletedRecordWithStateWaiting() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and ( state = 2 and fileSize != -100)",
                null, null, null, null);
    }

    /**
     * Same filter as the state-2 query, but for state 0.
     */
    public Cursor loadUncompletedRecordWithStateTransfering() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and ( state = 0 and fileSize != -100)",
                null, null, null, null);
    }

    /**
     * Same filter as the state-2 query, but for state 1.
     */
    public Cursor loadUncompletedRecordWithStatePaused() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + "  and ( state = 1 and fileSize != -100)",
                null, null, null, null);
    }

    // load waiting and transferring tasks for current user
    public Cursor loadAllWaitingTransferingRecord() {
        // States 2 and 0: the same set that changeState moves to 1 and that the size sums below
        // add up.
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + " and ( state = 2 or state = 0)",
                null, null, null, null);
    }

    // load paused records
    public Cursor loadAllPausedRecord() {
        return sqldbTransferTasks.query(TRANSFERTASK_TABLE, new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + " and state = 1", null, null,
                null, null);
    }

    /**
     * Pauses and clears the in-memory task manager first, then removes every row of every
     * customer, because the DELETE has no customerID filter.
     */
    public void deleteAll() {
        ApplicationBase.getInstance().transTskManager.pausedAll();
        ApplicationBase.getInstance().transTskManager.clearAllTasks();
        sqldbTransferTasks.execSQL("DELETE FROM " + TRANSFERTASK_TABLE);
    }

    /**
     * Duplicate check used by add. A row matches only if its encoded filePath (flag suffix
     * included), its destFolderPath and its customerID all equal the item's, so the same file with
     * a different flag counts as a new task.
     */
    private boolean ifContainsThSameTransferTask(TransferTaskData item) {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "filePath='" + item.getFilePath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "?" + item.isShouldDeleteSource() + "' and " +
                        "destFolderPath='" + item.getDestFolderPath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "' and customerID=" + item.getCustomerID(),
                null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Prefix match on the encoded path, with no customer filter, so it finds rows stored with
     * either flag suffix. For example, fp "a/b" becomes the pattern 'a%5cb%', which matches a
     * stored "a%5cb?false".
     */
    public boolean ifContainsFilePath(String fp) {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "filePath like '" + fp.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "%'",
                null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    // add a new transfer task into database
    public long add(TransferTaskData item) {
        // Returns -100 for a null item or a duplicate. This differs from the -1 that
        // SQLiteDatabase.insert returns on failure and from the new row id it returns on success.
        if (item == null || ifContainsThSameTransferTask(item)) {
            return -100;
        }

        ContentValues values = new ContentValues();
        values.put("customerID", item.getCustomerID());
        // Encoding example: "C:\dir/it's.txt" with the flag false is stored as
        // "C:%2fdir%5cit%60s.txt?false", and lookups must build that same string to find the row.
        values.put("filePath", item.getFilePath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                "?" + item.isShouldDeleteSource());
        values.put("destFolderPath", item.getDestFolderPath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60"));
        values.put("transferDirection", item.getTransferDirection());
        values.put("fileSize", item.getFileSize());
        values.put("transferedSize", item.getTransferredSize());
        values.put("progress", item.getProgress());
        values.put("state", item.getState());
        values.put("rootpath", item.getRootFolder().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60"));

        // taskID is not set here and temp1 starts empty, so getErrorNotEmptyNum does not count a
        // fresh row until update writes a non-empty meetError.
        values.put("temp1", "");
        return sqldbTransferTasks.insert(TRANSFERTASK_TABLE, null, values);
    }

    /**
     * Exact match on the encoded path with the "?true" suffix, across all customers, so it finds
     * only rows whose source-deletion flag was true.
     */
    public boolean ifContainsHisTransfer(String fp) {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "filePath='" + fp.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "?true'",
                null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts rows of any customer whose encoded rootpath equals rp, and returns 0 when none match.
     */
    public int getByRootPathNum(String rp) {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "rootpath='" + rp.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "'",
                null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            return cursor.getCount();
        } else {
            cursor.close();
            return 0;
        }
    }

    /**
     * True when any row, for any customer, has exactly this encoded destination folder.
     */
    public boolean ifContainsDesPath(String desp) {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "destFolderPath='" + desp.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                        "'",
                null, null, null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Limits the delete to the customer held by ApplicationBase, not to this instance's
     * currentUserID; the two differ if setCurrentUserID was given another value.
     */
    public boolean deleteTransByDesPath(String desp) {
        return sqldbTransferTasks.delete(TRANSFERTASK_TABLE,
                "destFolderPath='" + desp.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60")
                        + "' and customerID=" + ApplicationBase.getInstance().Customer.CustomerID,
                null) > 0;
    }

    /**
     * Deletes by taskID and the item's own customerID only; unlike delete, it does not start
     * removal of a partial file.
     */
    public boolean deleteOneMidUpTrans(final TransferTaskData transferTaskData) {
        return sqldbTransferTasks.delete(TRANSFERTASK_TABLE,
                "taskID=" + transferTaskData.getTaskID() + " and customerID="
                        + transferTaskData.getCustomerID(), null) > 0;
    }

    // delete a transfer task in database
    public boolean delete(final TransferTaskData transferTask) {
        // The partial-file removal runs on a new thread, and the row delete below does not wait
        // for it, so the method returns before the file is gone and does not report whether that
        // removal worked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Direction 1 takes the name after the last "/" of filePath, joins it to
                // destFolderPath with "\", and asks the remote API to delete that ".part" file.
                if (transferTask.getTransferDirection() == 1) {
                    String[] files = new String[1];
                    String fileName = transferTask.getFilePath().substring(
                            transferTask.getFilePath().lastIndexOf("/") + 1);
                    files[0] = transferTask.getDestFolderPath() + "\\" + fileName + ".part";

                    ApplicationBase.getInstance().apiUtil.Delete(null, files, null);
                }

                // Direction 2 does the same for a local file, taking the name after the last "\"
                // and joining with "/". For example, filePath "\docs\a.txt" with destFolderPath
                // "/data/dl" gives "/data/dl/a.txt.part".
                if (transferTask.getTransferDirection() == 2) {
                    String[] files = new String[1];
                    String fileName = transferTask.getFilePath().substring(
                            transferTask.getFilePath().lastIndexOf("\\") + 1);
                    files[0] = transferTask.getDestFolderPath() + "/" + fileName + ".part";

                    new APILocalFileUtil().Delete(null,
                            files, null);
                }
            }
        }).start();

        // Any other direction value skips the file step and only deletes the row. Returns true
        // when at least one row with this taskID and customerID was removed.
        return sqldbTransferTasks.delete(TRANSFERTASK_TABLE,
                "taskID=" + transferTask.getTaskID() + " and customerID="
                        + transferTask.getCustomerID(), null) > 0;
    }

    // delete completed transfer task in database
    public boolean deleteCompletedTask() {
        // Removes every customer-0 row regardless of state. That result is discarded, so the
        // returned flag reflects only the state-3 delete for the current customer below.
        sqldbTransferTasks.delete(TRANSFERTASK_TABLE,
                "customerID=" + "0",
                null);

        return sqldbTransferTasks.delete(TRANSFERTASK_TABLE, "state = "
                        + 3 + "  and customerID="
                        + currentUserID,
                null) > 0;
    }

    // update a transfer task in database
    public boolean update(TransferTaskData item) {
        // Only filePath is checked for null; the replace calls below still need destFolderPath to
        // be non-null.
        if (item.getFilePath() == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("customerID", item.getCustomerID());
        values.put("taskID", item.getTaskID());
        values.put("filePath", item.getFilePath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") +
                "?" + item.isShouldDeleteSource());
        values.put("destFolderPath", item.getDestFolderPath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60"));
        values.put("transferDirection", item.getTransferDirection());
        values.put("fileSize", item.getFileSize());
        values.put("transferedSize", item.getTransferredSize());
        // meetError is saved in temp1, which cursorToTransferTask reads back and
        // getErrorNotEmptyNum counts.
        values.put("temp1", item.meetError);

        // For direction 2, when the local ".part" file exists, its length replaces the item's
        // transferredSize in the stored row. progress below is still computed from the item's own
        // transferredSize, not from this length.
        if (item.getTransferDirection() == 2) {
            String fileName = item.getFilePath().substring(
                    item.getFilePath().lastIndexOf("\\") + 1);

            File tmpFile = new File(
                    item.getDestFolderPath() + "/" + fileName + ".part");

            if (tmpFile.exists()) {
                values.put("transferedSize", tmpFile.length());
            }
        }

        // getProgress recomputes the percentage from the item's sizes instead of returning a
        // stored value.
        values.put("progress", item.getProgress());
        values.put("state", item.getState());

        // The match uses the same filePath, destFolderPath and customerID key as the duplicate
        // check in add, so those three columns can only be rewritten with their current values,
        // and update never writes rootpath. Returns true when a row was updated.
        return sqldbTransferTasks.update(TRANSFERTASK_TABLE, values,
                "filePath='" + item.getFilePath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60") + "?" + item.isShouldDeleteSource() +
                        "' and destFolderPath='" + item.getDestFolderPath().replace("\\", "%2f").replace("/", "%5c").replace("'", "%60")
                        + "' and customerID=" + item.getCustomerID(), null) > 0;
    }

    // get a transfer task from database with file path
    public TransferTaskData getTransferTaskWithPath(String filePath,
                                                    String destFolderPath) {
        // Encoded here without the "?" suffix; the query also matches rows stored by add or
        // update, which end in "?true" or "?false".
        filePath = filePath.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60");
        destFolderPath = destFolderPath.replace("\\", "%2f").replace("/", "%5c").replace("'", "%60");

        // Filters on this instance's currentUserID, not on a customer passed by the caller; when
        // several rows match, the first row the query returns is converted.
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "filePath in ('" + filePath + "', '" + filePath + "?true', '" +
                        filePath + "?false') and destFolderPath='" +
                        destFolderPath + "' and customerID=" + this.currentUserID, null, null,
                null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            return cursorToTransferTask(cursor);
        } else {
            cursor.close();
            return null;
        }
    }

    // get a transfer task from database with task id
    public TransferTaskData getTransferTaskWithTaskID(long tId) {
        // Looks up a row by taskID for the current customer and returns null when none matches.
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "taskID=" + tId + " and customerID="
                        + this.currentUserID, null, null,
                null, null);
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            return cursorToTransferTask(cursor);
        } else {
            cursor.close();
            return null;
        }
    }

    // convert the current cursor row into a TransferTaskData object
    public TransferTaskData cursorToTransferTask(Cursor cursor) {
        // Needs a cursor positioned on a row of the class's standard projection; a closed cursor,
        // or one before the first or after the last row, gives null instead of an exception.
        if (cursor == null || cursor.isClosed() || cursor.isAfterLast()
                || cursor.isBeforeFirst()) {
            return null;
        }

        TransferTaskData transferTask = new TransferTaskData();
        // Index 0 (the row id) is not read; every other field is taken by its position in the
        // projection.
        transferTask.setCustomerID(cursor.getLong(1));
        transferTask.setTaskID(cursor.getLong(2));
        String tmpFilePath = cursor.getString(3).replace("%2f", "\\").replace("%5c", "/").replace("%60", "'");
        boolean shouldDeleteSource = false;
        // The flag suffix is split off at the last "?" after decoding: "%2fa.txt?true" becomes
        // "\a.txt" with shouldDeleteSource true, and any suffix other than "true" (case ignored)
        // gives false. A path with no "?" keeps its full text and a false flag.
        if (tmpFilePath.contains("?")) {
            shouldDeleteSource = Boolean.valueOf(tmpFilePath.substring(tmpFilePath.lastIndexOf("?") + 1));
            tmpFilePath = tmpFilePath.substring(0, tmpFilePath.lastIndexOf("?"));
        }

        transferTask.setFilePath(tmpFilePath);
        transferTask.setDestFolderPath(cursor.getString(4).replace("%2f", "\\").replace("%5c", "/").replace("%60", "'"));
        transferTask.setTransferDirection(cursor.getInt(5));
        transferTask.setFileSize(cursor.getLong(6));
        transferTask.setTransferredSize(cursor.getLong(7));
        transferTask.setProgress(cursor.getInt(8));
        transferTask.setState(cursor.getInt(9));
        transferTask.setShouldDeleteSource(shouldDeleteSource);
        // A NULL rootpath or temp1 column becomes an empty string, so callers never see null for
        // these two fields.
        if (cursor.getString(10) == null) {
            transferTask.setRootFolder("");
        } else {
            transferTask.setRootFolder(cursor.getString(10).replace("%2f", "\\").replace("%5c", "/").replace("%60", "'"));
        }

        if (cursor.getString(11) == null) {
            transferTask.meetError = "";
        } else {
            transferTask.meetError = cursor.getString(11);
        }

        return transferTask;
    }

    /**
     * Closes the static handle shared by all instances; existing instances then hold a closed
     * database until a new instance reopens it.
     */
    public void close() {
        sqldbTransferTasks.close();
    }

    /**
     * Moves states 2 and 0 to 1 for the current customer, and returns true if at least one row
     * changed.
     */
    public Boolean changeState() {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        return sqldbTransferTasks.update(TRANSFERTASK_TABLE, values, " customerID= " + currentUserID +
                        " and ( state = 2 or state = 0)",
                null) > 0;
    }

    /**
     * Sets every row of the current customer to state 1, whatever its state was, 3, 11 and 12
     * included.
     */
    public Boolean changeAllStateToPaused() {
        ContentValues values = new ContentValues();
        values.put("state", 1);
        return sqldbTransferTasks.update(TRANSFERTASK_TABLE, values, " customerID= " + currentUserID,
                null) > 0;
    }

    /**
     * Unlike the single-state load methods, rows whose fileSize is -100 are included in this sum.
     */
    public long getSumOfSizeOfWaiting_TransferingTasks() {
        long size = 0;
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"sum(fileSize)"}, "customerID=" + currentUserID +
                        " and ( state = 2 or state = 0)",
                null, null, null, null);
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            size = cursor.getLong(0);
        } else {
            cursor.close();
            return 0;
        }
        return size;
    }

    /**
     * Counts the rows that loadUncompletedRecordWithoutPaused would return, and closes its own
     * cursor.
     */
    public int getSizeOfWaiting_TransferringTasksWithoutPaused() {
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id",
                        "customerID", "taskID", "filePath", "destFolderPath",
                        "transferDirection", "fileSize", "transferedSize",
                        "progress", "state", "rootpath", "temp1"},
                "customerID=" + currentUserID + " and ( state = 11 or state = 12 or state = 2 or state = 0)",
                null, null, null, null);

        int size = cursor.getCount();
        cursor.close();

        return size;
    }

    /**
     * Sums fileSize over every row of the current customer, in any state.
     */
    public long getSumOfSizeOfAllTasks() {
        long size = 0;
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"sum(fileSize)"}, "customerID=" + currentUserID,
                null, null, null, null);
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            size = cursor.getLong(0);
        } else {
            cursor.close();
            return 0;
        }
        return size;
    }

    /**
     * Counterpart of getSumOfSizeOfWaiting_TransferingTasks that sums transferedSize instead,
     * letting a caller compare bytes done with bytes total for states 2 and 0.
     */
    public long getSumOfTransferedSizeOfWaiting_TransferingTasks() {
        long transedSize = 0;
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"sum(transferedSize)"}, "customerID="
                        + currentUserID + " and (state = 2 or state = 0)",
                null, null, null, null);
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            transedSize = cursor.getLong(0);
        } else {
            cursor.close();
            return 0;
        }
        return transedSize;
    }

    /**
     * Sums transferedSize over every row of the current customer, in any state.
     */
    public long getSumOfTransferedSizeOfAllTasks() {
        long transedSize = 0;
        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"sum(transferedSize)"}, "customerID="
                        + currentUserID,
                null, null, null, null);
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            transedSize = cursor.getLong(0);
        } else {
            cursor.close();
            return 0;
        }
        return transedSize;
    }

    /**
     * Counts rows of any customer whose temp1 is a non-empty string. In SQLite a NULL temp1 does
     * not satisfy "!=''", so those rows are not counted.
     */
    public int getErrorNotEmptyNum() {
        int result = 0;

        Cursor cursor = sqldbTransferTasks.query(TRANSFERTASK_TABLE,
                new String[]{"id", "customerID", "taskID", "filePath",
                        "destFolderPath", "transferDirection", "fileSize",
                        "transferedSize", "progress", "state", "rootpath",
                        "temp1"}, "temp1!=''", null, null, null, null);
        // Any exception during the count is swallowed and 0 is returned; the finally block closes
        // the cursor on both the count path and the fallback path.
        try {
            if (cursor != null && cursor.getCount() >= 1) {
                return cursor.getCount();
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }
}
