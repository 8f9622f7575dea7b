// Stand-in for androidx.work.WorkContinuation (AndroidX work-runtime, an AAR): a chain of one-time
// requests run one after the other.
package androidx.work;

import java.util.ArrayList;
import java.util.List;

public final class WorkContinuation {
    private final WorkManager manager;
    private final List<OneTimeWorkRequest> requests = new ArrayList<>();

    WorkContinuation(WorkManager manager, OneTimeWorkRequest first) {
        this.manager = manager;
        requests.add(first);
    }

    /**
     * The library returns an Operation here.
     */
    public void enqueue() {
        manager.enqueueChain(new ArrayList<>(requests), null);
    }
}
