package dhq.cameraftp.webserver;

import dhq.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.SimpleWebServer;

/**
 * Local HTTP server on 127.0.0.1 that the video players stream from. It starts listening in the
 * constructor and serves the files under wwwroot by their path; a request "/?path=ABSOLUTE_PATH"
 * (the players' form) gets that one file, with byte ranges for seeking, when it lies under
 * wwwroot or is a video file (saved clips are kept outside wwwroot).
 */
public class NanoHTTPD extends SimpleWebServer {

    private final File root;

    public NanoHTTPD(int port, File wwwroot) throws IOException {
        // The server starts listening on a daemon thread before the constructor returns, so a port
        // already in use fails here with an IOException.
        super("127.0.0.1", port, wwwroot, true);
        root = wwwroot;
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Only requests carrying a "path" parameter bypass the plain file serving of the
        // superclass.
        String path = session.getParms().get("path");
        if (path == null) {
            return super.serve(session);
        }
        File file = new File(path);
        if (!file.isFile()) {
            return getNotFoundResponse();
        }
        // A video file is served from any location, while any other file must lie under wwwroot.
        if (!isUnder(root, file) && !StringUtil.IsMovie(file.getName())) {
            return getForbiddenResponse("This file is not served.");
        }
        try {
            // NanoHTTPD stores header names in lower case, so the key is "range".
            return serveFile(session.getHeaders().get("range"), file);
        } catch (IOException e) {
            return getInternalErrorResponse(e.getMessage());
        }
    }

    // A range "bytes=START-END" (END optional, or "bytes=-N" for the last N bytes) gets 206 with
    // those bytes; no range gets the whole file.
    private Response serveFile(String range, File file) throws IOException {
        String mime = getMimeTypeForFile(file.getName());
        long length = file.length();
        if (range == null || !range.startsWith("bytes=")) {
            Response whole = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), length);
            whole.addHeader("Accept-Ranges", "bytes");
            return whole;
        }
        // Only the first range of a multi-range request is honoured. For example,
        // "bytes=0-99,200-299" serves bytes 0 to 99.
        String spec = range.substring("bytes=".length()).split(",")[0].trim();
        long start, end = length - 1;
        try {
            int dash = spec.indexOf('-');
            if (dash == 0) {
                // Suffix form: with a 1000-byte file, "-200" gives 800 to 999. A suffix longer
                // than the file starts at 0.
                start = Math.max(0, length - Long.parseLong(spec.substring(1)));
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                // An end past the file is clamped. With a 1000-byte file, "100-5000" gives 100 to
                // 999.
                if (dash < spec.length() - 1) end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
            }
        } catch (RuntimeException e) {
            // An unparsable spec, such as "abc", "bytes=-" or one without a dash, is forced into
            // the 416 answer below.
            start = length;
        }
        // An empty file has length 0, so every range request on it gets 416.
        if (start >= length || start > end) {
            Response none = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            none.addHeader("Content-Range", "bytes */" + length);
            return none;
        }
        InputStream in = new FileInputStream(file);
        long skipped = 0;
        while (skipped < start) {
            // The loop stops if skip makes no progress, rather than spinning.
            long n = in.skip(start - skipped);
            if (n <= 0) break;
            skipped += n;
        }
        // Content length is inclusive. For example, 800 to 999 is 200 bytes.
        Response part = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
        part.addHeader("Accept-Ranges", "bytes");
        part.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return part;
    }

    /**
     * True only for files strictly inside the folder, never the folder itself.
     */
    private static boolean isUnder(File folder, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test.
            String base = folder.getCanonicalPath();
            // The trailing separator keeps "/www2/a" from matching the root "/www".
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
