/*
 * One log entry as it passes through the interceptors. Its fields are public so an interceptor can
 * change them in place.
 */
package dhq.common.util.xlog;

/**
 * 一条日志，交给拦截器处理
 */
public class LogItem {

    public int level;
    public String tag;
    public String msg;

    public LogItem(int level, String tag, String msg) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }
}
