/*
 * Conversion kinds a caller can request; FileConvertManager handles only TxtToHtml.
 */
package dhq.common.util.fileconvert;

/*转化类型类型枚举*/
public enum ConvertType {
    TxtToHtml,
    TxtToPdf
}
