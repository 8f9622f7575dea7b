/*
 * One step in XLog's chain. It may change the entry, return another one, or return null to drop
 * it.
 */
package dhq.common.util.xlog.interceptor;

import dhq.common.util.xlog.LogItem;

/**
 * 拦截器：打印前处理日志，返回 null 表示丢弃
 */
public interface Interceptor {

    LogItem intercept(LogItem log);
}
