/*
 * Stand-in for the SignalR hub CamRTCHub that relays remote-control and live-view messages between viewers
 * and camera devices, served by StandInServer at /PersistentConn/CamRTCHub/signalr (ASP.NET SignalR 2,
 * server-sent events only): negotiate, connect (the event stream: "initialized", then hub calls and
 * keep-alives), send (hub calls, answered in the response body), abort, start. A viewer is signed in by the
 * sesID in the query string. Hub methods: GetViewerID, RegisterViewerID, SendMessageToCamera (to a
 * StandInCamera; its answer goes back to the viewer as NewMessage(cameraID, json) a moment later). Results are the codes
 * 0 OK, 1 authentication failed, 2 camera offline, 5 camera invalid, 6 viewer ID invalid, 8 session invalid.
 * The camera list and device info of StandInServer also get each device's status, remote control and live
 * support. Devices: addCamera(owner, camera), or lines "owner camera [offline]" in <data>/devices.txt.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CamRTCHub {
    static final String BASE = "/PersistentConn/CamRTCHub/signalr";
    static final String HUB = "CamRTCHub";
    static final int KEEP_ALIVE_SECONDS = 20;
    /** How long a camera device takes to answer a viewer's message (its own network hop). */
    static final int DEVICE_HOP_MS = 300;

    final StandInServer server;
    /** Devices by camera ID. */
    final Map<Long, StandInCamera> cameras = new ConcurrentHashMap<>();
    /** Viewer connections by connection token. */
    final Map<String, Conn> connections = new ConcurrentHashMap<>();
    /** Viewer IDs given out, to the user they belong to. */
    final Map<String, String> viewerIDs = new ConcurrentHashMap<>();
    /** Hub methods called, "method(args)", in order. */
    public final List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    private boolean devicesLoaded;

    /** One viewer's connection: its account and its event stream. */
    static final class Conn {
        String token, id, user, viewerID;
        final EventStream stream = new EventStream();
        long messageId;
    }

    CamRTCHub(StandInServer server) {
        this.server = server;
        server.route(BASE + "/negotiate", this::negotiate);
        server.route(BASE + "/connect", this::connect);
        server.route(BASE + "/reconnect", this::connect);
        server.route(BASE + "/send", this::send);
        server.route(BASE + "/abort", this::abort);
        server.route(BASE + "/start", r -> json("{\"Response\":\"started\"}"));
        wrap("/api/Camera/GetCameras.aspx", this::listWithDevices);
        wrap("/api/Camera/GetDeviceInfo.aspx", this::deviceInfoWithDevice);
    }

    /** Makes a camera folder a device connected to the hub (online); returns it to change its properties. */
    public StandInCamera addCamera(String owner, String camera) {
        StandInCamera c = new StandInCamera(owner, camera);
        cameras.put(c.id, c);
        return c;
    }

    public StandInCamera camera(String owner, String camera) {
        loadDevices();
        return cameras.get(StandInServer.crcId(owner + "/" + camera));
    }

    private synchronized void loadDevices() {
        if (devicesLoaded || server.data == null)
            return;
        devicesLoaded = true;
        File f = new File(server.data, "devices.txt");
        if (!f.exists())
            return;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] a = StandInServer.fields(line);
                if (a.length >= 2)
                    addCamera(a[0], a[1]).online = !(a.length > 2 && a[2].equalsIgnoreCase("offline"));
            }
        } catch (IOException e) {
            System.err.println("devices.txt: " + e);
        }
    }

    // ---- transport ----

    Response negotiate(StandInServer.Req r) {
        loadDevices();
        if (r.user == null)
            return StandInServer.http(403, "Forbidden");
        Conn c = new Conn();
        c.token = UUID.randomUUID().toString();
        c.id = UUID.randomUUID().toString();
        c.user = r.user.user;
        // A connection stays registered until abort. An ASP.NET SignalR server drops a connection
        // once its transport has been gone for longer than the DisconnectTimeout.
        connections.put(c.token, c);
        JsonObject o = new JsonObject();
        o.addProperty("Url", BASE);
        o.addProperty("ConnectionToken", c.token);
        o.addProperty("ConnectionId", c.id);
        o.addProperty("KeepAliveTimeout", (double) KEEP_ALIVE_SECONDS);
        o.addProperty("DisconnectTimeout", 30.0);
        o.addProperty("ConnectionTimeout", 110.0);
        o.addProperty("TryWebSockets", false);
        o.addProperty("ProtocolVersion", r.get("clientProtocol").isEmpty() ? "1.3" : r.get("clientProtocol"));
        o.addProperty("TransportConnectTimeout", 5.0);
        o.addProperty("LongPollDelay", 0.0);
        return json(o.toString());
    }

    Response connect(StandInServer.Req r) {
        Conn c = connections.get(r.get("connectionToken"));
        if (c == null || !r.get("transport").equalsIgnoreCase("serverSentEvents"))
            return StandInServer.http(400, "Bad Request");
        c.stream.push("initialized");
        c.stream.push("{\"C\":\"" + (++c.messageId) + "\",\"S\":1,\"M\":[]}");
        Response resp = NanoHTTPD.newChunkedResponse(Response.Status.OK, "text/event-stream", c.stream);
        resp.addHeader("Cache-Control", "no-cache");
        return resp;
    }

    Response abort(StandInServer.Req r) {
        Conn c = connections.remove(r.get("connectionToken"));
        if (c != null)
            c.stream.close();
        return json("");
    }

    Response send(StandInServer.Req r) {
        Conn c = connections.get(r.get("connectionToken"));
        if (c == null)
            return StandInServer.http(400, "Bad Request");
        JsonObject call = JsonParser.parseString(r.get("data")).getAsJsonObject();
        String id = call.has("I") ? call.get("I").getAsString() : "0";
        JsonObject answer = new JsonObject();
        answer.addProperty("I", id);
        if (!call.has("H") || !call.get("H").getAsString().equalsIgnoreCase(HUB)) {
            answer.addProperty("E", "No hub " + (call.has("H") ? call.get("H").getAsString() : ""));
            return json(answer.toString());
        }
        String method = call.get("M").getAsString();
        JsonArray a = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
        calls.add(method + a);
        String result = invoke(c, r, method.toLowerCase(Locale.ROOT), a);
        if (result == null)
            answer.addProperty("E", "No method " + method);
        else
            answer.addProperty("R", result);
        return json(answer.toString());
    }

    // ---- hub methods ----

    String invoke(Conn c, StandInServer.Req r, String method, JsonArray a) {
        // The session must still be valid and belong to the account that opened the connection.
        if (r.user == null || !r.user.user.equals(c.user))
            return "8";
        switch (method) {
            case "getviewerid":
                String v = "viewer-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                viewerIDs.put(v, c.user);
                c.viewerID = v;
                return v;
            case "registerviewerid":
                String id = arg(a, 0);
                if (!c.user.equals(viewerIDs.get(id)))
                    return "6";
                c.viewerID = id;
                return "0";
            case "sendmessagetocamera":
                return sendToCamera(c, r, arg(a, 0), arg(a, 1), arg(a, 2));
            default:
                return null;
        }
    }

    String sendToCamera(Conn c, StandInServer.Req r, String cameraID, String viewerID, String msg) {
        if (viewerID.isEmpty() || !viewerID.equals(c.viewerID))
            return "6";
        long camId;
        try {
            camId = Long.parseLong(cameraID.trim());
        } catch (NumberFormatException e) {
            return "5";
        }
        boolean mayControl = false;
        for (StandInServer.Cam cam : server.cameras(r.user, "\\"))
            mayControl |= cam.id() == camId;
        for (StandInServer.Cam cam : server.cameras(r.user, "\\\\"))
            mayControl |= cam.id() == camId;
        StandInCamera device = cameras.get(camId);
        if (!mayControl || device == null)
            return "5";
        if (!device.online)
            return "2";
        String answer = device.onMessage(msg);
        if (answer != null) {
            // The camera is another device: its answer comes back over its own connection, after
            // this call has returned to the viewer.
            String from = String.valueOf(camId);
            Thread hop = new Thread(() -> {
                try {
                    Thread.sleep(DEVICE_HOP_MS);
                } catch (InterruptedException e) {
                    return;
                }
                newMessage(c, from, answer);
            });
            hop.setDaemon(true);
            hop.start();
        }
        return "0";
    }

    /** The hub calls the viewer's client method NewMessage(cameraID, json) over its stream. */
    synchronized void newMessage(Conn c, String cameraID, String json) {
        JsonObject call = new JsonObject();
        call.addProperty("H", HUB);
        call.addProperty("M", "NewMessage");
        JsonArray args = new JsonArray();
        args.add(cameraID);
        args.add(json);
        call.add("A", args);
        JsonArray m = new JsonArray();
        m.add(call);
        JsonObject o = new JsonObject();
        o.addProperty("C", String.valueOf(++c.messageId));
        o.add("M", m);
        c.stream.push(o.toString());
    }

    private static String arg(JsonArray a, int i) {
        if (a.size() <= i)
            return "";
        JsonElement e = a.get(i);
        return e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Response json(String body) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
    }

    // ---- device fields in the camera list and device info ----

    interface BodyFilter {
        String filter(StandInServer.Req r, String body);
    }

    /** Runs a StandInServer handler and rewrites the p-lines it answers. */
    private void wrap(String path, BodyFilter f) {
        String key = path.toLowerCase(Locale.ROOT);
        StandInServer.Handler inner = server.routes.get(key);
        if (inner == null)
            return;
        server.routes.put(key, r -> {
            Response resp = inner.handle(r);
            if (resp.getStatus() != Response.Status.OK)
                return resp;
            String body = read(resp.getData());
            return NanoHTTPD.newFixedLengthResponse(resp.getStatus(), resp.getMimeType(), f.filter(r, body));
        });
    }

    private static final Pattern ITEM = Pattern.compile("<p>RETURN_OBJID=(\\d+)</p>");

    /** Every camera item gets its status; a device also remote control and, while on, live view. */
    String listWithDevices(StandInServer.Req r, String body) {
        loadDevices();
        if (cameras.isEmpty())
            return body;
        Matcher m = ITEM.matcher(body);
        StringBuilder out = new StringBuilder();
        int start = -1;
        StandInCamera device = null;
        while (m.find()) {
            if (start >= 0)
                out.append(deviceFields(body.substring(start, m.start()), device));
            else
                out.append(body, 0, m.start());
            start = m.start();
            device = cameras.get(Long.parseLong(m.group(1)));
        }
        if (start < 0)
            return body;
        out.append(deviceFields(body.substring(start), device));
        return out.toString();
    }

    String deviceInfoWithDevice(StandInServer.Req r, String body) {
        loadDevices();
        StandInServer.Cam cam = r.user == null ? null : server.camera(r.user, r.get("Camerapath"), null);
        StandInCamera device = cam == null ? null : cameras.get(cam.id());
        if (device == null || !body.contains("<p>RETURN_STATUS=0</p>"))
            return body;
        return deviceFields(body, device);
    }

    private static String deviceFields(String item, StandInCamera d) {
        boolean live = d != null && d.online && d.camState == 1;
        String s = item.replace("<p>RETURN_SUPPORTRTCINCAMLIST=0</p>", "<p>RETURN_SUPPORTRTCINCAMLIST=" + (d != null ? 1 : 0) + "</p>")
                .replace("<p>RETURN_CAMLIVEVIEWING=0</p>", "<p>RETURN_CAMLIVEVIEWING=" + (live ? 1 : 0) + "</p>")
                .replace("<p>RETURN_ISLOCALFILEPLAYBACKSUPPORTED=0</p>",
                        "<p>RETURN_ISLOCALFILEPLAYBACKSUPPORTED=" + (d != null && d.online ? 1 : 0) + "</p>");
        return s + "<p>RETURN_CAMREALSTATUS=" + (d == null ? "0" : d.status()) + "</p>\r\n"
                + "<p>RETURN_CAMREALSTATUSSHORTDESCR=" + (d == null ? "" : d.statusText()) + "</p>\r\n";
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; )
            buf.write(b, 0, n);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** A connection's server-sent events: each pushed text is one "data:" event; idle, a keep-alive "{}". */
    static final class EventStream extends InputStream {
        private static final String END = new String("end");
        private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        private byte[] current = new byte[0];
        private int pos;
        private boolean ended;

        void push(String data) {
            events.add(data);
        }

        @Override
        public void close() {
            events.add(END);
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (ended)
                return -1;
            if (pos >= current.length) {
                String next;
                try {
                    next = events.poll(KEEP_ALIVE_SECONDS / 2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    next = END;
                }
                if (next == END) {
                    ended = true;
                    return -1;
                }
                current = ("data: " + (next == null ? "{}" : next) + "\n\n").getBytes(StandardCharsets.UTF_8);
                pos = 0;
            }
            int n = Math.min(len, current.length - pos);
            System.arraycopy(current, pos, b, off, n);
            pos += n;
            return n;
        }
    }
}
