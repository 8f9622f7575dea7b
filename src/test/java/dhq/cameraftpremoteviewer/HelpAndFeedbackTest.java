/*
 * Covers the screens reached from the main screen's "more" menu, plus the rating dialog and the
 * network mask; each test first signs in through MainTabTest.signIn. fromMoreMenu opens the popup
 * and taps an item, and next reads the intent that was started. The tutorial test sends HTTPS
 * through a proxy set in system properties, which the @After method clears so later tests connect
 * directly. The mail and upload checks read what the server rule recorded.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.signIn;
import static dhq.cameraftpremoteviewer.MainTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dhq.cameraftp.customview.ProgressWebView;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.webserver.WebInterfaceJsLocal;
import dhq.common.api.APICheckComment;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.NetworkUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.xlog.XLog;
import standin.server.StandInServerRule;

/** About, tutorial, send logs, rating and the network mask, reached from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HelpAndFeedbackTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() throws Exception {
        new MainTabTest().resetScreenState();
        server.online();
        server.account("alice", "pw1");
    }

    @After
    public void noProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void about_linksAndOpensIntroductionLogsAndTutorial() {
        MainTab main = signIn("alice", "pw1");
        AboutUs about = Robolectric.buildActivity(AboutUs.class, fromMoreMenu(main, R.id.about_us)).setup().get();

        Spanned text = (Spanned) ((TextView) about.findViewById(R.id.aboutus_copyright)).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://www.nimbus.example", links[0].getURL());
        assertEquals(22, text.getSpanStart(links[0]));
        assertEquals(View.VISIBLE, about.findViewById(R.id.aboutus_feedbackset).getVisibility());

        about.findViewById(R.id.aboutus_intro).performClick();
        assertTrue(next(about).getComponent().getClassName().endsWith(".Introduction"));
        about.findViewById(R.id.aboutus_eventlog).performClick();
        assertTrue(next(about).getComponent().getClassName().endsWith(".SendMSG"));
        about.findViewById(R.id.aboutus_tutorial).performClick();
        assertEquals(WatchTutorialByWebview.class.getName(), next(about).getComponent().getClassName());
    }

    @Test
    public void tutorial_loadsTheServersPage_andReportsTheHostProbes() throws Exception {
        // The probes of outside hosts go to the stand-in server as a proxy, which refuses them.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "18080");
        MainTab main = signIn("alice", "pw1");
        WatchTutorialByWebview tutorial = Robolectric.buildActivity(WatchTutorialByWebview.class,
                fromMoreMenu(main, R.id.watch_tutorial)).setup().get();

        ProgressWebView web = tutorial.findViewById(R.id.scurewebviewer);
        // The tutorial page is loaded from the server's /web/Tutorial.aspx.
        assertEquals("http://127.0.0.1:18080/web/Tutorial.aspx", shadowOf(web).getLastLoadedUrl());
        // Waits until all three host checks have ended in CheckedFailed, because the proxy refuses
        // them.
        waitFor(() -> tutorial.CameraFTP_check_process == NetworkUtil.CheckHostState.CheckedFailed
                && tutorial.CameraFTP_ip_check_process == NetworkUtil.CheckHostState.CheckedFailed
                && tutorial.Youtube_check_process == NetworkUtil.CheckHostState.CheckedFailed);

        // The tutorial fails to load: the error page offers a reload and a report through the bridge.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/localpages/errornotavaliable2.html", shadowOf(web).getLastLoadedUrl());
        // Reads that asset directly, to check that its links call the "Android" bridge to reload
        // the page and to send a report.
        String page = new String(tutorial.getAssets().open("localpages/errornotavaliable2.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Android.ReloadPage()") && page.contains("Android.SendEmail('Tutorial page', '')"));
        ((WebInterfaceJsLocal) shadowOf(web).getJavascriptInterface("Android")).SendEmail("Tutorial page", "");
        idle();
        Intent chooser = next(tutorial);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:"));
        // The mail body lists each host check's state with its label, in the order the three
        // checks were awaited.
        assertTrue(android.net.Uri.decode(mail.getDataString()).contains("CheckedFailed(CameraFTP), CheckedFailed(IP), CheckedFailed(Youtube)"));
    }

    @Test
    public void sendLogs_uploadsTheZippedLogsAndMailsTheMessage() throws Exception {
        // The app's file log, as the Application sets it up, is what is sent.
        XLog.logINFOToFile("APIUtil", "camera list loaded");
        File log = new File(PathUtil.GetAppPrivatePath(), "logfile/log");
        // The file log is written after the call returns, so the test waits until the file has
        // content before signing in.
        waitFor(() -> log.length() > 0);
        MainTab main = signIn("alice", "pw1");
        SendMSG send = Robolectric.buildActivity(SendMSG.class, fromMoreMenu(main, R.id.send_logs)).setup().get();
        send.findViewById(R.id.support_sendlog).performClick();
        EditText editor = send.findViewById(R.id.contentMSG);
        assertEquals(View.VISIBLE, editor.getVisibility());

        // Under 40 characters nothing is sent.
        editor.setText("It stops.");
        send.findViewById(R.id.sendMsg).performClick();
        // The short text produces no mail on the server.
        assertTrue(server.get().mails.isEmpty());

        // 55 characters, above the 40-character minimum.
        String message = "The live view stops after a minute on my garage camera.";
        editor.setText(message);
        send.findViewById(R.id.sendMsg).performClick();
        // Waits for both the mail and the cleared editor; the editor empties once sending
        // completes.
        waitFor(() -> server.get().mails.size() == 1 && editor.getText().length() == 0);

        String[] mail = server.get().mails.get(0);
        // Each mail row holds the account name at index 3 and the body at index 2.
        assertEquals("alice", mail[3]);
        assertTrue(mail[2].contains(message));
        assertTrue(mail[2].contains("5.1"));
        assertEquals(1, server.get().dropbox.size());
        Map.Entry<String, byte[]> upload = server.get().dropbox.entrySet().iterator().next();
        // The upload key is "<folder>/log.zip". The folder is the part before the first '/', and
        // it starts with "alice_" and ends with "_cv". The body refers to it with backslashes.
        String folder = upload.getKey().substring(0, upload.getKey().indexOf('/'));
        assertTrue(folder.startsWith("alice_") && folder.endsWith("_cv"));
        assertEquals(folder + "/log.zip", upload.getKey());
        assertTrue(mail[2].contains("\\" + folder + "\\log.zip"));
        boolean found = false;
        // Looks for the entry "logfile/log" in the zip and checks that it contains the line logged
        // above, in the form " I/APIUtil: camera list loaded".
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.getValue()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("logfile/log"))
                    found = new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains(" I/APIUtil: camera list loaded\n");
        }
        assertTrue(found);
    }

    @Test
    public void rating_postsToTheServer_andThanksTheUser() {
        MainTab main = signIn("alice", "pw1");
        // The comment check is false before rating and true after it, which shows that the rating
        // reached the server.
        assertFalse(new APICheckComment("1.0").StartRequest().ObjValue);
        main.showMoreMenu(main.findViewById(R.id.toolbar_cus));
        main.popW.getContentView().findViewById(R.id.rating).performClick();
        idle();
        RatingDialogFragment rating = (RatingDialogFragment) main.getFragmentManager().findFragmentByTag("RatingDialogFragment");
        Dialog sheet = rating.getDialog();

        ((RatingBar) sheet.findViewById(R.id.rateBar)).setRating(4);
        ((EditText) sheet.findViewById(R.id.contentMSG)).setText("Clear pictures");
        sheet.findViewById(R.id.sendMsg).performClick();
        // The camera list's loading dialog may come and go meanwhile.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you for your feedback!", shadowOf(thanks).getTitle().toString());
        assertTrue(new APICheckComment("1.0").StartRequest().ObjValue);
        String saved = main.getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE)
                .getString(CommonParams.RatingHasShowedStr, "");
        // The saved preference starts with the rating as "4.0", then the marker "-_###_-", and
        // also holds the comment text.
        assertTrue(saved, saved.startsWith("4.0-_###_-") && saved.contains("Clear pictures"));
    }

    @Test
    public void networkMask_toastsTheNetworkStateAsItChanges() {
        MainTab main = signIn("alice", "pw1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both Wi-Fi and mobile disconnected, the mask shows the no-network toast as soon as
        // it is created.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkMask mask = Robolectric.buildActivity(NetworkMask.class).setup().get();
        assertEquals(mask.getString(R.string.No_network), ShadowToast.getTextOfLatestToast());

        // Wi-Fi is connected and mobile is removed, and a connectivity broadcast is sent. Idling
        // the looper lets the receiver show the Wi-Fi toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        mask.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(mask.getString(R.string.wifi_network), ShadowToast.getTextOfLatestToast());

        // The back button starts MainTab.
        mask.findViewById(R.id.backbtn).performClick();
        assertTrue(next(mask).getComponent().getClassName().endsWith(".MainTab"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps an item of the main screen's "more" menu and returns the screen it starts. */
    private static Intent fromMoreMenu(MainTab main, int item) {
        // The popup is created by showMoreMenu, so it must be opened before popW's content view
        // has the item.
        main.showMoreMenu(main.findViewById(R.id.toolbar_cus));
        main.popW.getContentView().findViewById(item).performClick();
        return next(main);
    }

    private static Intent next(android.app.Activity from) {
        // Fails the test at once if nothing was started, rather than failing later on a null
        // intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }
}
