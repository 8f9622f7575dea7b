/*
 * Tracks the byte size of the HTTP read buffer, between 4 KB and 256 KB, and the times that decide
 * when it may grow. shouldUpperBufferLength gates growth by time, tryUpLength applies a new size
 * only on its second call, and any applied size restarts all timers.
 */
package dhq.common.util.download.data;

/**
 * 网络缓冲区控制器
 */

public class NetBufferControl {

    public int readBufferOuterInByte = Settings.readBufferOuterInByte_max;//默认最大
    public long currentStartTime = System.currentTimeMillis();//当前开始时间

    public int upperPassedTimes = 0;//达到某值的次数
    public long upperStartTime = System.currentTimeMillis();//开始升到某值时时间点

    public NetBufferControl() {
        resetAll();
    }

    /**
     * 重置缓冲区，手动设置
     *
     * @param readBufferOutTemp 新设置的长度
     */
    public void setReadBufferOuterInByte(int readBufferOutTemp) {
        readBufferOuterInByte = readBufferOutTemp;
        // Only the lower bound is clamped; a value above the maximum is stored as given.
        if (readBufferOuterInByte < Settings.readBufferOuterInByte_min) {//保护机制：默认的最小值
            readBufferOuterInByte = Settings.readBufferOuterInByte_min;
        }

        resetAll();
    }

    /**
     * 是否应该提升缓冲区大小：同一个缓冲区大小使用满1分钟且距上次升起满30秒才会升级缓冲区大小
     *
     * @return true 升
     */
    public boolean shouldUpperBufferLength() {
        return readBufferOuterInByte < Settings.readBufferOuterInByte_max
                && ((System.currentTimeMillis() - currentStartTime >= 60 * 1000)
                && System.currentTimeMillis() - upperStartTime >= 30 * 1000);
    }

    /**
     * 更新升起时间
     *
     * @param currentBufferLen 当前缓冲区字节大小
     */
    public void setUpperStartTime(int currentBufferLen) {
        // Only a doubling of the current size restarts the 30-second wait.
        if (currentBufferLen == readBufferOuterInByte * 2) {
            upperStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 尝试升级长度：不一次就升级，需要连续两次
     *
     * @param currentBufferLen 当前缓冲区长度
     */
    public void tryUpLength(int currentBufferLen) {
        upperPassedTimes++;
        // Applying a size calls resetAll, which sets the counter back to zero, so each growth
        // needs two more calls.
        if (upperPassedTimes >= 2) {
            setReadBufferOuterInByte(currentBufferLen);
        }
    }

    /**
     * 重置所有时间节点
     */
    public void resetAll() {
        currentStartTime = System.currentTimeMillis();
        upperPassedTimes = 0;
        upperStartTime = System.currentTimeMillis();
    }

    /**
     * 重置升起时间节点
     */
    public void resetUpper() {
        upperPassedTimes = 0;
        upperStartTime = System.currentTimeMillis();
    }
}
