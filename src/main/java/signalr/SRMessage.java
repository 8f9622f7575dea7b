/*
 * Pairs a SignalR message type with its text payload.
 */
package signalr;

/**
 * SignalR消息结构体
 */
public class SRMessage {
    public SRMessage(SRMsgTypes t, String m){
        type =t;
        msg = m;
    }
    public SRMsgTypes type;
    public String msg;
}
