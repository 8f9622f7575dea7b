package dhq.common.util.xlog.printer;

/**
 *
 *该名字不符合使用，将取消，用ConsolePrinter做替代
 */
@Deprecated
public class SystemPrinter extends ConsolePrinter {
}
