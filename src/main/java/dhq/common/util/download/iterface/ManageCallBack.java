/*
 * Contract a download worker uses to report to its manager: it hands over items, text and speed
 * messages, and summed section sizes with their start and end times, and it can ask whether the
 * manager has stopped or a file exists.
 */
package dhq.common.util.download.iterface;

import dhq.common.data.ObjItem;

public interface ManageCallBack {
    /**
     * 获取一个数据
     */
    void sendOneDataToManager(ObjItem mData);

    /**
     * 输出提示信息（文本型）到显示层
     */
    void sendNormalMsg(String msg);

    /**
     * 输出速度信息到显示层
     */
    void sendSpeedMsg(long totalRead, long consumeMills);

    /**
     * 保存减载字节数和减载速度
     */
    void saveReducedBufferAndSpeed(int reducedBuffer, int reduceSpeed);

    /**
     * 将数据发送给采样器
     */
    void sendDataToSampler(long sectionSizeTotal, long startInMills, long endInMills);

    /**
     * 查询管理器有没停止工作
     */
    boolean managerStopped();

    /**
     * 查询文件存不存在
     */
    boolean ifFileExist(String FilePath);

    /**
     * 停止合并过程
     */
    void stopMergeProcess(String temPath);
}
