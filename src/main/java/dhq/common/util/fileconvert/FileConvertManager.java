/*
 * Entry point for file conversion: a TxtToHtml request goes to the package-private converter, and
 * its output path is returned, or null when the conversion fails.
 */
package dhq.common.util.fileconvert;

public class FileConvertManager {
    /*根据文件的源路径和转化的目标类型进行文件转化，转化所得新文件存放在临时目录 convert 中，
    * 扩展名替换为 .html，如：1.txt -> 1.html。不支持的类型返回 null。
    * */
    public static String convert(String source, ConvertType convertType) {
        if (convertType == ConvertType.TxtToHtml) {
            return new TxtToHtml(source).getConvertedPath();
        } else {
            return null;
        }
    }
}
