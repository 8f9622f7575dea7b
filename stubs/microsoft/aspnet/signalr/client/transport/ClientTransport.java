// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.transport): the way server messages reach the client.
package microsoft.aspnet.signalr.client.transport;

import java.io.IOException;

/**
 * The SignalR client's interface also negotiates and sends; here HubConnection does both.
 */
public interface ClientTransport {
    /** The name sent as the transport parameter. */
    String getName();

    /**
     * Opens the server's message stream at url and hands each message's data to handler until the
     * stream ends or abort() is called. Blocks the calling thread meanwhile.
     */
    void receive(String url, int readTimeoutMillis, DataHandler handler) throws IOException;

    /** Closes an open stream. */
    void abort();

    interface DataHandler {
        void onData(String data);
    }
}
