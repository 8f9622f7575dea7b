package dhq.common.util.download.data;

/**
 * 默认设置数据
 */
public class Settings {
    /**
     * 每个分割数据块大小单位使用KB，默认是128KB
     */
    public final static int blockSizeInKB = 128;//128KB

    /**
     * 分割文件的子文件，区别于普通缓存文件：用后缀来区分，用于提示这是一个分割下载的随机文件
     */
    public static String partSuffix = ".partx";

    /**
     * Http GET对应缓冲区最小大小Byte
     */
    public static final int readBufferOuterInByte_min = 1024 * 4;

    /**
     * Http GET对应缓冲区最大大小Byte
     */
    public static final int readBufferOuterInByte_max = 1024 * 256;

}
