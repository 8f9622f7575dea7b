/*
 * Offers a sleep that swallows interruption, a shared thread pool for background tasks, and a
 * lookup that interrupts a thread by name.
 */
package dhq.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {

    /**
     * 让当前线程睡眠
     *
     * @param millisecond 毫秒
     */
    public static void Sleep(int millisecond) {
        try {
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {
            // The interrupt is only printed, and Thread.sleep has already cleared the interrupted
            // flag.
            e.printStackTrace();
        }
    }

    /**
     * Because the queue is unbounded, tasks beyond the 10 core threads wait in the queue instead
     * of adding threads.
     */
    static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(10, 100, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    static boolean initialized = false;
    private static Object lock = new Object();

    public static void StartNewTask(Runnable runnable) {
        if(!initialized)
        {
            synchronized (lock) {
                // Checking again under the lock ensures the core threads are prestarted once, even
                // if two first calls race.
                if(!initialized)
                {
                    initialized = true;
                    threadPool.prestartAllCoreThreads();
                }
            }
        }
        try {
            // submit wraps the task in a Future that is discarded, so an exception thrown by the
            // task stays there and is never printed.
            threadPool.submit(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean killThreadByName(String name) {
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        int noThreads = currentGroup.activeCount();
        Thread[] lstThreads = new Thread[noThreads];
        // 只遍历实际枚举到的线程，避免数组尾部为空
        int found = currentGroup.enumerate(lstThreads);
        for (int i = 0; i < found; i++)
            if (lstThreads[i].getName().equals(name)) {
                // Only the first thread with this name in the current thread group is interrupted.
                // True means it was found, not that it stopped.
                lstThreads[i].interrupt();
                return true;
            }
        return false;
    }
}
