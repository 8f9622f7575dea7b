package dhq.common.util.download.data;

/**
 * This class represents the download data structure in Handler (Message.obj),
 * 此类表示处理程序（Message.obj）中的下载数据结构，
 * 1. sectionSizeTotal: the total bytes downloaded for a complete section (may includes several files).
 * 1.部分下载总数：完整部分（可能包括多个文件）下载的总字节数。
 * <p>
 * 2. startInMills: the timestamp which related to this section downloading began.
 * 2.下载开始时间：与此部分下载开始相关的时间戳。
 * <p>
 * 3. endInMills: the timestamp which related to this section downloading finished.
 * 3.下载结束时间：与此部分下载完成相关的时间戳。
 */
public class DownloadSection {
    /**
     * All three fields are zero until set, and reset() puts them back to zero.
     */
    public long sectionSizeTotal, startInMills, endInMills;

    public DownloadSection() {
        sectionSizeTotal = 0;
        startInMills = 0;
        endInMills = 0;
    }

    public DownloadSection(long sectionSizeTotal, long startInMills, long endInMills) {
        super();
        this.sectionSizeTotal = sectionSizeTotal;
        this.startInMills = startInMills;
        this.endInMills = endInMills;
    }

    public void reset() {
        sectionSizeTotal = 0;
        startInMills = 0;
        endInMills = 0;
    }
}
