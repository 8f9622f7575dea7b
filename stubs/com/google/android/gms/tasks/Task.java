// Stand-in for com.google.android.gms.tasks.Task (Play services tasks, an AAR): a finished result or failure.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    /** The result; the failure itself when it is of the given type, else wrapped in a RuntimeException. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
