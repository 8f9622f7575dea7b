/*
 * Holds the settings that XLog.log checks before printing: the lowest level to print, the tag used
 * when the caller passes none, and interceptors applied in the order they were added. Builder
 * collects these, and build copies them into the configuration.
 */
package dhq.common.util.xlog;

import java.util.ArrayList;
import java.util.List;

import dhq.common.util.xlog.interceptor.Interceptor;

/**
 * 日志配置：最低级别、默认标签和拦截器
 */
public class LogConfiguration {

    final int logLevel;
    final String tag;
    final List<Interceptor> interceptors;

    private LogConfiguration(Builder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
        // The builder's list itself is kept, not a copy, so an interceptor added to the builder
        // after build also reaches this configuration.
        interceptors = builder.interceptors;
    }

    public static class Builder {

        /**
         * With the default ALL, which is Integer.MIN_VALUE, no level is lower, so every log passes
         * the level check.
         */
        private int logLevel = LogLevel.ALL;
        private String tag = "X-LOG";
        private final List<Interceptor> interceptors = new ArrayList<>();

        /**
         * 低于此级别的日志不打印
         */
        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * 调用者未给标签时使用的标签
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
