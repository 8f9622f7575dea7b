/*
 * Stand-in for the camera service's web API that the app signs in to and reads cameras and
 * recordings from (the protocol as the app's client code in dhq/common/api speaks it: "p-line"
 * answers <p>KEY=VALUE</p>, sessions passed as sesID). It serves only the calls the app's jobs make,
 * computed from a data folder:
 *   <data>/accounts.txt                 one account a line: username TAB password [TAB e-mail [TAB 2fa]];
 *                                       sign-ups and third-party sign-ins are appended. With "2fa",
 *                                       a logon answers status 69 (with its session) until
 *                                       VerifyDevice.aspx has verified the DeviceID that it sends
 *   <data>/shares.txt (optional)        owner camera * [categoryID]  (published to everybody) or
 *                                       owner camera username        (shared with that user)
 *   <data>/<username>/<camera>/...      a camera is a folder of an account; its recordings are the
 *                                       image and video files below it, timed by last-modified
 *                                       (a file with "motion" or "alarm" in its name is a motion event)
 * Comments, upvotes, views, secure passwords, empty/delete progress, push devices, messages,
 * ratings, feedback mails and support drop-box uploads live in memory. The camera stream's 2-byte fields are little-endian,
 * as Utils.getShort reads them. The SignalR hub for remote control is CamRTCHub.java.
 * Start: java -cp <classes>:nanohttpd-2.3.1.jar:gson-2.10.1.jar standin.server.StandInServer <data folder> [port]
 */
