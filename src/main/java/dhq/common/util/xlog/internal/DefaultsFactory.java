/*
 * Supplies DefaultFlattener as the default line format.
 */
package dhq.common.util.xlog.internal;

import dhq.common.util.xlog.flattener.DefaultFlattener;
import dhq.common.util.xlog.flattener.Flattener;

/**
 * 默认组件
 */
public class DefaultsFactory {

    public static Flattener createFlattener() {
        return new DefaultFlattener();
    }
}
