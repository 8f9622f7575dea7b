// Stand-in for androidx.work.WorkManager (AndroidX work-runtime, an AAR): enqueued requests run on the
// main looper after their initial delay; each constructs its Worker through the
// (Context, WorkerParameters) constructor with the request's input Data and runs doWork(). Under
// Robolectric the work runs when the test idles the main looper (past the delay). Constraints are
// only held, not checked.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WorkManager {
    private static final String TAG = "WorkManager";
    private static final Map<Context, WorkManager> INSTANCES = new WeakHashMap<>();

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Requests that have not started yet, by id. */
    private final List<Pending> pending = new ArrayList<>();
    private final Map<String, List<Pending>> unique = new HashMap<>();

    private final class Pending implements Runnable {
        final OneTimeWorkRequest request;
        final List<OneTimeWorkRequest> rest;
        final String uniqueName;
        boolean cancelled;

        Pending(OneTimeWorkRequest request, List<OneTimeWorkRequest> rest, String uniqueName) {
            this.request = request;
            this.rest = rest;
            this.uniqueName = uniqueName;
        }

        @Override
        public void run() {
            synchronized (WorkManager.this) {
                if (cancelled) {
                    return;
                }
                pending.remove(this);
            }
            boolean ok = runWorker(request);
            synchronized (WorkManager.this) {
                if (cancelled) {
                    return;
                }
                if (uniqueName != null) {
                    List<Pending> chain = unique.get(uniqueName);
                    if (chain != null) {
                        chain.remove(this);
                    }
                }
            }
            if (ok && !rest.isEmpty()) {
                enqueueChain(rest, uniqueName);
            }
        }
    }

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            WorkManager manager = INSTANCES.get(app);
            if (manager == null) {
                manager = new WorkManager(app);
                INSTANCES.put(app, manager);
            }
            return manager;
        }
    }

    public void enqueue(WorkRequest request) {
        enqueueChain(single(request), null);
    }

    public WorkContinuation beginWith(OneTimeWorkRequest request) {
        return new WorkContinuation(this, request);
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
                                               OneTimeWorkRequest request) {
        List<Pending> existing = unique.get(uniqueWorkName);
        boolean busy = existing != null && !existing.isEmpty();
        if (busy && policy == ExistingWorkPolicy.KEEP) {
            return;
        }
        // APPEND and APPEND_OR_REPLACE queue the new request beside the existing one here, unlike
        // AndroidX, where the new work waits until the existing work finishes.
        if (busy && (policy == ExistingWorkPolicy.REPLACE)) {
            for (Pending p : new ArrayList<>(existing)) {
                cancel(p);
            }
        }
        List<OneTimeWorkRequest> chain = new ArrayList<>();
        chain.add(request);
        enqueueChain(chain, uniqueWorkName);
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (Pending p : new ArrayList<>(pending)) {
            if (p.request.getTags().contains(tag)) {
                cancel(p);
            }
        }
    }

    private static List<OneTimeWorkRequest> single(WorkRequest request) {
        List<OneTimeWorkRequest> chain = new ArrayList<>();
        chain.add((OneTimeWorkRequest) request);
        return chain;
    }

    private void cancel(Pending p) {
        p.cancelled = true;
        pending.remove(p);
        handler.removeCallbacks(p);
        if (p.uniqueName != null) {
            List<Pending> chain = unique.get(p.uniqueName);
            if (chain != null) {
                chain.remove(p);
            }
        }
    }

    synchronized void enqueueChain(List<OneTimeWorkRequest> chain, String uniqueName) {
        OneTimeWorkRequest first = chain.get(0);
        Pending p = new Pending(first, new ArrayList<>(chain.subList(1, chain.size())), uniqueName);
        pending.add(p);
        if (uniqueName != null) {
            List<Pending> list = unique.get(uniqueName);
            if (list == null) {
                list = new ArrayList<>();
                unique.put(uniqueName, list);
            }
            list.add(p);
        }
        // The worker runs on the main thread in this stub, unlike AndroidX, which runs
        // Worker.doWork on a background executor.
        handler.postDelayed(p, first.getInitialDelayMillis());
    }

    /** Constructs the worker with the request's input and runs it; true when it succeeded. */
    private boolean runWorker(OneTimeWorkRequest request) {
        ListenableWorker worker;
        try {
            worker = request.getWorkerClass().getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(request.getId(), request.getInputData(),
                            request.getTags()));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Could not create worker " + request.getWorkerClass().getName(), e);
            return false;
        }
        // Only Worker subclasses can run here, unlike AndroidX, which runs any ListenableWorker
        // through startWork.
        if (!(worker instanceof Worker)) {
            Log.e(TAG, "Only Worker subclasses can run here: " + worker.getClass().getName());
            return false;
        }
        try {
            ListenableWorker.Result result = ((Worker) worker).doWork();
            return result instanceof ListenableWorker.Result.Success;
        } catch (RuntimeException e) {
            Log.e(TAG, "Worker " + worker.getClass().getName() + " failed", e);
            return false;
        }
    }
}
