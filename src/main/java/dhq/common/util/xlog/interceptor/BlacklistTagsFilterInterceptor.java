/*
 * Drops any entry whose tag exactly matches one in the given list. XLog stops processing once an
 * interceptor returns null.
 */
package dhq.common.util.xlog.interceptor;

import java.util.Arrays;
import java.util.List;

import dhq.common.util.xlog.LogItem;

/**
 * 黑名单标签过滤：标签在黑名单中的日志被丢弃
 */
public class BlacklistTagsFilterInterceptor implements Interceptor {

    private final List<String> blacklistTags;

    public BlacklistTagsFilterInterceptor(String... blacklistTags) {
        this.blacklistTags = Arrays.asList(blacklistTags);
    }

    @Override
    public LogItem intercept(LogItem log) {
        // equals-based matching is case-sensitive; "net" does not block "Net".
        return blacklistTags.contains(log.tag) ? null : log;
    }
}
