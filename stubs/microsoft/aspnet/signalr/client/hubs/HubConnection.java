// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.hubs): a hub connection speaking the
// ASP.NET SignalR 2 protocol over server-sent events: negotiate, connect (the event stream), send (hub calls,
// answered in the response body or on the stream) and abort. No automatic reconnect: a lost stream ends
// in Disconnected and "closed", and the caller starts a new connection.
package microsoft.aspnet.signalr.client.hubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * Negotiates, then runs one daemon thread per start that blocks in the transport's receive. It
 * also starts a daemon thread for each hub call and for each abort request. Call results are
 * matched by their "I" id through the pending map, whichever of the send response or the stream
 * answers first. The library's HubConnection also has a start() without arguments that picks a
 * transport by itself; this stub needs the transport passed in.
 */
public class HubConnection {
    private static final String PROTOCOL_VERSION = "1.3";

    private final String url;
    private final String queryString;
    private final Logger logger;
    private final Map<String, HubProxy> hubs = new ConcurrentHashMap<>();
    private final Map<String, Pending<?>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger callIds = new AtomicInteger();

    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile ClientTransport transport;
    private volatile String connectionToken;
    private volatile String connectionId;

    private StateChangedCallback onStateChanged;
    private ErrorCallback onError;
    /**
     * The stub stores the connectionSlow, reconnected and reconnecting callbacks but never runs
     * them. The library runs connectionSlow when keep-alives are late, and the other two around
     * its automatic reconnect.
     */
    private Runnable onClosed, onConnected, onConnectionSlow, onReconnected, onReconnecting;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.url = useDefaultUrl ? u + "/signalr" : u;
        this.queryString = encodeQuery(queryString);
        this.logger = logger;
    }

    public HubProxy createHubProxy(String hubName) {
        return hubs.computeIfAbsent(hubName.toLowerCase(Locale.ROOT), k -> new HubProxy(this, hubName));
    }

    public Logger getLogger() {
        return logger;
    }

    public void stateChanged(StateChangedCallback callback) {
        onStateChanged = callback;
    }

    public void error(ErrorCallback callback) {
        onError = callback;
    }

    public void closed(Runnable callback) {
        onClosed = callback;
    }

    public void connected(Runnable callback) {
        onConnected = callback;
    }

    public void connectionSlow(Runnable callback) {
        onConnectionSlow = callback;
    }

    public void reconnected(Runnable callback) {
        onReconnected = callback;
    }

    public void reconnecting(Runnable callback) {
        onReconnecting = callback;
    }

    /** Negotiates and opens the event stream on a thread of its own; the future completes when the server says "initialized". */
    public SignalRFuture<Void> start(ClientTransport clientTransport) {
        SignalRFuture<Void> started = new SignalRFuture<>();
        if (state != ConnectionState.Disconnected) {
            started.triggerError(new IllegalStateException("The connection is already " + state));
            return started;
        }
        transport = clientTransport;
        changeState(ConnectionState.Connecting);
        Thread t = new Thread(() -> run(clientTransport, started), "SignalR-" + clientTransport.getName());
        t.setDaemon(true);
        t.start();
        return started;
    }

    private void run(ClientTransport t, SignalRFuture<Void> started) {
        try {
            JSONObject n = new JSONObject(request(url + "/negotiate?clientProtocol=" + PROTOCOL_VERSION
                    + "&connectionData=" + enc(connectionData()) + "&" + queryString, null));
            if (!PROTOCOL_VERSION.equals(n.optString("ProtocolVersion")))
                throw new IOException("The server speaks protocol " + n.optString("ProtocolVersion") + ", not " + PROTOCOL_VERSION);
            connectionToken = n.getString("ConnectionToken");
            connectionId = n.optString("ConnectionId");
            double keepAlive = n.optDouble("KeepAliveTimeout", 0);
            int readTimeout = keepAlive > 0 ? (int) ((keepAlive + n.optDouble("DisconnectTimeout", 30)) * 1000) : 0;
            log("negotiated " + connectionId, LogLevel.Information);
            t.receive(url + "/connect?" + transportParams(t), readTimeout, data -> onData(data, started));
            if (transport == t)
                lost(t, new IOException("The server closed the connection"), started);
        } catch (Exception e) {
            if (transport == t)
                lost(t, e, started);
        }
    }

    private void onData(String data, SignalRFuture<Void> started) {
        if ("initialized".equals(data)) {
            changeState(ConnectionState.Connected);
            started.setResult(null);
            if (onConnected != null)
                onConnected.run();
            return;
        }
        try {
            JSONObject msg = new JSONObject(data);
            if (msg.has("I"))
                complete(msg);
            JSONArray calls = msg.optJSONArray("M");
            if (calls == null)
                return;
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.optJSONObject(i);
                if (call == null)
                    continue;
                HubProxy hub = hubs.get(call.optString("H").toLowerCase(Locale.ROOT));
                if (hub == null || !hub.dispatch(call.optString("M"), call.optJSONArray("A")))
                    log("no client method for " + call.optString("H") + "." + call.optString("M"), LogLevel.Verbose);
            }
        } catch (JSONException e) {
            log("unreadable message: " + data, LogLevel.Critical);
        }
    }

    /** The stream failed or ended while the connection was meant to be open. */
    private void lost(ClientTransport t, Exception e, SignalRFuture<Void> started) {
        log("connection lost: " + e, LogLevel.Critical);
        transport = null;
        t.abort();
        ConnectionState old = state;
        started.triggerError(e);
        failPending(e);
        if (onError != null)
            onError.onError(e);
        changeState(ConnectionState.Disconnected);
        if (old == ConnectionState.Connected && onClosed != null)
            onClosed.run();
    }

    <E> SignalRFuture<E> invoke(String hubName, String method, Class<E> resultClass, Object[] args) {
        SignalRFuture<E> future = new SignalRFuture<>();
        ClientTransport t = transport;
        if (state != ConnectionState.Connected || t == null) {
            future.triggerError(new IllegalStateException("The connection is not started"));
            return future;
        }
        String id = String.valueOf(callIds.getAndIncrement());
        JSONObject call = new JSONObject();
        try {
            // Arguments go into the org.json array as given. The library serializes each one with
            // Gson instead, so this stub encodes other objects differently.
            JSONArray a = new JSONArray();
            if (args != null)
                for (Object arg : args)
                    a.put(arg == null ? JSONObject.NULL : arg);
            call.put("I", id).put("H", hubName).put("M", method).put("A", a);
        } catch (JSONException e) {
            future.triggerError(e);
            return future;
        }
        pending.put(id, new Pending<>(future, resultClass));
        String sendUrl = url + "/send?" + transportParams(t);
        Thread sender = new Thread(() -> {
            try {
                String body = request(sendUrl, "data=" + enc(call.toString()));
                // The result usually comes back in the body; otherwise it arrives on the stream.
                if (!body.trim().isEmpty())
                    complete(new JSONObject(body));
            } catch (Exception e) {
                Pending<?> p = pending.remove(id);
                if (p != null)
                    p.future.triggerError(e);
            }
        }, "SignalR-send-" + method);
        sender.setDaemon(true);
        sender.start();
        return future;
    }

    private void complete(JSONObject msg) {
        Pending<?> p = pending.remove(msg.optString("I"));
        if (p != null)
            p.complete(msg);
    }

    private void failPending(Exception e) {
        for (String id : pending.keySet()) {
            Pending<?> p = pending.remove(id);
            if (p != null)
                p.future.triggerError(e);
        }
    }

    public void disconnect() {
        stop();
    }

    /** Closes the stream, tells the server (abort) and ends pending calls; "closed" follows an open connection. */
    public void stop() {
        ClientTransport t = transport;
        transport = null;
        ConnectionState old = state;
        if (t != null) {
            t.abort();
            String abortUrl = url + "/abort?" + transportParams(t);
            Thread a = new Thread(() -> {
                try {
                    request(abortUrl, "");
                } catch (IOException e) {
                    log("abort: " + e, LogLevel.Verbose);
                }
            }, "SignalR-abort");
            a.setDaemon(true);
            a.start();
        }
        failPending(new IOException("The connection was stopped"));
        if (old != ConnectionState.Disconnected) {
            changeState(ConnectionState.Disconnected);
            if (old == ConnectionState.Connected && onClosed != null)
                onClosed.run();
        }
    }

    private void changeState(ConnectionState newState) {
        ConnectionState old = state;
        state = newState;
        if (old != newState && onStateChanged != null)
            onStateChanged.stateChanged(old, newState);
    }

    private String connectionData() {
        JSONArray a = new JSONArray();
        for (String name : hubs.keySet()) {
            try {
                a.put(new JSONObject().put("name", name));
            } catch (JSONException ignored) {
            }
        }
        return a.toString();
    }

    private String transportParams(ClientTransport t) {
        return "transport=" + t.getName() + "&connectionToken=" + enc(connectionToken == null ? "" : connectionToken)
                + "&connectionId=" + enc(connectionId == null ? "" : connectionId)
                + "&connectionData=" + enc(connectionData()) + "&" + queryString;
    }

    /** GET when form is null, else a form POST; the body of a 2xx answer. */
    private static String request(String address, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(45000);
            c.setUseCaches(false);
            if (form != null) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                c.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = c.getResponseCode();
            if (code < 200 || code > 299)
                throw new IOException(address.substring(0, address.indexOf('?') < 0 ? address.length() : address.indexOf('?'))
                        + " answered HTTP " + code);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; )
                    buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            c.disconnect();
        }
    }

    /** The caller's query string is plain text (spaces, quotes): each name and value is encoded here. */
    private static String encodeQuery(String qs) {
        StringBuilder sb = new StringBuilder();
        if (qs == null)
            return "";
        for (String part : qs.split("&")) {
            if (part.isEmpty() || part.equals("?"))
                continue;
            if (part.startsWith("?"))
                part = part.substring(1);
            int eq = part.indexOf('=');
            if (sb.length() > 0)
                sb.append('&');
            if (eq < 0)
                sb.append(enc(part));
            else
                sb.append(enc(part.substring(0, eq))).append('=').append(enc(part.substring(eq + 1)));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The library deserializes results and client-method arguments with Gson. This stub only casts
     * them, or calls String.valueOf for String, so the class asked for must match what org.json
     * parsed. For example, a JSON 5 parses as Integer, so asking for Long.class throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static <E> E convert(Object value, Class<E> type) {
        if (value == null || value == JSONObject.NULL || type == Void.class)
            return null;
        if (type == String.class)
            return (E) String.valueOf(value);
        return type.cast(value);
    }

    private void log(String message, LogLevel level) {
        if (logger != null)
            logger.log(message, level);
    }

    private static final class Pending<E> {
        final SignalRFuture<E> future;
        final Class<E> type;

        Pending(SignalRFuture<E> future, Class<E> type) {
            this.future = future;
            this.type = type;
        }

        void complete(JSONObject msg) {
            if (msg.has("E"))
                future.triggerError(new IOException(msg.optString("E")));
            else
                future.setResult(convert(msg.opt("R"), type));
        }
    }
}
