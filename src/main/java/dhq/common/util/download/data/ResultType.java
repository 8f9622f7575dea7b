package dhq.common.util.download.data;

/**
 * All possible states of a Callable object which is passed to ExecutorService
 * 传递给 ExecutorService 的 Callable 对象的所有可能状态
 * <br>success : Successfully downloaded
 * <br>fialed: Failed to download
 * <br>broken: The task quitted suddenly by exception or some reason
 * <br>Exception: Failed due to Runtime Exception
 * <br>abandon: Purposely abandoned a single process, in order to reopen again.
 * <br>unknown: Unidentified.
 * <br>
 */
public enum ResultType {
    /**
     * Besides the documented states, netError, skip, stopped and fileNotExist exist;
     * MergeFileProcess returns stopped and fileNotExist.
     */
    success, failed, broken, exception, abandon, unknown, netError, skip, stopped, fileNotExist
}
