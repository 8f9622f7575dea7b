// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): the pending result of a start or a hub call.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A one-shot future that blocks on a latch until setResult, triggerError or cancel, whichever
 * comes first. The library's SignalRFuture also takes done, onError and onCancelled callbacks;
 * this stub has none of them, so a caller can only poll isDone or block in get.
 */
public class SignalRFuture<V> implements Future<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile V result;
    private volatile Throwable error;
    private volatile boolean cancelled;

    /** Completes the future with a result; later completions are ignored. */
    public synchronized void setResult(V value) {
        if (done.getCount() == 0)
            return;
        result = value;
        done.countDown();
    }

    /** Completes the future with an error; later completions are ignored. */
    public synchronized void triggerError(Throwable t) {
        if (done.getCount() == 0)
            return;
        error = t;
        done.countDown();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done.getCount() == 0)
            return false;
        cancelled = true;
        done.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit))
            throw new TimeoutException("No result within " + timeout + " " + unit);
        return outcome();
    }

    private V outcome() throws ExecutionException {
        if (cancelled)
            throw new CancellationException();
        if (error != null)
            throw new ExecutionException(error);
        return result;
    }
}
