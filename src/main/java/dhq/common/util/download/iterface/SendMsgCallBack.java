/*
 * Receives a text message tagged with a ResultType describing its outcome.
 */
package dhq.common.util.download.iterface;

import dhq.common.util.download.data.ResultType;

public interface SendMsgCallBack {
    void handleMSG(ResultType type, String msg);
}
