/*
 * Callbacks through which the SignalR layer hands events, media data and queries to its client.
 */
package signalr;

public interface SessionCallback{

    void sendMsgToViewer(final String title, String message);

    int sendPropertiesToViewer(String desipName, String cmd, int width, int height, String msg, int user);

    void sendAudioDataToService(byte[] pcm);

    /**
     * SignalRManager3 reports every event here, with an SRMsgTypes code that is autoboxed to
     * Integer, plus a text.
     */
    void messageReceived(Integer msgType, String message);

    void notifyServicePcNum(int pcNumber);

    boolean needDetectAudio();
}
