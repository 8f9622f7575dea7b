// Stand-in for androidx.work.WorkRequest (AndroidX work-runtime, an AAR): holds what is set.
package androidx.work;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    private final UUID id = UUID.randomUUID();
    private final Class<? extends ListenableWorker> workerClass;
    private final Data inputData;
    private final long initialDelayMillis;
    private final Set<String> tags;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMillis, Set<String> tags) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.initialDelayMillis = initialDelayMillis;
        this.tags = Collections.unmodifiableSet(tags);
    }

    public UUID getId() {
        return id;
    }

    public Class<? extends ListenableWorker> getWorkerClass() {
        return workerClass;
    }

    public Data getInputData() {
        return inputData;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    public Set<String> getTags() {
        return tags;
    }
}
