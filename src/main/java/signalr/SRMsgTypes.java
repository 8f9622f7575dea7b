package signalr;

//SignalR转发给MainActivity的消息类别
public class SRMsgTypes {
    /**
     * Each code is the one before it plus one, so logonOK is 0 and sRFailed is 1.
     */
    public static final int logonOK = 0;
    public static final int sRFailed = logonOK +1;
    public static final int stateChanged = sRFailed +1;
    public static final int signalRTimeout  = stateChanged +1;
    public static final int serverNewMSG = signalRTimeout  +1;
    public static final int sessionInvalid = serverNewMSG +1;
    public static final int logInfo = sessionInvalid +1;
    public static final int connectedAgain = logInfo +1;
    /**
     * This is the last code and equals 8; a new code added after it would be 9.
     */
    public static final int checkUpdateCameraStatus = connectedAgain +1;

}
