/*
 * Contract for a SignalR connection manager: connect with a timeout, stop, invoke server methods
 * with or without a typed result, and subscribe or unsubscribe local handlers. It also declares a
 * status and description holder and a four-value state enum.
 */
package signalr;

import microsoft.aspnet.signalr.client.SignalRFuture;

public interface SignalRManagerImp {
    class SignalRResult{
        public  String   status;
        public  String description;
    }
     enum SignalRState {
         notInit,
         Init,
         started,
         stopped,
    }

    void beginConnection(int timeout);

    void stopConnection();

    /**
     * Calls a server method without returning a result; the typed overload below returns a future
     * for the result.
     */
    void callServerMethod(String method, Object... args);

    <E> SignalRFuture<E> callServerMethod(Class<E> clz, String method, Object... args);

    //func just support string
    void registerLocalMethod(String method, Object... args);

    void unRegisterLocalMethod(String method);
}
