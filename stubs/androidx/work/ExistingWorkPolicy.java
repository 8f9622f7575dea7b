// Stand-in for androidx.work.ExistingWorkPolicy (AndroidX work-runtime, an AAR).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE,
    KEEP,
    APPEND,
    APPEND_OR_REPLACE
}