package standin.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StandInServer extends NanoHTTPD {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    static final long SESSION_LIFETIME = 24L * 3600 * 1000;
    static final String BAD_LOGON = "Incorrect username or password.";
    static final Set<String> IMAGE_EXT = Set.of("jpg", "jpeg", "png", "gif", "bmp");
    static final Set<String> VIDEO_EXT = Set.of("mp4", "avi", "mkv", "mov", "3gp", "h264", "h265", "dav", "flv", "ts", "webm");
    static final String[] CATEGORIES = {"Home", "Business", "Nature", "Traffic", "Other"};

    final File data;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> sessions = new ConcurrentHashMap<>();
    final Map<String, Long> sessionTimes = new ConcurrentHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    /** Shared recording clips: camera path, start and end as sent (UTC), the user who shared them. */
    final List<String[]> sharedClips = new ArrayList<>();
    final Map<String, Progress> progresses = new ConcurrentHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Feedback mails (API_sendEmail): subject, recipients, body, sender. */
    public final List<String[]> mails = Collections.synchronizedList(new ArrayList<>());
    /** Files uploaded to the support drop box (API_UpToDropBox): "folder/filename" -> bytes. */
    public final Map<String, byte[]> dropbox = new ConcurrentHashMap<>();
    final Map<String, String> ratings = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    long nextId = 1;

    static final class Account {
        long id;
        String user, password, email, securePassword;
        final Map<String, String> devices = new LinkedHashMap<>();
        boolean twoFactor;
        final Set<String> verified = new HashSet<>();
    }

    static final class Share {
        long id;
        String owner, camera;
        boolean published;
        final Set<String> users = new HashSet<>();
        int category, views;
        final Set<String> voters = new HashSet<>();
        long created = System.currentTimeMillis();
        String title = "", descr = "";
        boolean searchable = true, comments = true;
    }

    static final class Comment {
        long id, shareId, time;
        Account by;
        String text;
        final Set<String> voters = new HashSet<>();
    }

    static final class Progress {
        volatile int total, done;
        volatile String status = "Doing", now = "";
        volatile boolean stop;
    }

    static final class Message {
        long id;
        String user, text;
        boolean read;
        /** For an event: the camera and its time (UTC, MM/dd/yyyy HH:mm:ss); else null. */
        String camera, time;
    }

    /** A camera folder as one viewer sees it: path prefix "\" for own, "\\owner\" otherwise. */
    final class Cam {
        final String owner, name;
        final File dir;
        final Share share;
        final boolean own;

        Cam(String owner, String name, Share share, boolean own) {
            this.owner = owner;
            this.name = name;
            this.share = share;
            this.own = own;
            this.dir = new File(new File(data, owner), name);
        }

        long id() {
            return crcId(owner + "/" + name);
        }

        String path() {
            return own ? "\\" + name : "\\\\" + owner + "\\" + name;
        }

        long shareId() {
            return own || share == null ? 0 : share.id;
        }
    }

    static final class Rec {
        File file;
        String rel;
        long time, size, id;
    }

    public StandInServer(File dataFolder) throws IOException {
        this(dataFolder, PORT);
    }

    public StandInServer(File dataFolder, int port) throws IOException {
        super(HOST, port);
        data = dataFolder;
        data.mkdirs();
        File f = new File(data, "accounts.txt");
        if (f.exists())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] a = fields(line);
                if (a.length >= 2)
                    addAccount(a[0], a[1], a.length > 2 ? a[2] : "").twoFactor = a.length > 3 && a[3].equalsIgnoreCase("2fa");
            }
        f = new File(data, "shares.txt");
        if (f.exists())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] a = fields(line);
                if (a.length >= 3) {
                    if (a[2].equals("*"))
                        publish(a[0], a[1], a.length > 3 ? Integer.parseInt(a[3]) : 0);
                    else
                        share(a[0], a[1], a[2]);
                }
            }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <data folder> [port]");
            System.exit(2);
        }
        StandInServer s = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
        s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("stand-in server on http://" + HOST + ":" + s.getListeningPort() + " serving " + s.data.getAbsolutePath());
    }

    static String[] fields(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#"))
            return new String[0];
        return line.contains("\t") ? line.split("\t") : line.split("\\s+");
    }

    // ---- set-up calls (data file loading, tests) ----

    synchronized Account addAccount(String user, String password, String email) {
        Account a = new Account();
        a.id = 1000 + accounts.size();
        a.user = user;
        a.password = password;
        a.email = email == null ? "" : email;
        accounts.add(a);
        new File(data, user).mkdirs();
        return a;
    }

    /** Makes an account as sign-up does: kept in accounts.txt. */
    public synchronized void createAccount(String user, String password, String email) throws IOException {
        addAccount(user, password, email);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(data, "accounts.txt"), true), StandardCharsets.UTF_8)) {
            w.write(user + "\t" + password + "\t" + (email == null ? "" : email) + "\n");
        }
    }

    /** Publishes a camera folder to everybody; returns the share ID. */
    public synchronized long publish(String owner, String camera, int category) {
        Share s = newShare(owner, camera);
        s.published = true;
        s.category = category;
        return s.id;
    }

    /** Sets an account's secure password (the one emptying or deleting a camera asks for). */
    public synchronized void securePassword(String user, String securePassword) {
        account(user).securePassword = securePassword;
    }

    /** Shares a camera folder with one user; returns the share ID. */
    public synchronized long share(String owner, String camera, String toUser) {
        for (Share s : shares)
            if (!s.published && s.owner.equals(owner) && s.camera.equals(camera)) {
                s.users.add(toUser);
                return s.id;
            }
        Share s = newShare(owner, camera);
        s.users.add(toUser);
        return s.id;
    }

    Share newShare(String owner, String camera) {
        Share s = new Share();
        s.id = nextId++;
        s.owner = owner;
        s.camera = camera;
        shares.add(s);
        return s;
    }

    /** A message for a user's message centre; returns its ID. */
    public synchronized long postMessage(String user, String text) {
        Message m = new Message();
        m.id = nextId++;
        m.user = user;
        m.text = text;
        messages.add(m);
        return m.id;
    }

    /** A motion event of a camera for its owner's message centre; returns the message ID. */
    public synchronized long postEvent(String user, String camera, String utcTime) {
        long id = postMessage(user, "Motion detected on \"" + camera + "\"");
        messages.get(messages.size() - 1).camera = camera;
        messages.get(messages.size() - 1).time = utcTime;
        return id;
    }

    public synchronized boolean messageRead(long id) {
        for (Message m : messages)
            if (m.id == id)
                return m.read;
        return false;
    }

    /** Push tokens registered by an account, device ID to token. */
    public synchronized Map<String, String> devices(String user) {
        Account a = account(user);
        return a == null ? Map.of() : new LinkedHashMap<>(a.devices);
    }

    Account account(String user) {
        for (Account a : accounts)
            if (a.user.equalsIgnoreCase(user))
                return a;
        return null;
    }

    // ---- HTTP ----

    /** One request: path, case-insensitive parameters (query and form body), its session's account. */
    final class Req {
        String path, host, sesID;
        final Map<String, String> files = new HashMap<>();
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Account user;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        long num(String k) {
            try {
                return Long.parseLong(get(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean flag(String k) {
            return get(k).equalsIgnoreCase("true") || get(k).equals("1");
        }
    }

    interface Handler {
        Response handle(Req r) throws IOException;
    }

    final Map<String, Handler> routes = new HashMap<>();

    {
        route("/api/Account/Redirect.aspx", this::redirect);
        route("/api/Account/Logon.aspx", this::logon);
        route("/api/Account/Signup.aspx", this::signup);
        route("/api/Account/SSOSignIn.aspx", this::ssoSignIn);
        route("/api/Account/CustomerInfo.aspx", this::customerInfo);
        route("/api/Camera/BalanceInfo.aspx", this::balanceInfo);
        route("/api/Account/ComparePassword.aspx", this::comparePassword);
        route("/api/Account/UpdatePassword.aspx", this::updatePassword);
        route("/api/Account/VerifyDevice.aspx", this::verifyDevice);
        route("/api/Camera/Settings.aspx", this::settings);
        route("/api/Camera/GetCameras.aspx", this::cameras);
        route("/api/Camera/GetDeviceInfo.aspx", this::deviceInfo);
        route("/api/Camera/GetTimeLine.aspx", this::timeline);
        route("/api/Camera/GetAlarmsTimeLine.aspx", this::alarms);
        route("/api/Camera/GetObjItemByTime.aspx", this::itemsByTime);
        route("/api/Camera/GetCameraThumbnail.ashx", this::thumbnail);
        route("/api/Camera/GetCameraStream.ashx", this::stream);
        route("/api/Camera/EmptyDelete.aspx", this::emptyDelete);
        route("/api/Camera/ShareClip.aspx", this::shareClip);
        route("/api/Common/GetProgress.aspx", this::progress);
        route("/api/File/FolderDetail.aspx", this::folderDetail);
        route("/file/df.aspx", this::download);
        route("/api/Share/GetPsdList.aspx", this::psdList);
        route("/api/Share/GetCategories.aspx", this::categories);
        route("/api/Share/GetComments.aspx", this::getComments);
        route("/api/Share/PostComment.aspx", this::postComment);
        route("/api/Share/DeleteComment.aspx", this::deleteComment);
        route("/api/Share/Upvote.aspx", this::upvote);
        route("/api/Share/EditPublish.aspx", this::editPublish);
        route("/api/Share/GetShareDetails.aspx", this::shareDetails);
        route("/api/Share/DeleteShare.aspx", this::deleteShare);
        route("/api/App/CheckStoreComment.aspx", this::checkRating);
        route("/api/App/PostRating.aspx", this::postRating);
        route("/api/App/SendEmail.aspx", this::sendEmail);
        route("/api/App/UpToDropBox.aspx", this::upToDropBox);
        route("/api/Msg/Device.aspx", this::pushDevice);
        route("/api/Msg/Read.aspx", this::readMessage);
        route("/web/MsgCenter.aspx", this::msgCenter);
        route("/api/file/setting.aspx", r -> ok(new P()));
    }

    /** The SignalR hub and its stand-in cameras (CamRTCHub.java); registered after the routes above. */
    public final CamRTCHub hub = new CamRTCHub(this);

    void route(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), h);
    }

    /**
     * NanoHTTPD compresses text and JSON answers with gzip when the request accepts it, but this
     * override turns that off for every answer, so p-line pages, thumbnails, downloads and the
     * stream all go out uncompressed.
     */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Req r = new Req();
            r.path = session.getUri();
            if (session.getMethod() == Method.POST)
                session.parseBody(r.files);
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
                if (!e.getValue().isEmpty())
                    r.p.putIfAbsent(e.getKey().trim(), e.getValue().get(0) == null ? "" : e.getValue().get(0).trim());
            r.host = session.getHeaders().getOrDefault("host", HOST + ":" + getListeningPort());
            r.sesID = r.get("sesID");
            Long t = sessionTimes.get(r.sesID);
            if (t != null && System.currentTimeMillis() - t < SESSION_LIFETIME)
                r.user = sessions.get(r.sesID);
            if (r.path.toLowerCase(Locale.ROOT).startsWith("/web/") && !routes.containsKey(r.path.toLowerCase(Locale.ROOT)))
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                        "<html><body><h3>" + r.path.substring(5) + "</h3><p>Stand-in page.</p></body></html>");
            Handler h = routes.get(r.path.toLowerCase(Locale.ROOT));
            if (h == null)
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
            synchronized (this) {
                return h.handle(r);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    /** p-line answer builder */
    static final class P {
        final StringBuilder sb = new StringBuilder();

        P add(String k, Object v) {
            sb.append("<p>").append(k).append('=').append(v == null ? "" : v).append("</p>\r\n");
            return this;
        }
    }

    static Response lines(P p) {
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", p.sb.toString());
    }

    static Response ok(P p) {
        return status(0, "OK", p);
    }

    static Response status(int status, String descr, P more) {
        P p = new P().add("RETURN_STATUS", status).add("RETURN_STATUSDESCR", descr);
        p.sb.append(more.sb);
        return lines(p);
    }

    static Response fail(int status, String descr) {
        return status(status, descr, new P());
    }

    static Response badSession() {
        return fail(8, "Session is invalid.");
    }

    static Response http(int code, String reason) {
        IStatusImpl s = new IStatusImpl(code, reason);
        return newFixedLengthResponse(s, "text/plain", reason);
    }

    static final class IStatusImpl implements Response.IStatus {
        final int code;
        final String reason;

        IStatusImpl(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }

        public String getDescription() {
            return code + " " + reason;
        }

        public int getRequestStatus() {
            return code;
        }
    }

    // ---- helpers: time, ids, files ----

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseUtc(String s, long fallback) {
        for (String pattern : new String[]{"MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return f.parse(s.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return fallback;
    }

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static long crcId(String key) {
        CRC32 c = new CRC32();
        c.update(key.getBytes(StandardCharsets.UTF_8));
        long v = c.getValue() & 0x7fffffffL;
        return v == 0 ? 1 : v;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT);
    }

    static boolean isImage(String name) {
        return IMAGE_EXT.contains(ext(name));
    }

    static String mime(String name) {
        String e = ext(name);
        if (IMAGE_EXT.contains(e))
            return "image/" + (e.equals("jpg") ? "jpeg" : e);
        if (e.equals("mp4"))
            return "video/mp4";
        return VIDEO_EXT.contains(e) ? "video/" + e : "application/octet-stream";
    }

    /** The recordings of a camera folder, oldest first. */
    List<Rec> recordings(Cam cam) {
        List<Rec> list = new ArrayList<>();
        collect(cam, cam.dir, "", list);
        list.sort(Comparator.comparingLong((Rec x) -> x.time).thenComparing(x -> x.rel));
        return list;
    }

    void collect(Cam cam, File dir, String rel, List<Rec> out) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.getName().startsWith("."))
                continue;
            String r = rel.isEmpty() ? f.getName() : rel + "\\" + f.getName();
            if (f.isDirectory())
                collect(cam, f, r, out);
            else if (IMAGE_EXT.contains(ext(f.getName())) || VIDEO_EXT.contains(ext(f.getName()))) {
                Rec x = new Rec();
                x.file = f;
                x.rel = r;
                x.time = f.lastModified();
                x.size = f.length();
                x.id = crcId(cam.owner + "/" + cam.name + "/" + r.replace('\\', '/'));
                out.add(x);
            }
        }
    }

    static InputStream slice(File f, long start, long length) throws IOException {
        FileInputStream in = new FileInputStream(f);
        in.getChannel().position(start);
        return new FilterInputStream(in) {
            long left = length;

            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (left <= 0)
                    return -1;
                int n = super.read(b, off, (int) Math.min(len, left));
                if (n > 0)
                    left -= n;
                return n;
            }
        };
    }

    // ---- cameras and access ----

    /** Cameras in a mode: "\" own, "\\" shared with the viewer, "\\\" published. */
    List<Cam> cameras(Account viewer, String mode) {
        List<Cam> list = new ArrayList<>();
        if (mode.equals("\\")) {
            File[] dirs = new File(data, viewer.user).listFiles(File::isDirectory);
            if (dirs != null)
                for (File d : dirs)
                    if (!d.getName().startsWith("."))
                        list.add(new Cam(viewer.user, d.getName(), null, true));
            list.sort(Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT)));
        } else
            for (Share s : shares)
                if (new File(new File(data, s.owner), s.camera).isDirectory()
                        && (mode.equals("\\\\\\") ? s.published : viewer != null && s.users.contains(viewer.user)))
                    list.add(new Cam(s.owner, s.camera, s, false));
        return list;
    }

    /** The camera a wire path names (own "\Cam...", other "\\owner\Cam..."), if the viewer may read it. */
    Cam camera(Account viewer, String path, String[] rest) {
        String p = path.replace('/', '\\');
        int lead = 0;
        while (lead < p.length() && p.charAt(lead) == '\\')
            lead++;
        String[] seg = p.substring(lead).split("\\\\");
        for (String s : seg)
            if (s.equals(".."))
                return null;
        if (lead == 1 || lead == 0) {
            if (viewer == null || seg[0].isEmpty())
                return null;
            if (rest != null)
                rest[0] = String.join("\\", java.util.Arrays.copyOfRange(seg, 1, seg.length));
            Cam c = new Cam(viewer.user, seg[0], null, true);
            return c.dir.isDirectory() ? c : null;
        }
        if (seg.length < 2)
            return null;
        if (rest != null)
            rest[0] = String.join("\\", java.util.Arrays.copyOfRange(seg, 2, seg.length));
        if (viewer != null && viewer.user.equals(seg[0])) {
            Cam c = new Cam(viewer.user, seg[1], null, true);
            return c.dir.isDirectory() ? c : null;
        }
        Share s = shareOf(viewer, seg[0], seg[1]);
        return s == null ? null : new Cam(s.owner, s.camera, s, false);
    }

    Share shareOf(Account viewer, String owner, String camera) {
        Share found = null;
        for (Share s : shares)
            if (s.owner.equals(owner) && s.camera.equals(camera) && new File(new File(data, owner), camera).isDirectory()) {
                if (viewer != null && s.users.contains(viewer.user))
                    return s;
                if (s.published)
                    found = s;
            }
        return found;
    }

    /** A camera by its ID among those the viewer may read (or a published one by share ID). */
    Cam cameraById(Account viewer, long id, long shareId) {
        List<Cam> all = new ArrayList<>(cameras(null, "\\\\\\"));
        if (viewer != null) {
            all.addAll(cameras(viewer, "\\"));
            all.addAll(cameras(viewer, "\\\\"));
        }
        Cam byShare = null;
        for (Cam c : all) {
            if (id != 0 && c.id() == id && (viewer != null || c.share != null))
                return c;
            if (id == 0 && shareId != 0 && c.share != null && c.share.id == shareId)
                byShare = c;
        }
        return byShare;
    }

    Rec recording(Cam cam, String rel) {
        for (Rec x : recordings(cam))
            if (x.rel.equalsIgnoreCase(rel))
                return x;
        return null;
    }

    // ---- account calls ----

    Response redirect(Req r) {
        return ok(new P().add("RETURN_WEBAPPURL", "http://" + r.host));
    }

    Response settings(Req r) {
        return ok(new P().add("RETURN_FTPHOSTING", r.host.replaceFirst(":\\d+$", ""))
                .add("RETURN_STEAMINGAPI", r.host).add("RETURN_THUMBNAILAPI", r.host)
                .add("RETURN_ONLYSHOWSHARES", "false")
                .add("RETURN_PAIDUSERP2PLIVEDURATION", 0).add("RETURN_FREEUSERP2PLIVEDURATION", 0)
                .add("RETURN_PAIDUSERLIVEDURATION", 0).add("RETURN_FREEUSERLIVEDURATION", 0)
                .add("RETURN_TURNSERVERIPADDRESS", "").add("RETURN_RELAYSERVER", "")
                .add("RETURN_RENEWEXTENDDAYS", 0));
    }

    String newSession(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), a);
        sessionTimes.put(sb.toString(), System.currentTimeMillis());
        return sb.toString();
    }

    Response logon(Req r) {
        if (r.flag("logoff")) {
            sessions.remove(r.sesID);
            sessionTimes.remove(r.sesID);
            return ok(new P());
        }
        Account a = account(r.get("username"));
        if (a == null || !a.password.equals(r.get("password")))
            return fail(1, BAD_LOGON);
        P p = new P().add("RETURN_SESSIONID", newSession(a)).add("RETURN_CUSTOMERID", a.id).add("RETURN_PARENTID", 0);
        if (a.twoFactor && !a.verified.contains(r.get("DeviceID")))
            return status(69, "Two-step verification is required for this device.", p);
        return ok(p);
    }

    Response signup(Req r) throws IOException {
        String user = r.get("username"), pass = r.get("password"), email = r.get("email");
        // The app signs up with the e-mail alone (empty username): the e-mail is then the username.
        if (user.isEmpty())
            user = email;
        for (Account x : accounts)
            if (x.email.equalsIgnoreCase(email))
                return fail(2, "This e-mail address is already used by another account.");
        if (!user.matches("[A-Za-z0-9_.@-]{3,64}"))
            return fail(3, "The username must be 3 to 64 letters, digits or _ . @ -.");
        if (pass.length() < 4)
            return fail(3, "The password must have at least 4 characters.");
        if (!email.contains("@"))
            return fail(3, "Please enter a valid e-mail address.");
        if (account(user) != null)
            return fail(2, "This username is already taken.");
        createAccount(user, pass, email);
        return ok(new P().add("RETURN_NEEDCONFIRM", "false"));
    }

    static final Pattern EMAIL_CLAIM = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * The identity in a sign-in token: the "email" claim of a JWT-shaped token
     * (header.payload.signature, payload Base64url JSON), or the token itself when it is an e-mail address.
     */
    static String identity(String token) {
        String[] parts = token.split("\\.");
        if (parts.length >= 2 && !token.contains("@"))
            try {
                String json = new String(Base64.getUrlDecoder().decode(parts[1].replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8);
                Matcher m = EMAIL_CLAIM.matcher(json);
                return m.find() ? m.group(1) : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        return token.matches("[^@\\s]+@[^@\\s]+") ? token : null;
    }

    Response ssoSignIn(Req r) throws IOException {
        String email = identity(r.get("credential"));
        if (email == null)
            return fail(2, "The " + r.get("source") + " sign-in could not be verified.");
        Account a = null;
        for (Account x : accounts)
            if (x.email.equalsIgnoreCase(email))
                a = x;
        if (a == null) {
            if (!r.flag("confirm"))
                return fail(3, "No account uses " + email + " yet. Create one?");
            String user = email;
            for (int i = 2; account(user) != null; i++)
                user = email + i;
            byte[] b = new byte[9];
            random.nextBytes(b);
            createAccount(user, Base64.getUrlEncoder().withoutPadding().encodeToString(b), email);
            a = account(user);
        }
        return ok(new P().add("RETURN_SESSIONID", newSession(a)).add("RETURN_CUSTOMERID", a.id)
                .add("RETURN_USER", a.user).add("RETURN_PWD", a.password));
    }

    Response customerInfo(Req r) {
        if (r.user == null)
            return badSession();
        Account a = r.user;
        return ok(new P().add("RETURN_SESID", r.sesID).add("RETURN_CUSTOMERID", a.id).add("RETURN_USERNAME", a.user)
                .add("RETURN_EMAIL", a.email).add("RETURN_PARENTID", 0).add("RETURN_USERTYPE", "F")
                .add("RETURN_ALIASORDEFAULTALIAS", a.user).add("RETURN_USERICON", "")
                .add("RETURN_FIRSTNAME", "").add("RETURN_LASTNAME", ""));
    }

    /** A free account: no cash, no expiry (year 9999), one licence in use per camera folder. */
    Response balanceInfo(Req r) {
        if (r.user == null)
            return badSession();
        int cams = cameras(r.user, "\\").size();
        return ok(new P().add("RETURN_CASHBALANCE", "0.00").add("RETURN_MAXINUMCAMERALICENCES", cams)
                .add("RETURN_USEDCAMERALICENSES", cams).add("RETURN_USERTYPEWITHTRIAL", "F")
                .add("RETURN_RETENTION", 7).add("RETURN_EXPIRATIONDATE", "12/31/9999 11:59:59"));
    }

    /** ComparePassword / UpdatePassword name the account by session (no session: the device ID, which has none). */
    Response comparePassword(Req r) {
        if (r.user == null)
            return badSession();
        String stored = r.num("type") == 2 ? r.user.securePassword : r.user.password;
        if (stored == null)
            return fail(3, "No secure password has been set.");
        return stored.equals(r.get("password")) ? ok(new P()) : fail(2, "The password is incorrect.");
    }

    Response updatePassword(Req r) {
        if (r.user == null)
            return badSession();
        boolean secure = r.num("type") == 2;
        String stored = secure ? r.user.securePassword : r.user.password;
        if (stored != null && !stored.equals(r.get("OldPassword")))
            return fail(2, "The old password is incorrect.");
        if (r.get("NewPassword").isEmpty())
            return fail(3, "The new password is empty.");
        if (secure)
            r.user.securePassword = r.get("NewPassword");
        else
            r.user.password = r.get("NewPassword");
        return ok(new P());
    }

    Response verifyDevice(Req r) {
        if (r.user == null)
            return fail(1, "Please log on first.");
        r.user.verified.add(r.get("DeviceID"));
        return ok(new P());
    }

    Response pushDevice(Req r) {
        if (r.user == null)
            return badSession();
        if (r.get("Action").equalsIgnoreCase("Add"))
            r.user.devices.put(r.get("DeviceID"), r.get("Token"));
        else
            r.user.devices.remove(r.get("DeviceID"));
        return ok(new P());
    }

    Response readMessage(Req r) {
        if (r.user == null)
            return badSession();
        for (Message m : messages)
            if (m.id == r.num("messageID") && m.user.equalsIgnoreCase(r.user.user)) {
                m.read = true;
                return ok(new P());
            }
        return fail(2, "The message does not exist.");
    }

    /**
     * The message centre page (API_MsgCenter): the session's messages, newest first; its script
     * reports the unread count to the app's bridge ("Android") and an event plays through it.
     */
    Response msgCenter(Req r) {
        if (r.user == null)
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    "<html><body><p>Please log on first.</p></body></html>");
        StringBuilder list = new StringBuilder();
        int unread = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (!m.user.equalsIgnoreCase(r.user.user))
                continue;
            if (!m.read)
                unread++;
            String text = m.text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            if (m.camera != null)
                list.append("<li><a href=\"javascript:Android.playWithShareID(decodeURIComponent('")
                        .append(java.net.URLEncoder.encode(m.camera, StandardCharsets.UTF_8).replace("+", "%20"))
                        .append("'),'").append(m.time).append("',0,0)\">").append(text).append(" at ")
                        .append(m.time).append(" UTC</a></li>\n");
            else
                list.append("<li>").append(text).append("</li>\n");
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                "<html><body><h3>Messages</h3><ul>\n" + list + "</ul>\n<script>if (window.Android) Android.notifyTotalMsg('"
                        + unread + "','0');</script></body></html>");
    }

    /** Keeps the uploaded file (multipart field Filedata) under the folder it names. */
    Response upToDropBox(Req r) throws IOException {
        if (r.user == null)
            return badSession();
        String tmp = r.files.get("Filedata");
        if (tmp == null || r.get("folder").isEmpty())
            return fail(2, "No file or folder.");
        String key = r.get("folder") + "/" + r.get("Filedata");
        if (dropbox.containsKey(key) && !r.flag("overwrite"))
            return fail(3, "The file exists.");
        dropbox.put(key, Files.readAllBytes(new File(tmp).toPath()));
        return ok(new P());
    }

    Response sendEmail(Req r) {
        if (r.user == null)
            return badSession();
        mails.add(new String[]{r.get("subject"), r.get("recipients"), r.get("msgBody"), r.user.user});
        return ok(new P());
    }

    /** Rated once (API_postcomments) means the store-rating check has passed. */
    Response checkRating(Req r) {
        String who = r.user != null ? r.user.user : r.sesID;
        return ratings.containsKey(who) ? ok(new P()) : fail(2, "Not rated yet.");
    }

    Response postRating(Req r) {
        if (r.user == null)
            return badSession();
        ratings.put(r.user.user, r.get("Rating") + "|" + r.get("comments"));
        return ok(new P());
    }

    // ---- camera lists and details ----

    Response cameras(Req r) {
        if (r.user == null && !r.flag("publish"))
            return badSession();
        List<Cam> list;
        String parent = r.get("parentpath");
        if (r.get("publish").equalsIgnoreCase("clips")) {
            list = new ArrayList<>();
            synchronized (sharedClips) {
                for (String[] clip : sharedClips) {
                    Cam c = clip[3].equals(r.user.user) ? camera(r.user, clip[0], null) : null;
                    if (c != null)
                        list.add(c);
                }
            }
        } else if (r.flag("publish")) {
            list = cameras(null, "\\\\\\");
            String kw = r.get("Search");
            if (!kw.isEmpty() && !kw.equals("null"))
                list.removeIf(c -> !c.name.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT)));
            long cat = r.num("CatID");
            if (cat != 0)
                list.removeIf(c -> c.share.category != cat);
            String sort = r.get("Sort").toLowerCase(Locale.ROOT);
            Comparator<Cam> cmp = sort.contains("vote") ? Comparator.comparingInt(c -> c.share.voters.size())
                    : sort.contains("view") ? Comparator.comparingInt(c -> c.share.views)
                    : sort.isEmpty() || sort.contains("name") ? Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT))
                    : Comparator.comparingLong(c -> lastTime(recordings(c)));
            list.sort(r.num("Sortdir") == 0 ? cmp : cmp.reversed());
        } else if (parent.equals("\\") || parent.equals("\\\\"))
            list = cameras(r.user, parent);
        else
            return fail(2, "Couldn't find this folder on server!");
        int total = list.size();
        if (r.flag("publish") && r.num("pagesize") > 0) {
            int size = (int) r.num("pagesize"), page = (int) Math.max(1, r.num("page"));
            list = list.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size));
        }
        P p = new P().add("RETURN_TOTAL", total);
        for (Cam c : list) {
            List<Rec> recs = recordings(c);
            long size = 0;
            for (Rec x : recs)
                size += x.size;
            p.add("RETURN_OBJID", c.id()).add("RETURN_OBJNAME", c.name).add("RETURN_OBJPATH", c.path())
                    .add("RETURN_OBJTYPE", 0).add("RETURN_OBJSIZE", size).add("RETURN_SUBFILESCOUNT", recs.size())
                    .add("RETURN_SUBFOLDERSCOUNT", 0).add("RETURN_MODIFYTIME", utc(lastTime(recs) > 0 ? lastTime(recs) : c.dir.lastModified()))
                    .add("RETURN_SHAREID", c.shareId()).add("RETURN_PERMISSIONID", c.own ? 1 : 4)
                    .add("RETURN_CREATEID", account(c.owner).id)
                    .add("RETURN_CREATETIME", utc(recs.isEmpty() ? c.dir.lastModified() : recs.get(0).time))
                    .add("RETURN_FILEFORMAT", recs.isEmpty() ? "" : isImage(recs.get(recs.size() - 1).rel) ? "image" : "video")
                    .add("RETURN_DESCR", c.share == null ? "" : Base64.getEncoder().encodeToString(c.share.descr.getBytes(StandardCharsets.UTF_8)))
                    .add("RETURN_UPVOTE", c.share == null ? 0 : c.share.voters.size())
                    .add("RETURN_VIEWS", c.share == null ? 0 : c.share.views).add("RETURN_SUPPORTRTCINCAMLIST", 0)
                    .add("RETURN_CAMLIVEVIEWING", 0).add("RETURN_ISLOCALFILEPLAYBACKSUPPORTED", 0)
                    .add("RETURN_ENABLECOMMENTS", 1);
        }
        return ok(p);
    }

    static long lastTime(List<Rec> recs) {
        return recs.isEmpty() ? 0 : recs.get(recs.size() - 1).time;
    }

    Response deviceInfo(Req r) {
        if (!r.get("ShareID").isEmpty() && r.get("Camerapath").isEmpty()) {
            Cam c = cameraById(r.user, r.num("CameraID"), r.num("ShareID"));
            if (c == null || c.share == null)
                return fail(2, "The camera is not published.");
            c.share.views++;
            return ok(new P().add("RETURN_CAMERANAME", c.name).add("RETURN_CAMERAPATH", c.path())
                    .add("RETURN_UPVOTE", c.share.voters.size()).add("RETURN_VIEWS", c.share.views)
                    .add("RETURN_DESCR", "").add("RETURN_CAMERADESCR", "").add("RETURN_ENABLECOMMENTS", 1));
        }
        if (r.user == null)
            return badSession();
        Cam c = camera(r.user, r.get("Camerapath"), null);
        if (c == null)
            return fail(2, "Couldn't find this camera on server!");
        List<Rec> recs = recordings(c);
        return ok(new P().add("RETURN_CAMERADESCR", "").add("RETURN_LIVEHOST", "").add("RETURN_RESOLUTION", "")
                .add("RETURN_RETENSION", "").add("RETURN_LASTUPLOADTIME", recs.isEmpty() ? "" : utc(lastTime(recs)))
                .add("RETURN_FRAMERATE", "").add("RETURN_CAMERAPWS", "").add("RETURN_CAMERAUSER", c.owner)
                .add("RETURN_CAMLIVEVIEWING", 0).add("RETURN_ISLOCALFILEPLAYBACKSUPPORTED", 0));
    }

    Response folderDetail(Req r) {
        if (r.user == null)
            return badSession();
        String[] rest = {""};
        Cam c = camera(r.user, r.get("folderPath"), rest);
        if (c == null || !rest[0].isEmpty())
            return fail(2, "Couldn't find this folder on server!");
        List<Rec> recs = recordings(c);
        long size = 0;
        for (Rec x : recs)
            size += x.size;
        return ok(new P().add("RETURN_FOLDERID", c.id()).add("RETURN_FOLDERNAME", c.name).add("RETURN_FOLDERSIZE", size)
                .add("RETURN_SUBFILESCOUNT", recs.size()).add("RETURN_MODIFYTIME", utc(recs.isEmpty() ? c.dir.lastModified() : lastTime(recs)))
                .add("RETURN_CREATORID", account(c.owner).id).add("RETURN_CREATETIME", utc(recs.isEmpty() ? c.dir.lastModified() : recs.get(0).time)));
    }

    // ---- timelines and search ----

    /** UTC start of the bucket a time falls in. */
    static long bucket(long t, String unit) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        if (unit.equals("1min"))
            return c.getTimeInMillis();
        c.set(Calendar.MINUTE, 0);
        if (unit.equals("60mins"))
            return c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        if (unit.equals("1day") || unit.equals("alldays"))
            return c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return unit.equals("1month") ? c.getTimeInMillis() : 0;
    }

    Response timeline(Req r) {
        if (r.user == null)
            return badSession();
        Cam c = camera(r.user, r.get("camerapath"), null);
        if (c == null)
            c = cameraById(r.user, r.num("cameraID"), 0);
        if (c == null)
            return fail(2, "Couldn't find this camera on server!");
        String unit = r.get("unit");
        boolean all = unit.equals("startoend") || unit.equals("alldays");
        long from = parseUtc(r.get("starttime"), Long.MIN_VALUE), to = parseUtc(r.get("endtime"), Long.MAX_VALUE);
        Map<Long, long[]> buckets = new TreeMap<>();
        for (Rec x : recordings(c))
            if (all || (x.time >= from && x.time < to)) {
                long[] b = buckets.computeIfAbsent(bucket(x.time, unit), k -> new long[]{x.time, x.time});
                b[1] = x.time;
            }
        P p = new P();
        for (long[] b : buckets.values())
            p.add("RETURN_START", utc(b[0])).add("RETURN_END", utc(b[1]));
        return ok(p);
    }

    Response alarms(Req r) {
        if (r.user == null)
            return badSession();
        Cam c = cameraById(r.user, r.num("cameraID"), r.num("shareID"));
        if (c == null)
            return fail(2, "Couldn't find this camera on server!");
        long from = parseUtc(r.get("startdate"), Long.MIN_VALUE), to = parseUtc(r.get("enddate"), Long.MAX_VALUE);
        P p = new P();
        for (Rec x : recordings(c)) {
            String n = x.file.getName().toLowerCase(Locale.ROOT);
            if (x.time >= from && x.time < to && (n.contains("motion") || n.contains("alarm")))
                p.add("RETURN_ALARMTIME", utc(x.time));
        }
        return ok(p);
    }

    /** Published calls carry occupied=0L and no session; anything else needs a session. */
    boolean anonymousOk(Req r) {
        return r.p.containsKey("occupied");
    }

    Response itemsByTime(Req r) {
        if (r.user == null && !anonymousOk(r))
            return badSession();
        Cam c = camera(r.user, r.get("CameraPath"), null);
        if (c == null)
            return fail(2, "Couldn't find this camera on server!");
        List<Rec> recs = recordings(c);
        long existing = r.num("ExistFileID"), at = parseUtc(r.get("setTime"), 0);
        int from = -1;
        for (int i = 0; i < recs.size() && existing != 0; i++)
            if (recs.get(i).id == existing)
                from = r.flag("isSearch") ? i : i + 1;
        for (int i = 0; i < recs.size() && from < 0; i++)
            if (r.flag("isSearch") ? recs.get(i).time >= at : recs.get(i).time > at)
                from = i;
        if (from < 0 || from >= recs.size())
            return fail(22, "No new file.");
        P p = new P();
        for (Rec x : recs.subList(from, Math.min(recs.size(), from + (int) Math.max(1, r.num("num")))))
            p.add("RETURN_PATH", c.path() + "\\" + x.rel).add("RETURN_FILEID", x.id).add("RETURN_FILESIZE", x.size)
                    .add("RETURN_SUBFILESCOUNT", 0).add("RETURN_SUBFOLDERSCOUNT", 0).add("RETURN_MODIFYTIME", utc(x.time))
                    .add("RETURN_SHAREID", c.shareId()).add("RETURN_PERMISSIONID", 1).add("RETURN_MD5CODE", "")
                    .add("RETURN_CREATEID", account(c.owner).id).add("RETURN_CREATETIME", utc(x.time));
        return ok(p);
    }

    // ---- binary: thumbnails, downloads, the multi-view stream ----

    Response thumbnail(Req r) throws IOException {
        if (r.user == null && r.num("shareID") == 0)
            return http(403, "Session is invalid");
        Cam c = !r.get("objPath").isEmpty() ? camera(r.user, r.get("objPath"), null)
                : cameraById(r.user, r.num("cameraID"), r.num("shareID"));
        if (c == null)
            return http(404, "Camera path is invalid.");
        List<Rec> recs = recordings(c);
        Rec best = null;
        long at = parseUtc(r.get("CameraDate"), Long.MAX_VALUE);
        for (Rec x : recs)
            if (isImage(x.rel) && (best == null || !r.flag("search") || Math.abs(x.time - at) <= Math.abs(best.time - at)))
                best = x;
        Response res = best == null ? http(404, "No image")
                : newFixedLengthResponse(Response.Status.OK, mime(best.rel), slice(best.file, 0, best.size), best.size);
        if (!recs.isEmpty())
            res.addHeader("Last-Modified", httpDate(r.flag("search") && best != null ? best.time : lastTime(recs)));
        return res;
    }

    Response download(Req r) throws IOException {
        if (r.user == null && !anonymousOk(r))
            return badSession();
        Cam cam = null;
        Rec rec = null;
        if (!r.get("filePath").isEmpty()) {
            String[] rest = {""};
            // A saved (shared) clip's files are read without a session, as the user who shared it sees them.
            Account viewer = r.user;
            synchronized (sharedClips) {
                for (String[] clip : sharedClips)
                    if (viewer == null && r.flag("publish_clips") && r.get("filePath").startsWith(clip[0] + "\\"))
                        viewer = account(clip[3]);
            }
            cam = camera(viewer, r.get("filePath"), rest);
            rec = cam == null ? null : recording(cam, rest[0]);
        } else {
            List<Cam> all = r.user == null ? cameras(null, "\\\\\\") : new ArrayList<>(cameras(r.user, "\\"));
            if (r.user != null)
                all.addAll(cameras(r.user, "\\\\"));
            for (Cam c : all)
                for (Rec x : recordings(c))
                    if (x.id == r.num("fileID"))
                        rec = x;
        }
        if (rec == null)
            return http(404, "File not found");
        long start = Math.max(0, Math.min(rec.size, r.num("startByte")));
        long len = r.p.containsKey("numBytes") ? Math.min(rec.size - start, r.num("numBytes"))
                : r.p.containsKey("endByte") ? Math.min(rec.size, r.num("endByte") + 1) - start : rec.size - start;
        return newFixedLengthResponse(Response.Status.OK, mime(rec.rel), slice(rec.file, start, Math.max(0, len)), Math.max(0, len));
    }

    Response stream(Req r) {
        if (r.user == null && r.num("shareID") == 0)
            return http(403, "Session is invalid");
        Cam c = camera(r.user, r.get("CameraPath"), null);
        if (c == null)
            return http(404, "Camera path is invalid.");
        // chunked, each piece flushed at once so that heartbeats and file ends reach the app
        return new Response(Response.Status.OK, "application/octet-stream", new FrameStream(c, r), -1) {
            @Override
            protected void send(OutputStream out) {
                super.send(new FilterOutputStream(out) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        out.flush();
                    }
                });
            }
        };
    }

    /**
     * The multi-view stream: u16 version 1, then per recording u16 header length, JSON header and
     * the file bytes; u16 0 heartbeats while no newer recording exists. u16 = little-endian.
     */
    final class FrameStream extends InputStream {
        final Cam cam;
        final boolean thumbsOnly;
        long lastId, after, resumeId, resumeStart;
        boolean inclusive;
        InputStream part = new ByteArrayInputStream(new byte[]{1, 0});
        volatile boolean closed;

        FrameStream(Cam cam, Req r) {
            this.cam = cam;
            thumbsOnly = r.flag("ReturnThumb");
            inclusive = r.flag("isSearch");
            after = parseUtc(r.get("StartTime"), 0);
            lastId = inclusive ? 0 : r.num("LastFileID");
            resumeId = r.num("fileID");
            resumeStart = r.num("start");
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!closed) {
                int n = part == null ? -1 : part.read(b, off, len);
                if (n > 0)
                    return n;
                if (part != null)
                    part.close();
                part = next();
            }
            return -1;
        }

        InputStream next() throws IOException {
            List<Rec> recs = recordings(cam);
            if (thumbsOnly)
                recs.removeIf(x -> !isImage(x.rel));
            Rec pick = null;
            long start = 0;
            for (Rec x : recs)
                if (resumeId != 0 && x.id == resumeId) {
                    pick = x;
                    start = Math.min(resumeStart, x.size);
                }
            resumeId = 0;
            for (int i = 0; i < recs.size() && pick == null && lastId != 0; i++)
                if (recs.get(i).id == lastId && i + 1 < recs.size())
                    pick = recs.get(i + 1);
            boolean lastKnown = false;
            for (Rec x : recs)
                lastKnown |= x.id == lastId;
            for (int i = 0; i < recs.size() && pick == null && !lastKnown; i++)
                if (inclusive ? recs.get(i).time >= after : recs.get(i).time > after)
                    pick = recs.get(i);
            if (pick == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    closed = true;
                }
                return new ByteArrayInputStream(new byte[]{0, 0});
            }
            lastId = pick.id;
            after = pick.time;
            inclusive = false;
            String json = "{\"mimetype\":\"" + mime(pick.rel) + "\",\"fileSize\":" + pick.size + ",\"fileID\":" + pick.id
                    + ",\"filePath\":\"" + (cam.path() + "\\" + pick.rel).replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"modifyTime\":\"" + utc(pick.time) + "\",\"createTime\":\"" + utc(pick.time) + "\"}";
            byte[] j = json.getBytes(StandardCharsets.UTF_8);
            byte[] head = new byte[j.length + 2];
            head[0] = (byte) (j.length & 0xff);
            head[1] = (byte) ((j.length >> 8) & 0xff);
            System.arraycopy(j, 0, head, 2, j.length);
            return new SequenceInputStream(new ByteArrayInputStream(head), slice(pick.file, start, pick.size - start));
        }

        @Override
        public void close() throws IOException {
            closed = true;
            if (part != null)
                part.close();
        }
    }

    // ---- empty / delete a camera, with progress ----

    Response emptyDelete(Req r) {
        if (r.user == null)
            return fail(1, "You need logon firstly.");
        if (r.user.securePassword == null || r.get("SecurePassword").isEmpty())
            return fail(2, "Secure password is required.");
        if (!r.user.securePassword.equals(r.get("SecurePassword")))
            return fail(3, "The secure password is wrong.");
        Cam c = new Cam(r.user.user, r.get("CameraName"), null, true);
        if (c.name.isEmpty() || c.name.contains("..") || c.name.contains("/") || !c.dir.isDirectory())
            return fail(4, "Camera does not exist.");
        boolean delete = r.get("Action").equalsIgnoreCase("delete");
        List<File> files = new ArrayList<>();
        listAll(c.dir, files);
        Progress pr = new Progress();
        pr.total = files.size();
        String key = r.get("ProgressID").isEmpty() ? "-no-key-" : r.get("ProgressID");
        progresses.put(key, pr);
        Runnable work = () -> {
            for (File f : files) {
                if (pr.stop) {
                    pr.status = "Stopped";
                    return;
                }
                pr.now = f.getName();
                f.delete();
                pr.done++;
            }
            if (delete)
                c.dir.delete();
            pr.status = "Finished";
        };
        if (r.flag("async"))
            new Thread(work, "standin-empty").start();
        else {
            work.run();
            if (delete ? c.dir.exists() : c.dir.list().length > 0)
                return fail(5, "Failed.");
        }
        return ok(new P());
    }

    /** Every file and folder below dir, deepest first, so that folders are empty when deleted. */
    static void listAll(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                listAll(f, out);
            out.add(f);
        }
    }

    Response progress(Req r) {
        if (r.user == null)
            return badSession();
        Progress pr = progresses.get(r.get("progressID"));
        if (pr == null)
            return fail(2, "The delete operation does not exist.");
        if (r.get("action").equalsIgnoreCase("stop") || r.get("action").equalsIgnoreCase("cancel")) {
            pr.stop = true;
            return fail(6, "The delete operation was stopped successfully.");
        }
        return ok(new P().add("RETURN_PROGRESSVALUE", pr.done).add("RETURN_PROGRESSTOTAL", pr.total)
                .add("RETURN_TOTALFILES", pr.total).add("RETURN_TOTALFOLDERS", 0).add("RETURN_DONEFILES", pr.done)
                .add("RETURN_DONEFOLDERS", 0).add("RETURN_ESTIMATETIME", 0).add("RETURN_OBJECTNOW", pr.now)
                .add("RETURN_PROGRESSSTATUS", pr.status));
    }

    // ---- shares, categories, comments, upvotes ----

    Response psdList(Req r) {
        if (r.user == null)
            return badSession();
        P p = new P();
        for (Share s : shares)
            if (s.owner.equals(r.user.user)) {
                Cam c = new Cam(s.owner, s.camera, s, true);
                p.add("RETURN_SHAREID", s.id).add("RETURN_SHARENAME", s.camera).add("RETURN_SHAREDESCR", "")
                        .add("RETURN_SHAREPASSWORD", "").add("RETURN_VISITNUM", s.views).add("RETURN_CREATETIME", utc(s.created))
                        .add("RETURN_MODIFYTIME", utc(s.created)).add("RETURN_USERS", s.published ? "ALL_MEMBERS" : String.join(",", s.users))
                        .add("RETURN_CATID", s.category).add("RETURN_SUBCATID", -1).add("RETURN_PRICEPERFILE", 0)
                        .add("RETURN_SEARCHABLE", s.published ? "Y" : "N").add("RETURN_OBJID", c.id()).add("RETURN_OBJTYPEID", 0)
                        .add("RETURN_PERMISSIONID", s.published ? 5 : 4).add("RETURN_ACCESSTIMES", s.views)
                        .add("RETURN_SHARESTATUS", "A").add("RETURN_SHARECHGNOTIFICATION", "N").add("RETURN_OBJPATH", c.path());
            }
        return ok(p);
    }

    Response categories(Req r) {
        P p = new P();
        for (int i = 0; i < CATEGORIES.length; i++)
            p.add("RETURN_PARENTID", 0).add("RETURN_CATEGORYID", i + 1).add("RETURN_CATEGORYNAME", CATEGORIES[i]);
        return ok(p);
    }

    /** Publishes one of the viewer's cameras (shareID 0) or edits its publish; answers the share ID. */
    Response editPublish(Req r) {
        if (r.user == null)
            return badSession();
        Cam c = camera(r.user, r.get("folderPath"), null);
        if (c == null || !c.own)
            return fail(2, "The camera does not exist.");
        Share s = r.num("shareID") == 0 ? null : shareById(r.num("shareID"));
        if (s == null)
            for (Share x : shares)
                if (x.published && x.owner.equals(c.owner) && x.camera.equals(c.name))
                    s = x;
        if (s == null) {
            s = newShare(c.owner, c.name);
            s.published = true;
        } else if (!s.owner.equals(r.user.user))
            return fail(3, "Permission denied.");
        s.title = r.get("shareName");
        s.descr = r.get("shareDescr");
        s.category = (int) r.num("catID");
        s.searchable = !r.get("searchable").equalsIgnoreCase("N");
        s.comments = !r.get("Enablecomment").equals("0");
        return ok(new P().add("RETURN_SHAREID", s.id));
    }

    Response shareDetails(Req r) {
        if (r.user == null)
            return badSession();
        Share s = shareById(r.num("ShareID"));
        if (s == null || !s.owner.equals(r.user.user))
            return fail(2, "The share does not exist.");
        Cam c = new Cam(s.owner, s.camera, s, true);
        return ok(new P().add("RETURN_SHARENAME", s.title.isEmpty() ? s.camera : s.title).add("RETURN_SHAREDESCR", s.descr)
                .add("RETURN_CATID", s.category).add("RETURN_SEARCHABLE", s.searchable ? "Y" : "N")
                .add("RETURN_ENANBLECOMMENTS", s.comments ? 1 : 0).add("RETURN_FOLDERPATH", c.path() + "\\")
                .add("RETURN_FOLDERID", c.id()));
    }

    Response deleteShare(Req r) {
        if (r.user == null)
            return badSession();
        Share s = shareById(r.num("ShareID"));
        if (s == null || !s.owner.equals(r.user.user))
            return fail(2, "The share does not exist.");
        shares.remove(s);
        return ok(new P());
    }

    Share shareById(long id) {
        for (Share s : shares)
            if (s.id == id)
                return s;
        return null;
    }

    Response getComments(Req r) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments)
            if (c.shareId == r.num("shareID"))
                list.add(0, c);
        int size = (int) Math.max(1, r.num("pagesize")), page = (int) Math.max(1, r.num("page"));
        int pages = (list.size() + size - 1) / size;
        P p = new P();
        for (Comment c : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size)))
            p.add("RETURN_CMTID", c.id).add("RETURN_COMMENTS", b64(c.text)).add("RETURN_ALIAS", c.by.user)
                    .add("RETURN_ICONURL", "").add("RETURN_TOTALPAGES", pages).add("RETURN_TOTALRECORDS", list.size())
                    .add("RETURN_POSTDATE", utc(c.time)).add("RETURN_UPVOTE", c.voters.size()).add("RETURN_CUSTOMERID", c.by.id);
        return ok(p);
    }

    Response postComment(Req r) {
        if (r.user == null)
            return badSession();
        Share s = shareById(r.num("ShareID"));
        if (s == null)
            return fail(2, "The camera is not shared.");
        if (r.get("Comment").isEmpty())
            return fail(3, "The comment is empty.");
        Comment c = new Comment();
        c.id = nextId++;
        c.shareId = s.id;
        c.by = r.user;
        c.text = r.get("Comment");
        c.time = System.currentTimeMillis();
        comments.add(c);
        return ok(new P().add("RETURN_COMMENTID", c.id).add("RETURN_VIEWS", s.views).add("RETURN_UPVOTE", s.voters.size()));
    }

    Response deleteComment(Req r) {
        if (r.user == null)
            return badSession();
        for (Comment c : comments)
            if (c.id == r.num("CmtID")) {
                Share s = shareById(c.shareId);
                if (c.by != r.user && (s == null || !s.owner.equals(r.user.user)))
                    return fail(2, "Permission denied.");
                comments.remove(c);
                return ok(new P());
            }
        return fail(3, "The comment does not exist.");
    }

    /** Toggles the viewer's vote on a camera (CommentID 0) or on a comment. */
    Response upvote(Req r) {
        String who = r.user != null ? r.user.user : "device:" + r.sesID;
        Set<String> voters = null;
        if (r.num("CommentID") == 0) {
            Share s = shareById(r.num("ShareID"));
            voters = s == null ? null : s.voters;
        } else
            for (Comment c : comments)
                if (c.id == r.num("CommentID"))
                    voters = c.voters;
        if (voters == null)
            return fail(2, "Nothing to vote on.");
        int rated = voters.remove(who) ? -1 : 1;
        if (rated > 0)
            voters.add(who);
        return ok(new P().add("RETURN_TOTALRATE", voters.size()).add("RETURN_RATED", rated));
    }

    /** Publishes a camera's recordings between two times; answers the clips' public URL. */
    Response shareClip(Req r) {
        if (r.user == null)
            return badSession();
        Cam c = cameraById(r.user, r.num("cameraID"), 0);
        if (c == null)
            return fail(2, "The camera does not exist.");
        if (r.get("StartDate").isEmpty() || r.get("EndDate").isEmpty())
            return fail(3, "No clips selected.");
        synchronized (sharedClips) {
            sharedClips.add(new String[]{c.path(), r.get("StartDate"), r.get("EndDate"), r.user.user});
            return ok(new P().add("RETURN_SHAREURL", "http://" + r.host + "/web/PublishedClips.aspx?clipID=" + sharedClips.size()));
        }
    }
}
