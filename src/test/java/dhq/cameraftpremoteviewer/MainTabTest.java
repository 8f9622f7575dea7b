/*
 * Drives the app's main screen through Robolectric against the server rule. Each test seeds
 * accounts, recordings, shares or published cameras on the server, signs in through the Login
 * screen, then taps tabs, menus and dialogs, polling until the screen's adapters or views reach
 * the expected state. resetScreenState runs before each test: it clears static database handles
 * and CommonParams fields, and it reports a Wi-Fi network with internet. The static helpers
 * (signIn, open and closeOpened, waitFor, waitForStarted, idle) are also imported by
 * MultiCameraViewTest. waitFor pumps the main looper on every poll, so results posted from
 * background calls reach the views before they are checked.
 */
package dhq.cameraftpremoteviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dhq.adapter.CamerasAdapter;
import dhq.cameraftp.customview.CustomSpinnerSelection;
import dhq.cameraftp.customview.DataResetDialogFragment;
import dhq.cameraftp.data.CommonParams;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.PCategoryListDBCache;
import dhq.common.data.PSDItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import standin.server.StandInServerRule;

/** The main screen, from signing in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainTabTest {

    // Every test seeds this server before signing in; its accounts, recordings, shares and
    // published cameras are what the screens load.
    @Rule
    public StandInServerRule server = new StandInServerRule();

    // One day in milliseconds, used to date the seeded recordings a day before the test's start
    // time.
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void resetScreenState() throws Exception {
        // The caches and settings keep their database in statics, which would carry one test's
        // cameras and options into the next (every stand-in server numbers its accounts alike).
        for (Class<?> c : new Class<?>[]{ObjItemDBCache.class, SystemSettings.class, PSDItemDBCache.class, PCategoryListDBCache.class}) {
            // Every declared field is scanned, so the reset does not depend on field names. Only
            // static fields whose type is SQLiteDatabase, SQLiteOpenHelper or a subclass of either
            // are cleared.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (SQLiteDatabase.class.isAssignableFrom(f.getType())
                        || SQLiteOpenHelper.class.isAssignableFrom(f.getType()))) {
                    // setAccessible lets private fields be written, and because the fields are
                    // static, set takes null as its target object.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The screen keeps its mode in statics, which live as long as the test JVM.
        CommonParams.pathMode = "\\";
        CommonParams.mTabsNowPosition = 0;
        CommonParams.setTab_bottom_pos = 0;
        CommonParams.inSearchProcess = false;
        CommonParams.fromloginviecameras = false;
        CommonParams.refresh = false;
        CommonParams.pageNum = 0;
        // 1000 is the page size every test starts from;
        // publicCameras_nextPageOnPullUp_andCategoryFilter lowers it to 2 so that a second page
        // has to load.
        CommonParams.pageSize = 1000;
        // A Wi-Fi network with internet, which the app checks before it calls the server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi transport and the internet capability are added separately, so the network the
        // app inspects has both.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Every network the shadow ConnectivityManager reports gets the same capabilities, so any
        // network the app reads looks the same.
        for (Network n : cm.getAllNetworks())
            shadowOf(cm).setNetworkCapabilities(n, caps);
    }

    @Test
    public void listsMyAndSharedCameras_andPullToRefreshAddsANewOne() throws Exception {
        server.account("alice", "pw1").account("bob", "pw2");
        long now = System.currentTimeMillis();
        server.recording("alice", "Front", "a.jpg", now - DAY);
        server.recording("alice", "Back", "b.jpg", now - DAY);
        server.recording("bob", "Garage", "g.jpg", now - DAY);
        // Bob's Garage becomes visible to alice, so it should appear on her shared tab and not in
        // her own list of two.
        server.get().share("bob", "Garage", "alice");

        MainTab main = signIn("alice", "pw1");
        // The list fills from a request that is not on the main thread, so the test polls the
        // adapter rather than asserting at once.
        waitFor(() -> titles(main.adapter).size() == 2);
        // Back comes before Front in the list's default order.
        assertEquals(List.of("Back", "Front"), titles(main.adapter));

        // The tab children are used in this class as 0 for own cameras, 1 for shared and 2 for
        // public.
        main.mTabs.getChildAt(1).performClick();
        waitFor(() -> titles(main.adapter_shared).size() == 1);
        // Switching to the shared tab changes pathMode to two backslashes; shared camera paths
        // start that way, followed by the owner's name.
        assertEquals("\\\\", CommonParams.pathMode);
        assertEquals(List.of("Garage"), titles(main.adapter_shared));

        main.mTabs.getChildAt(0).performClick();
        waitFor(() -> titles(main.adapter).size() == 2);
        // The recording is added only after the list has loaded, so it can appear only through the
        // refresh that follows.
        server.recording("alice", "Yard", "y.jpg", now - DAY);
        // setRefreshing starts the pull-to-refresh reload without a touch gesture.
        main.listCamera.setRefreshing();
        waitFor(() -> titles(main.adapter).size() == 3);
        assertEquals(List.of("Back", "Front", "Yard"), titles(main.adapter));
    }

    @Test
    public void publicCameras_nextPageOnPullUp_andCategoryFilter() throws Exception {
        server.account("alice", "pw1").account("carol", "pw3");
        long now = System.currentTimeMillis();
        String[] cams = {"Beach", "Harbour", "Park"};
        int[] categories = {3, 1, 1}; // Nature, Home, Home
        // Beach is the only camera in category 3, so the category filter later should leave Beach
        // alone.
        for (int i = 0; i < cams.length; i++) {
            server.recording("carol", cams[i], "p.jpg", now - DAY);
            server.get().publish("carol", cams[i], categories[i]);
        }
        // With two cameras per page, the three public cameras need two pages: 2 after the first
        // load and 3 after the pull up.
        CommonParams.pageSize = 2;

        MainTab main = signIn("alice", "pw1");
        main.mTabs.getChildAt(2).performClick();
        // cameraList_publish_all collects every loaded page, and adapter_publish feeds the grid;
        // after page one both hold 2.
        waitFor(() -> main.cameraList_publish_all.size() == 2);
        assertEquals(2, main.adapter_publish.getCount());

        // A synthetic drag goes through the grid's own touch handling, so the pull-up handler asks
        // for page two.
        pullUp(main.listCamera_published);
        waitFor(() -> main.cameraList_publish_all.size() == 3);
        List<String> names = titles(main.adapter_publish);
        // The order of the merged list is not checked, so the names are sorted before they are
        // compared.
        names.sort(null);
        assertEquals(List.of("Beach", "Harbour", "Park"), names);

        // Only the cameras of the category picked in the options dialog.
        Dialog d = openOptions(main);
        CustomSpinnerSelection categoryList = d.findViewById(R.id.cateList);
        // The spinner's adapter is filled after the dialog opens, so the test waits for more than
        // one entry before it selects one.
        waitFor(() -> categoryList.getAdapter() != null && categoryList.getAdapter().getCount() > 1);
        // The position is looked up by its label, so the test does not depend on the order of the
        // categories.
        categoryList.setSelection(((ArrayAdapter<String>) categoryList.getAdapter()).getPosition("Nature"));
        ((Button) d.findViewById(R.id.headok)).performClick();
        waitFor(() -> titles(main.adapter_publish).equals(List.of("Beach")));
        // cateTag on the main screen shows the name of the chosen category.
        assertEquals("Nature", main.cateTag.getText().toString());
    }

    @Test
    public void optionsDialog_searchesSortsHidesEmptyAndSetsOneColumn() throws Exception {
        server.account("alice", "pw1");
        long now = System.currentTimeMillis();
        server.recording("alice", "Front", "a.jpg", now - DAY);
        server.recording("alice", "Back", "b.jpg", now - DAY);
        server.recording("alice", "Frontdoor", "c.jpg", now - DAY);
        server.recording("alice", "Yard (2)", "d.jpg", now - DAY);
        // A camera with no recording. It counts among the 5 until the options hide cameras without
        // recordings.
        server.camera("alice", "Empty");

        MainTab main = signIn("alice", "pw1");
        waitFor(() -> titles(main.adapter).size() == 5);

        // Name, descending; hide cameras without recordings; one column.
        Dialog d = openOptions(main);
        ((RadioGroup) d.findViewById(R.id.sortby)).check(R.id.byname);
        ((RadioGroup) d.findViewById(R.id.sortDirection)).check(R.id.sortdown);
        ((RadioGroup) d.findViewById(R.id.showallorpart)).check(R.id.showpart);
        ((RadioGroup) d.findViewById(R.id.viewColumn)).check(R.id.oneColumn);
        ((Button) d.findViewById(R.id.headok)).performClick();
        // Hiding cameras without recordings drops Empty, which leaves 4.
        waitFor(() -> titles(main.adapter).size() == 4);
        // In descending name order, Frontdoor comes before Front, because Front is a prefix of
        // Frontdoor and sorts first when ascending.
        assertEquals(List.of("Yard (2)", "Frontdoor", "Front", "Back"), titles(main.adapter));
        // The oneColumn choice sets the grid's column count to 1.
        assertEquals(1, main.listCamera.getRefreshableView().getNumColumns());

        // A search key narrows the list to the names that hold it.
        d = openOptions(main);
        // The dialog's search toggle shows the search bar, whose first child is the EditText that
        // takes the key.
        d.findViewById(R.id.toolbarSearch).performClick();
        ((EditText) ((ViewGroup) d.findViewById(R.id.searchBarlayout)).getChildAt(0)).setText("front");
        ((Button) d.findViewById(R.id.headok)).performClick();
        // A single pass of the main looper is expected to be enough for the filtered list, so idle
        // is used rather than waitFor.
        idle();
        // The lowercase key "front" matches "Front" and "Frontdoor", so the match ignores case;
        // the descending order is kept.
        assertEquals(List.of("Frontdoor", "Front"), titles(main.adapter));
        // The main screen's search bar stays visible while a key is active.
        assertEquals(View.VISIBLE, main.mSearchBarLayout.getVisibility());

        // Closing the search shows all cameras again.
        main.toolbarSearch.performClick();
        // After the search closes, all four cameras return, still without Empty and still in the
        // chosen order.
        idle();
        assertEquals(List.of("Yard (2)", "Frontdoor", "Front", "Back"), titles(main.adapter));

        // A key with a bracket is plain text: the row that holds it is shown with its name.
        d = openOptions(main);
        d.findViewById(R.id.toolbarSearch).performClick();
        ((EditText) ((ViewGroup) d.findViewById(R.id.searchBarlayout)).getChildAt(0)).setText("(2");
        ((Button) d.findViewById(R.id.headok)).performClick();
        // As a regular expression, "(2" would be an unclosed group; the single matching row shows
        // the key is compared as text.
        idle();
        assertEquals(List.of("Yard (2)"), titles(main.adapter));
        // The row is built straight from the adapter so the test can read its title view as drawn.
        View row = main.adapter.getView(0, null, main.listCamera.getRefreshableView());
        assertEquals("Yard (2)", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void accountTab_showsCustomerInfo_andSignOutGoesToLogin() throws Exception {
        server.account("alice", "pw1");
        MainTab main = signIn("alice", "pw1");

        // Tab 4 is the account page; it is selected on mTabHost directly rather than by a tap.
        main.mTabHost.setCurrentTab(4);
        TextView licences = main.findViewById(R.id.txtViewMaximumCameraLicenses1);
        // The licence count is filled when the customer info arrives, so non-empty text shows the
        // page has loaded before the other fields are read.
        waitFor(() -> licences.getText().length() > 0);
        assertEquals("alice", ((TextView) main.findViewById(R.id.txtViewUserName1)).getText().toString());
        assertEquals("alice@example.com", ((TextView) main.findViewById(R.id.emailAddress)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.txtViewAccountType1)).getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.txtViewCashBalance1)).getText().length() > 0);
        // no first or last name: the e-mail's user part; an account that does not expire shows no issue
        assertEquals("alice", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.account_someissues).getVisibility());

        main.findViewById(R.id.btnLogout).performClick();
        // Signing out starts the Login screen and finishes the main screen.
        Intent next = waitForStarted(main, "Login");
        assertNotNull(next);
        assertTrue(main.isFinishing());
        // The signed-in customer held by the application instance is cleared.
        assertNull(ApplicationBase.getInstance().Customer);
    }

    @Test
    public void emptyAccount_showsGuides_andHowToAddTabOpensItsPages() throws Exception {
        // An account with no cameras at all.
        server.account("dave", "pw4");
        MainTab main = signIn("dave", "pw4");
        View empty = main.findViewById(R.id.player_empty);
        // The empty-state view appears once the list load returns no cameras.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, main.adapter.getCount());

        main.findViewById(R.id.use_webcam).performClick();
        Intent guide = waitForStarted(main, "NoDataGuide");
        // actionType is a static field on NoDataGuide, so it is read from the class after the
        // guide's start.
        assertEquals("useWebcam", NoDataGuide.actionType);
        // The guide is built from the captured intent to check which local page its web view
        // loads.
        NoDataGuide guidePage = Robolectric.buildActivity(NoDataGuide.class, guide).setup().get();
        assertEquals("file:///android_asset/localpages/usewebcam.html",
                shadowOf((WebView) guidePage.findViewById(R.id.scurewebviewer)).getLastLoadedUrl());

        // Tab 3 is the page titled with R.string.aboutcamera.
        main.mTabHost.setCurrentTab(3);
        assertEquals(main.getString(R.string.aboutcamera), ((TextView) main.findViewById(R.id.tabtitle)).getText().toString());
        View page = main.findViewById(R.id.scrollViewCamera);
        ArrayList<View> found = new ArrayList<>();
        // The link is found by its visible text; found.get(0) throws if no view holds that text.
        page.findViewsWithText(found, "Supported IP cameras", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The link opens through an ACTION_VIEW intent whose data string holds "SupportedDevices".
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("SupportedDevices"));
    }

    @Test
    public void clickingACamera_opensThePlayerWithItsExtras() throws Exception {
        server.account("alice", "pw1").account("bob", "pw2");
        long now = System.currentTimeMillis();
        server.recording("alice", "Front", "a.jpg", now - DAY);
        server.recording("bob", "Garage", "g.jpg", now - DAY);
        server.get().share("bob", "Garage", "alice");
        MainTab main = signIn("alice", "pw1");
        // Alice's own list holds only Front; Garage appears on the shared tab.
        waitFor(() -> titles(main.adapter).size() == 1);

        GridView grid = main.listCamera.getRefreshableView();
        grid.performItemClick(null, 0, 0);
        Intent player = waitForStarted(main, "VCameraPlayer");
        // An own camera's path is the single-backslash pathMode followed by the camera name.
        assertEquals("\\Front", player.getStringExtra("camerapath"));
        assertEquals("false", player.getStringExtra("publish"));
        // playerContentType is 0 for an own camera and 1 for a shared one; the default of -1 would
        // show the extra is missing.
        assertEquals(0, player.getIntExtra("playerContentType", -1));
        // Non-zero camSize and cameraid show that values from the server's listing were put into
        // the intent.
        assertTrue(player.getLongExtra("camSize", 0) > 0);
        assertTrue(player.getLongExtra("cameraid", 0) != 0);

        main.mTabs.getChildAt(1).performClick();
        waitFor(() -> titles(main.adapter_shared).size() == 1);
        main.listCamera_shared.getRefreshableView().performItemClick(null, 0, 0);
        player = waitForStarted(main, "VCameraPlayer");
        assertEquals(1, player.getIntExtra("playerContentType", -1));
        // A shared camera's path starts with two backslashes, then the owner's name, then a
        // backslash.
        assertTrue(player.getStringExtra("camerapath").startsWith("\\\\bob\\"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in on the Login screen and opens the main screen it starts. */
    static MainTab signIn(String user, String password) {
        // setup() creates, starts and resumes the Login screen, so its views exist before they are
        // filled in.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The MainTab that Login starts is built from the intent Login recorded, so it receives
        // whatever extras Login passed.
        Intent intent = waitForStarted(login, "MainTab");
        return Robolectric.buildActivity(MainTab.class, intent).setup().get();
    }

    // Holds the controllers of screens started through open() so that closeOpened can end them.
    // The list is static and is shared by every test class that uses it.
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as the system does; closeOpened() ends it, so that its threads end with the test. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    // Pauses, stops and destroys each opened screen in that order, then empties the list so the
    // next test starts with none.
    static void closeOpened() {
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    // Polls until a DialogFragment with the tag exists and its dialog is showing. The one-element
    // array lets the lambda hand the fragment out.
    static Dialog waitForDialog(Activity screen, String tag) {
        DialogFragment[] f = new DialogFragment[1];
        waitFor(() -> {
            f[0] = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
            return f[0] != null && f[0].getDialog() != null && f[0].getDialog().isShowing();
        });
        return f[0].getDialog();
    }

    // Drains the started-activity queue on every poll. Intents that do not match are consumed and
    // dropped, so an earlier start of another screen does not block the match. ".MainTab" matches
    // a class named dhq.cameraftpremoteviewer.MainTab but not a class named XMainTab.
    static Intent waitForStarted(Activity from, String shortName) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + shortName)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    // Opens the more-menu popup, taps Options and returns the dialog of the
    // DataResetDialogFragment stored under its tag; assertNotNull fails the test if no dialog
    // opened.
    private Dialog openOptions(MainTab main) {
        main.showMoreMenu(main.findViewById(R.id.toolbar_cus));
        main.popW.getContentView().findViewById(R.id.options_ll).performClick();
        idle();
        DataResetDialogFragment f = (DataResetDialogFragment) main.getFragmentManager().findFragmentByTag("GudieToLogonDialogFragment");
        assertNotNull(f);
        return f.getDialog();
    }

    /** Drags a finger up from near the bottom of a pull-to-refresh grid, as a pull up does. */
    private static void pullUp(View v) {
        // For a view 1000 pixels high, the drag runs from y 900 to y 100.
        float from = v.getHeight() * 0.9f, to = v.getHeight() * 0.1f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        // The four moves step evenly, 10 ms apart: from 900 to 100 they land at 700, 500, 300 and
        // 100, and the up comes at 60 ms.
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, to, 0));
    }

    // Each adapter item is a map, and its "title" entry is read. Null items are skipped, so the
    // result can be shorter than getCount().
    private static List<String> titles(CamerasAdapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Map<?, ?> item = (Map<?, ?>) a.getItem(i);
            if (item != null)
                out.add((String) item.get("title"));
        }
        return out;
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted view updates are applied before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) {
        // The deadline is 60 seconds. Each round idles the looper, checks the condition and sleeps
        // 20 ms, then fails with "timed out" once the deadline has passed; an interrupt becomes an
        // AssertionError.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
