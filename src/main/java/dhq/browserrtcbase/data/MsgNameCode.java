package dhq.browserrtcbase.data;

public class MsgNameCode {

    /**
     * Message codes; each value must stay unique across this class, since they share one numeric
     * space.
     */
    public static final int fetchedRemoteCamerasData = 0x116;
    //notify to jump to another player
    public static final int jumpToOtherPlayer = 0x111;
    public static final int meetCameraOfflineWithSignalR =  0x119;
    /**
     * msg from signal r connection
     */
    public static final int receiveMsgFromSignalRServer = 0x11a;
    public static final int refreshViewerIDToWebPage = 0x11b;
    /**
     * camera thumb
     */
    public static final int receiveThumbFromRemote = 0x11c;

    public static final int syncTimeLineByRemoteVideoStartTime = 0x11d;
    /**
     * when click setaction msg , update starttimestamp
     */
    public static final int syncStartTimestampBySetAction = 0x11f;

    /**
     * report signalr state to rtc play
     */
    public static final int ReportSignalRStateToRTCPlay = 0x125;
    /**
     * rtc play asks for the current signalr state
     */
    public static final int RTCPlayNeedNowSignalRState = 0x126;
}
