package dhq.common.util.xlog.printer.flattener;

import dhq.common.util.xlog.flattener.DefaultFlattener;

/**
 * 默认的日志平坦化吧
 * * 有更好的名字处理吧'LogFlattener' in '*.flattener.LogFlattener'!!!
 *
 */
@Deprecated
public class DefaultLogFlattener extends DefaultFlattener {
}
