/*
 * Runs one save-back pass as a WorkManager job, then either chains the next job or winds the
 * save-back monitoring down. FileManagerSaveBackUtil holds the shared static state: the
 * constructor clears shouldGenerateNextWorker, and searchNewAndUp decides whether it becomes true
 * again. When it stays false, the local file map is rebuilt and pruned against the
 * FileSaveBackDBCache records, and then the save-back service is stopped.
 */
package dhq.common.util.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import dhq.common.data.FileSBItem;
import dhq.common.data.FileSaveBackDBCache;
import dhq.common.util.ApplicationBase;
import dhq.common.util.xlog.XLog;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.Set;

public class UpSavedWorker2s extends UpSavedWorkerBase {
    /**
     * Runtime class name, used as the tag for every file log line this worker writes.
     */
    final String Tag=getClass().getName();
    public UpSavedWorker2s(@NotNull Context context, @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Because the flag is cleared before doWork runs, the next worker is queued only if this
        // run's searchNewAndUp sets it back to true.
        FileManagerSaveBackUtil.shouldGenerateNextWorker=false;
    }

    @NonNull
    @Override
    public Result doWork() {
        XLog.logINFOToFile(Tag,"begin doWork()");
        FileManagerSaveBackUtil.searchNewAndUp();

        // Each run queues its successor, so monitoring keeps going as a chain of one-shot workers.
        if(FileManagerSaveBackUtil.shouldGenerateNextWorker){
            FileManagerSaveBackUtil.addSBWorkManager(getApplicationContext());
        }else {
            XLog.logINFOToFile(Tag,"qit with shouldGenerateNextWorker = false, quit monitor");

            // fileMaps is rebuilt before pruning, so the loop sees the current local files rather
            // than an older snapshot.
            FileManagerSaveBackUtil.setupLocalFileMaps();
            if(FileManagerSaveBackUtil.fileMaps.size()>0){
                FileSaveBackDBCache mDBCache=new FileSaveBackDBCache(ApplicationBase.getInstance());
                Set<String> cfs = FileManagerSaveBackUtil.fileMaps.keySet();
                for(Iterator<String> it=cfs.iterator();it.hasNext();) {
                    String fp=it.next();
                    FileSBItem mSBItem=mDBCache.GetSingleItemByPath(fp);
                    // The cutoff 3*24*60*60*1000 is 259,200,000 ms and fits in an int; a record
                    // last modified 80 hours ago (288,000,000 ms) is dropped.
                    if(mSBItem != null){
                        // Entries older than three days are dropped
                        if((System.currentTimeMillis()-mSBItem.modifyTime)>=3*24*60*60*1000){
                            // The database record goes first, so a failed file delete is only
                            // printed and the record and map entry are still removed.
                            mDBCache.deleteItemByPath(fp);
                            try {
                                FileManagerSaveBackUtil.fileMaps.get(fp).delete();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            FileManagerSaveBackUtil.fileMaps.remove(fp);
                        }
                    }else {
                        // A local path with no database record is treated as orphaned: its file is
                        // deleted and its map entry removed, with no database call.
                        try {
                            FileManagerSaveBackUtil.fileMaps.get(fp).delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        FileManagerSaveBackUtil.fileMaps.remove(fp);
                    }

                }
            }
            // The service is stopped only on this branch; doWork returns success on both branches.
            FileManagerSaveBackUtil.stopSBFileService(getApplicationContext());
        }
        return Result.success();
    }
}
