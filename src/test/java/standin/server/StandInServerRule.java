package standin.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in server in-process at 127.0.0.1:18080 (API_Host) on a temp data folder: {@code @Rule public StandInServerRule server = new StandInServerRule();}
 * {@code server.online()} (Robolectric device on Wi-Fi, else the app sends nothing), {@code server.account("alice", "pw")},
 * {@code server.recording("alice", "Front", "2024/a.jpg", utcMillis)} (makes the camera folder too); {@code server.get()} publishes/shares.
 */
public class StandInServerRule extends ExternalResource {
    private File data;
    private StandInServer server;

    @Override
    protected void before() throws IOException {
        // A fresh folder for each test, deleted in after(), so accounts and recordings never pass
        // between tests.
        data = Files.createTempDirectory("standin-data").toFile();
        server = new StandInServer(data);
        startOnTheAppsPort(server);
    }

    /** The port is fixed (the app's API_Host): waits while another test run holds it. */
    public static void startOnTheAppsPort(StandInServer server) throws IOException {
        // Retries every half second for up to three minutes, then rethrows the bind error.
        for (long until = System.currentTimeMillis() + 180_000; ; ) {
            try {
                // true makes the server threads daemons, so a server left running does not keep
                // the JVM alive.
                server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > until)
                    throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // When interrupted, it gives up at once with the bind error.
                    throw e;
                }
            }
        }
    }

    @Override
    protected void after() {
        // Stopped before the delete so that the server no longer serves from the folder.
        server.stop();
        delete(data);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        // listFiles is null for a plain file, which is then just deleted.
        if (files != null)
            for (File c : files)
                delete(c);
        f.delete();
    }

    /** Puts the Robolectric device on a Wi-Fi network with internet, which the app checks before each request. */
    public StandInServerRule online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Set on the active network, the one the app checks.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return this;
    }

    public StandInServer get() {
        return server;
    }

    public File dataFolder() {
        return data;
    }

    /** A new account (e-mail user@example.com). */
    public StandInServerRule account(String user, String password) throws IOException {
        server.createAccount(user, password, user + "@example.com");
        return this;
    }

    /** The folder of a user's camera, made if missing. */
    public File camera(String user, String camera) {
        File dir = new File(new File(data, user), camera);
        // An existing folder is fine, since only the folder itself is needed.
        dir.mkdirs();
        return dir;
    }

    /** A recording file (relative path under the camera, '/'-separated) recorded at utcMillis; images get a small real JPEG. */
    public File recording(String user, String camera, String relPath, long utcMillis) throws IOException {
        byte[] bytes;
        // The ending is matched case-insensitively, so .JPG also gets a real image. Other files
        // get 4096 zero bytes.
        if (relPath.toLowerCase().matches(".*\\.(jpg|jpeg)$")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An 8×6 all-black JPEG, so the app can decode it as a picture.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", out);
            bytes = out.toByteArray();
        } else
            bytes = new byte[4096];
        return recording(user, camera, relPath, utcMillis, bytes);
    }

    public File recording(String user, String camera, String relPath, long utcMillis, byte[] content) throws IOException {
        File f = new File(camera(user, camera), relPath);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        // The recording time is kept as the file's last-modified time.
        f.setLastModified(utcMillis);
        return f;
    }
}
