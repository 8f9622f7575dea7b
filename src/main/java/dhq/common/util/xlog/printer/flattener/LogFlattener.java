package dhq.common.util.xlog.printer.flattener;

import dhq.common.util.xlog.flattener.Flattener;

/**
 * 日志平坦化器的接口
 *
 */
@Deprecated
public interface LogFlattener extends Flattener {
}
