// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.transport): the server-sent events transport.
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

/**
 * Reads one text/event-stream response on the calling thread, joins the "data:" lines of each
 * event and hands the text to the handler. In the library, the transport's abort also posts to the
 * server's abort URL. Here abort only sets a flag and disconnects the local stream, and
 * HubConnection.stop sends that request itself.
 */
public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;
    private volatile HttpURLConnection stream;
    private volatile boolean aborted;

    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }

    @Override
    public void receive(String url, int readTimeoutMillis, DataHandler handler) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        stream = c;
        if (aborted) {
            c.disconnect();
            return;
        }
        c.setConnectTimeout(15000);
        c.setReadTimeout(readTimeoutMillis);
        c.setUseCaches(false);
        c.setRequestProperty("Accept", "text/event-stream");
        int code = c.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("connect answered HTTP " + code);
        log("SSE stream open", LogLevel.Verbose);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            // An event is a run of "data:" lines ended by an empty line; other fields are ignored.
            StringBuilder data = null;
            String line;
            while (!aborted && (line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    if (data != null)
                        handler.onData(data.toString());
                    data = null;
                } else if (line.startsWith("data:")) {
                    String part = line.substring(5);
                    if (part.startsWith(" "))
                        part = part.substring(1);
                    if (data == null)
                        data = new StringBuilder(part);
                    else
                        data.append('\n').append(part);
                }
            }
        } catch (IOException e) {
            if (!aborted)
                throw e;
        } finally {
            c.disconnect();
            log("SSE stream closed", LogLevel.Verbose);
        }
    }

    @Override
    public void abort() {
        aborted = true;
        HttpURLConnection c = stream;
        if (c != null)
            c.disconnect();
    }

    private void log(String message, LogLevel level) {
        if (logger != null)
            logger.log(message, level);
    }
}
