// Stand-in for androidx.work.ListenableWorker (AndroidX work-runtime, an AAR).
package androidx.work;

import android.content.Context;

import java.util.Set;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        if (appContext == null || params == null) {
            throw new IllegalArgumentException("Application Context and WorkerParameters are required");
        }
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.getInputData();
    }

    public final Set<String> getTags() {
        return params.getTags();
    }

    /**
     * Only success and failure exist in this stub; AndroidX also offers retry.
     */
    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        static final class Success extends Result {
        }

        static final class Failure extends Result {
        }
    }
}
