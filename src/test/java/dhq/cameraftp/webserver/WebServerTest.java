/*
 * Checks the local HTTP server that the viewer's player reads a saved clip from. A clip is saved,
 * opened through ViewFileBaseTest.open, and the player's URL is fetched twice: once whole and once
 * from a byte offset. The @After method stops and clears the static server so it does not carry
 * over into other tests.
 */
package dhq.cameraftp.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftp.viewer.ViewFileBaseTest;
import dhq.cameraftpremoteviewer.AppBase;
import dhq.common.util.PathUtil;
import dhq.common.util.Utils;

/** The local server that the viewer's player streams a saved clip from (job E10). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class)
public class WebServerTest {

    @After
    public void stopLocalServer() {
        if (VVideoPlayer.server != null) {
            VVideoPlayer.server.stop();
            VVideoPlayer.server = null;
        }
    }

    @Test
    public void servesTheSavedClipThePlayerAsksFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File recorded = new File(context.getCacheDir(), "clip_c.mp4");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            // 24 bytes. "0123456789" fills offsets 0 to 9 and the space is at 10, so "recorded
            // clip" starts at offset 11.
            out.write("0123456789 recorded clip".getBytes("UTF-8"));
        }
        String folder = PathUtil.getCFTPMediaPath() + "Saved_CameraFTP/tester/video_Cam1/";
        Utils.saveVideoToGallery(context, recorded.getPath(), folder);
        File clip = new File(folder, "clip_c.mp4");

        // Opening the viewer starts the server; the URL the player was given is then fetched
        // directly.
        String url = ViewFileBaseTest.playing(ViewFileBaseTest.open(clip));

        HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = whole.getInputStream()) {
            // A plain GET returns status 200 and the whole file, byte for byte.
            assertEquals(200, whole.getResponseCode());
            assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
        }

        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        // The open-ended range "11-" asks for offset 11 to the end, which is the 13 bytes
        // "recorded clip". The server answers with status 206.
        part.setRequestProperty("Range", "bytes=11-");
        try (InputStream in = part.getInputStream()) {
            assertEquals(206, part.getResponseCode());
            assertEquals("recorded clip", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
