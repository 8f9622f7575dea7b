/*
 * Names the three download modes: by file, by block, or per-file blocks.
 */
package dhq.common.util.download.data;

/**
 * 下载类型：按块、按文件、按文件的块
 */
public enum DownloadType {
    Files, Blocks, File_Blocks
}
