/*
 * Runs the multi-camera streaming request against the server rule. Files recorded for an account
 * land in a queue per camera in the static map Multi_playerBase.multi_Screen_localFiles, keyed by
 * camera name. Each request is started from a given time and is kept in a list so tearDown can
 * stop it. The test checks that files arrive whole, that an empty file is skipped, that nothing is
 * queued while only heartbeats come, and that a cached video cut short is completed. The default
 * time zone is set to UTC for the run and put back afterwards.
 */
package dhq.cameraftp.viewer;

import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import dhq.cameraftpremoteviewer.AppBase;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/**
 * The camera stream as the multi-camera view reads it (Multi_StreamingRequest over
 * APIGetCameraStream_universal): version, then per file a little-endian length, the JSON header and
 * the file bytes, heartbeats while there is nothing newer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class)
public class MultiStreamingRequestTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * One hour in milliseconds, used to place the recordings before now.
     */
    private static final long HOUR = 3600L * 1000;
    /**
     * Read when the test object is built, before setUp changes the zone, so tearDown can put the
     * original back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Holds every request that was started, so tearDown stops any still running, even after a
     * failed assertion.
     */
    private final List<Multi_StreamingRequest> started = new ArrayList<>();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.online();
        // The queue map is static, so it is cleared to keep queues from earlier tests out of this
        // one.
        Multi_playerBase.multi_Screen_localFiles.clear();
    }

    @After
    public void tearDown() {
        for (Multi_StreamingRequest r : started)
            r.Stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void filesArriveWhole_anEmptyOneIsSkipped_andAPartlyCachedVideoIsResumed() throws Exception {
        server.account("alice", "pw1");
        // Rounds now down to a whole second, for example 1234567 becomes 1234000, so each
        // recording time below is a whole number of seconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        File picture = server.recording("alice", "Front", "a.jpg", now - 3 * HOUR);
        // A zero-length recording between the two others; the queue must never receive it.
        server.recording("alice", "Front", "b.jpg", now - 2 * HOUR, new byte[0]);
        byte[] video = new byte[400 * 1024];
        // Seed 7 gives the same 409600 bytes on every run.
        new Random(7).nextBytes(video);
        server.recording("alice", "Front", "c.mp4", now - HOUR, video);
        // signed in, with the streaming host the server names (as the app does after signing in)
        assertTrue(ApplicationBase.getInstance().apiUtil.Login("alice", "pw1").Result);
        assertTrue(ApplicationBase.getInstance().apiUtil.getCftpSetingsFromServer());

        ConcurrentLinkedQueue<ObjItem> queue = new ConcurrentLinkedQueue<>();
        Multi_playerBase.multi_Screen_localFiles.put("Front", queue);
        // Starts four hours back, so all three recordings are newer than the start time.
        start(now - 4 * HOUR);
        waitFor(() -> queue.size() >= 2);
        // The first two items polled are a.jpg and then c.mp4, because the empty b.jpg is never
        // queued.
        ObjItem a = queue.poll(), c = queue.poll();
        assertEquals("a.jpg", a.ObjName);
        assertEquals(now - 3 * HOUR, a.ModifyTime.getTime());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(a.ObjPath).toPath()));
        assertEquals("c.mp4", c.ObjName);
        assertEquals(video.length, c.ObjSize);
        File cached = new File(c.ObjPath);
        // The item can be queued before its file is fully written, so the test waits until the
        // cache reaches all 409600 bytes.
        waitFor(() -> cached.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));

        // Only heartbeats follow: nothing more is queued.
        Thread.sleep(1500);
        assertTrue(queue.isEmpty());
        // Stops the first request, so the second one is the only reader of the stream.
        for (Multi_StreamingRequest r : started)
            r.Stop();

        // Cut the cached video short; a new request asks for the rest only and completes it.
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            // Keeps 307200 of the 409600 bytes, leaving 102400 bytes missing.
            f.setLength(300 * 1024);
        }
        // Starts 90 minutes back. Only c.mp4, recorded an hour ago, is newer than that, so it is
        // the one item the queue gets.
        start(now - 90 * 60 * 1000);
        waitFor(() -> !queue.isEmpty());
        assertEquals("c.mp4", queue.peek().ObjName);
        waitFor(() -> cached.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
    }

    private void start(long from) {
        // Passes "Front" as the camera name, the same key the queue is stored under in the map.
        Multi_StreamingRequest r = new Multi_StreamingRequest(0, "\\Front", "Front", 0, "true", new Date(from), 0,
                new Handler(Looper.getMainLooper()), 30, "false", "multi");
        started.add(r);
        r.Start();
    }
}
