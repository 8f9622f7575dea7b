// Stand-in for androidx.work.OneTimeWorkRequest (AndroidX work-runtime, an AAR): holds what is set.
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMillis, Set<String> tags) {
        super(workerClass, inputData, initialDelayMillis, tags);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = Data.EMPTY;
        private long initialDelayMillis;
        private final Set<String> tags = new LinkedHashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        /**
         * Constraints are dropped in this stub, unlike AndroidX, which stores them on the request
         * and waits for them to be met before running the work.
         */
        public Builder setConstraints(Constraints constraints) {
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData, initialDelayMillis, new LinkedHashSet<>(tags));
        }
    }
}
