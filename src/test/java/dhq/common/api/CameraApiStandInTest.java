package dhq.common.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import dhq.cameraftpremoteviewer.R;
import dhq.common.data.CameraItem;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import standin.server.StandInServerRule;

/** Sign-in, camera list and hour timeline through the app's API layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class CameraApiStandInTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.online();
        LocalResource.getInstance().Initlize(RuntimeEnvironment.getApplication().getResources());
        LocalResource.getInstance().SetupII(new Class[]{R.string.class, R.layout.class, R.id.class, R.drawable.class});
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static long utc(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2024, Calendar.JANUARY, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void signsInListsCamerasAndReadsTheDaysTimeline() throws Exception {
        server.account("alice", "secret");
        server.recording("alice", "Front", "2024/01/02/a.jpg", utc(2, 10, 15));
        server.recording("alice", "Front", "2024/01/02/b.mp4", utc(2, 10, 40));
        server.recording("alice", "Front", "2024/01/02/c.jpg", utc(2, 17, 5));
        server.camera("alice", "Garage");
        APIUtil api = ApplicationBase.getInstance().apiUtil;

        assertFalse(api.Login("alice", "wrong").Result);
        FuncResult<Boolean> logon = api.Login("alice", "secret");
        assertTrue(logon.Description, logon.Result);

        FuncResult<List<CameraItem>> cams = api.GetCamerasIfAll(0, 0, "\\", true, 20, 1, false);
        assertTrue(cams.Description, cams.Result);
        assertEquals(1, cams.ObjValue.size());
        CameraItem front = cams.ObjValue.get(0);
        assertEquals("\\Front", front.ObjPath);

        int[] hours = api.getClipsFromServer(front.ObjPath, front.ObjID, new Date(utc(2, 0, 0)), 86400L, "60mins", 24);
        int[] expected = new int[24];
        expected[10] = 1;
        expected[17] = 1;
        assertArrayEquals(expected, hours);
    }
}
