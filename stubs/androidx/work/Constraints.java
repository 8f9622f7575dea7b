// Stand-in for androidx.work.Constraints (AndroidX work-runtime, an AAR): holds what is set.
package androidx.work;

public final class Constraints {
    private final boolean requiresCharging;
    private final boolean requiresBatteryNotLow;

    Constraints(boolean requiresCharging, boolean requiresBatteryNotLow) {
        this.requiresCharging = requiresCharging;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public boolean requiresCharging() {
        return requiresCharging;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public static final class Builder {
        private boolean requiresCharging;
        private boolean requiresBatteryNotLow;

        public Builder() {
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Constraints build() {
            return new Constraints(requiresCharging, requiresBatteryNotLow);
        }
    }
}
