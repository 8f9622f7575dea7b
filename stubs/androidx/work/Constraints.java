// Stand-in for androidx.work.Constraints (AndroidX work-runtime, an AAR). The app asks for none
// (no charging, battery may be low), so the stand-in WorkManager runs requests without them.
package androidx.work;

public final class Constraints {

    public static final class Builder {

        /**
         * Ignored here; the library stores it.
         */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
