/*
 * Base WorkManager worker shared by the save-back workers; its constructor only forwards to
 * Worker, and subclasses such as UpSavedWorker2s override doWork.
 */
package dhq.common.util.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.jetbrains.annotations.NotNull;

public class UpSavedWorkerBase  extends Worker {
    public UpSavedWorkerBase(@NonNull @NotNull Context context, @NonNull @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Subclasses provide the actual work
        return null;
    }
}
