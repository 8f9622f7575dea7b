/*
 * Drives the player screen end to end under Robolectric against a local test server held by the
 * rule field. Each test seeds accounts, recordings or a published share on that server, signs
 * alice in through MainTabTest helpers and opens VCameraPlayer from one of the main screen's
 * lists. It then taps views and waits until the UI, and where needed the server, show the expected
 * result. Player state is reset before each test through VCameraPlayerTest, and the SignalR
 * session is stopped after it. The private helpers at the end build timestamps, seed recordings,
 * open a published camera, find the comment view and its dialog input, and read comments back
 * through the app's own API client.
 */
package dhq.cameraftpremoteviewer;

import static dhq.cameraftpremoteviewer.MainTabTest.idle;
import static dhq.cameraftpremoteviewer.MainTabTest.open;
import static dhq.cameraftpremoteviewer.VCameraPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import dhq.cameraftp.adapter.ImageButtonAdapter3;
import dhq.cameraftp.customview.CommentView;
import dhq.cameraftp.customview.PublishOkDialog;
import dhq.cameraftp.data.MsgTypeName;
import dhq.common.data.CommentItem;
import dhq.common.data.FuncResult;
import dhq.common.util.ApplicationBase;
import dhq.common.util.StringUtil;
import standin.server.StandInServerRule;

/** In the player: comments and likes, the sign-in prompt, sharing and published clips, the live time limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBase.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PlayerCommentsAndClipsTest {

    // The rule gives each test a fresh server; setUp adds the accounts, and the helpers reach its
    // state through server.get().
    @Rule
    public StandInServerRule server = new StandInServerRule();

    // One minute in milliseconds, so t, t + MIN and t + 2 * MIN are three recordings one minute
    // apart.
    private static final long MIN = 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Resets the player's shared state through VCameraPlayerTest before any account is
        // created.
        VCameraPlayerTest.resetPlayerState();
        // alice is the viewer that every test signs in as; carol only owns the published camera
        // that alice watches.
        server.account("alice", "pw1").account("carol", "pw3");
    }

    @After
    public void closePlayer() {
        // Uses a throwaway VCameraPlayerTest instance to stop the SignalR session, so its
        // connection does not carry over into the next test.
        new VCameraPlayerTest().stopSignalR();
    }

    @Test
    public void commentsAndLikesOfAPublishedCamera() throws Exception {
        // The camera's only recording is at ten past the hour, two hours back (see hoursBack).
        long shareId = publishedCamera("Beach", hoursBack(2));
        // Passing null changes nothing before the player opens, so alice stays the signed-in
        // customer.
        VCameraPlayer player = openPublished(null);
        CommentView comments = commentView(player);
        TextView likes = comments.findViewById(R.id.totalLikes);
        TextView total = comments.findViewById(R.id.totalNum);
        // Waiting for the "0 likes" text first ensures the comment panel has loaded from the
        // server before anything is written.
        waitFor(() -> likes.getText().toString().equals("0 likes"));

        writeComment(comments, "Nice view");
        waitFor(() -> total.getText().toString().equals("1 comments"));
        // Checks the server itself, not only the label, through the same list call the app uses.
        assertEquals(List.of("Nice view"), serverComments(shareId));

        // Tapping the like area raises the count from 0 to 1.
        comments.findViewById(R.id.likedOuter).performClick();
        waitFor(() -> likes.getText().toString().equals("1 likes"));

        // The own comment carries a "(delete)" link.
        GridView list = ((PullToRefreshGridView) comments.findViewById(R.id.commentList_tag)).getRefreshableView();
        // Row 0 is the only comment, alice's own; getView builds it straight from the adapter,
        // without a layout pass.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.msgcontent);
        Spanned text = (Spanned) row.getText();
        // Clicks the first clickable span in the row's text, the delete link. The count must then
        // fall back to 0 and the server's list must be empty.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row);
        waitFor(() -> total.getText().toString().equals("0 comments"));
        assertTrue(serverComments(shareId).isEmpty());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        long shareId = publishedCamera("Beach", hoursBack(2));
        VCameraPlayer player = openPublished(null);
        CommentView comments = commentView(player);
        // The empty text goes through the same dialog as a real comment. The refusal shows as a
        // toast, and the server must receive nothing.
        writeComment(comments, "");
        waitFor(() -> "The comment is empty.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverComments(shareId).isEmpty());
    }

    @Test
    public void aViewerNotSignedInIsAskedToSignInBeforeCommenting() throws Exception {
        publishedCamera("Beach", hoursBack(2));
        // Clearing CustomerID just before the player is created makes the player treat the viewer
        // as not signed in, even though the sign-in already happened.
        VCameraPlayer player = openPublished(() -> ApplicationBase.getInstance().Customer.CustomerID = 0);
        commentView(player).findViewById(R.id.tv_comment_button).performClick();
        idle();
        // The prompt is a framework DialogFragment, so it is looked up in getFragmentManager, not
        // in the support manager that holds the time-limit dialog.
        android.app.DialogFragment prompt = (android.app.DialogFragment) player.getFragmentManager()
                .findFragmentByTag("GudieToLogonDialogFragment");
        assertNotNull(prompt);
        TextView links = prompt.getDialog().findViewById(R.id.toSignOrLogon);
        Spanned text = (Spanned) links.getText();
        // Takes the span that covers the first character of the word Logon, not simply the first
        // span in the text.
        ClickableSpan login = text.getSpans(text.toString().indexOf("Logon"), text.toString().indexOf("Logon") + 1, ClickableSpan.class)[0];
        login.onClick(links);
        // The tap must start Login, and the from extra tells Login that it was opened from the
        // content view.
        Intent next = MainTabTest.waitForStarted(player, "Login");
        assertEquals("contentView", next.getStringExtra("from"));
    }

    @Test
    public void sharesTheSelectedClipsOfTheHourPlayed() throws Exception {
        // t is ten past the hour two hours back; the recordings at t, t + 1 min and t + 2 min all
        // fall in that one hour.
        long t = hoursBack(2);
        recordings("alice", "Front", t, t + MIN, t + 2 * MIN);
        MainTab main = MainTabTest.signIn("alice", "pw1");
        waitFor(() -> main.adapter.getCount() == 1);
        // Taps the first and only camera in alice's list, which starts VCameraPlayer.
        main.listCamera.getRefreshableView().performItemClick(null, 0, 0);
        VCameraPlayer player = open(VCameraPlayer.class, MainTabTest.waitForStarted(main, "VCameraPlayer"));
        TextView time = player.findViewById(R.id.txtTime);
        // The time label must show t once the player has opened the first clip, and clipCaches
        // must be filled before the share panel can list the clips.
        waitFor(() -> time.getText().toString().equals(timeText(t)) && !player.clipCaches.isEmpty());

        player.findViewById(R.id.shareToButton).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        GridView clips = panel.findViewById(R.id.shareclips);
        // One grid cell for each of the three recordings in the hour being played.
        assertEquals(3, clips.getAdapter().getCount());
        // A tap inside the selection starts a new one at that clip.
        clips.getAdapter().getView(1, null, clips).findViewById(R.id.item_image).performClick();
        // Sends the share; success shows as a PublishOkDialog holding the published clip's URL.
        panel.findViewById(R.id.shareclip_button).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublishOkDialog);
        TextView url = ShadowDialog.getLatestDialog().findViewById(R.id.publishurl);
        // Only the prefix is checked, because the clip ID at the end comes from the server.
        assertTrue(url.getText().toString(), url.getText().toString().startsWith("http://127.0.0.1:18080/web/PublishedClips.aspx?clipID="));
    }

    @Test
    public void anHourWithoutClipsSharesAnEmptyPanel() throws Exception {
        // A camera with no recordings: the hour sought on the seek bar has no minute set to 1.
        server.camera("alice", "Empty");
        MainTab main = MainTabTest.signIn("alice", "pw1");
        waitFor(() -> main.adapter.getCount() == 1 && main.adapter.getItem(0) != null);
        main.listCamera.getRefreshableView().performItemClick(null, 0, 0);
        VCameraPlayer player = open(VCameraPlayer.class, MainTabTest.waitForStarted(main, "VCameraPlayer"));
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Calls the seek bar's stop-tracking handler directly, as if the user had released the
        // thumb, so the player looks up clips for the hour at the bar's position.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // clipCaches fills even though the hour has no recordings, which marks that the lookup has
        // finished.
        waitFor(() -> !player.clipCaches.isEmpty());

        player.findViewById(R.id.shareToButton).performClick();
        GridView clips = ShadowDialog.getLatestDialog().findViewById(R.id.shareclips);
        // The share panel still opens, with zero clips in its grid.
        assertEquals(0, clips.getAdapter().getCount());
    }

    @Test
    public void savedClipsPlayFromTheTappedClip() throws Exception {
        // Clips play from the time they are opened: two clips in the next minutes of this hour.
        while (Calendar.getInstance().get(Calendar.MINUTE) >= 57)
            Thread.sleep(1000);
        // The wait loop leaves the minute at 56 or less, so t, t + MIN and the share end t + 2 *
        // MIN stay in the current hour. For example, at 10:56:30 t is 10:57:00, the second clip is
        // at 10:58:00 and the end is 10:59:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long t = c.getTimeInMillis();
        recordings("alice", "Front", t, t + MIN);
        MainTab main = MainTabTest.signIn("alice", "pw1");
        waitFor(() -> main.adapter.getCount() == 1);
        // Shared as the player's share button does; the shared tab's "Saved clips" list holds them.
        assertTrue(ApplicationBase.getInstance().apiUtil.CameraGetCameraShareClips(String.valueOf(main.cameraList.get(0).ObjID),
                StringUtil.DateToStr(StringUtil.LocalDateToUTC(new Date(t))), StringUtil.DateToStr(StringUtil.LocalDateToUTC(new Date(t + 2 * MIN))), "").Result);
        // Child 1 of the tab bar, then child 1 of the segment control, selects the saved clips
        // list.
        main.mTabs.getChildAt(1).performClick();
        main.mSegmentControl.getChildAt(1).performClick();
        // The range shared above becomes one saved-clips entry.
        waitFor(() -> main.adapter_saved_clips.getCount() == 1);
        main.listCamera_saved_clips.getRefreshableView().performItemClick(null, 0, 0);
        Intent intent = MainTabTest.waitForStarted(main, "VCameraPlayer");
        // A saved clip opens the player in clip mode, which is flagged by the string extra "true".
        assertEquals("true", intent.getStringExtra("publish_clips"));
        VCameraPlayer player = open(VCameraPlayer.class, intent);
        GridView grid = player.pickerView.getHoursGridview();
        // In clip mode the hours grid switches to ImageButtonAdapter3, with one cell for each
        // recording in the shared range.
        waitFor(() -> grid.getAdapter() instanceof ImageButtonAdapter3 && grid.getAdapter().getCount() == 2);
        View second = grid.getAdapter().getView(1, null, grid);
        // The second cell is labelled with the second recording's time, t + MIN, formatted as
        // H:mm.
        assertEquals(new SimpleDateFormat("H:mm", Locale.US).format(new Date(t + MIN)),
                ((TextView) second.findViewById(R.id.item_day)).getText().toString());
        second.findViewById(R.id.item_image).performClick();
        TextView time = player.findViewById(R.id.txtTime);
        // Tapping that cell moves the time label to t + MIN rather than t.
        waitFor(() -> time.getText().toString().equals(timeText(t + MIN)));
    }

    @Test
    public void theLiveTimeLimitDialogContinuesPlaying() throws Exception {
        publishedCamera("Beach", hoursBack(2));
        VCameraPlayer player = openPublished(null);
        // Starts playback, so the limit has something to pause.
        player.findViewById(R.id.playbtn).performClick();
        // The live page reports the limit twice; one dialog shows the minutes it sent.
        player.mHandler.sendMessage(player.mHandler.obtainMessage(MsgTypeName.reachedPlayTimeLimited, "30"));
        player.mHandler.sendMessage(player.mHandler.obtainMessage(MsgTypeName.reachedPlayTimeLimited, "30"));
        // Runs both queued handler messages before the dialog is looked up by its tag.
        idle();
        DialogFragment dialog = (DialogFragment) player.getSupportFragmentManager()
                .findFragmentByTag("RtcReachedTimeLimitedDialogFragment");
        assertNotNull(dialog);
        // The minutes in the title come from the message's object, "30".
        assertEquals("Free users can watch live view for 30 minutes at a time.",
                ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        // Reaching the limit stops playback.
        assertFalse(player.player.isPlayOn());
        // Continue must restart playback, close the dialog and remove the fragment from the
        // manager.
        dialog.getDialog().findViewById(R.id.btnContinue).performClick();
        idle();
        assertTrue(player.player.isPlayOn());
        assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertNull(player.getSupportFragmentManager().findFragmentByTag("RtcReachedTimeLimitedDialogFragment"));
    }

    // ------------------------------------------------------------------ helpers

    private static long hoursBack(int hours) {
        // Moves back whole hours and then pins the time at ten past. For example, at 15:42:17.300
        // hoursBack(2) returns 13:10:00.000.
        Calendar c = Calendar.getInstance();
        // Calendar.add moves the day and date along when the result crosses midnight.
        c.add(Calendar.HOUR_OF_DAY, -hours);
        c.set(Calendar.MINUTE, 10);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // Names each recording by its local time as yyyyMMdd_HHmmss.jpg; a recording at 13:10:00 ends
    // in _131000.jpg.
    private void recordings(String user, String camera, long... times) throws Exception {
        for (long time : times)
            server.recording(user, camera, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + ".jpg", time);
    }

    /** carol's camera with these recordings, published to everybody; returns its share ID. */
    private long publishedCamera(String camera, long... times) throws Exception {
        // With no times given, the camera is published without any recordings.
        recordings("carol", camera, times);
        // The returned share ID is the key that serverComments reads with.
        return server.get().publish("carol", camera, 3);
    }

    /**
     * alice signs in, opens the public cameras and plays the first; before the player opens,
     * `before` runs.
     */
    private VCameraPlayer openPublished(Runnable before) {
        // Every published-camera test views as alice, who does not own the camera.
        MainTab main = MainTabTest.signIn("alice", "pw1");
        // Child 2 of the tab bar is the public cameras tab.
        main.mTabs.getChildAt(2).performClick();
        // carol's camera is the only published one, so the test waits for exactly one entry.
        waitFor(() -> main.adapter_publish.getCount() == 1);
        main.listCamera_published.getRefreshableView().performItemClick(null, 0, 0);
        Intent intent = MainTabTest.waitForStarted(main, "VCameraPlayer");
        // A published camera opens the player with content type 2; any other value fails here,
        // before the player exists.
        assertEquals(2, intent.getIntExtra("playerContentType", 0));
        if (before != null)
            before.run();
        return open(VCameraPlayer.class, intent);
    }

    private static CommentView commentView(VCameraPlayer player) {
        // The comment view is the first child of the usecomment holder, and the holder must be
        // visible.
        ViewGroup holder = player.findViewById(R.id.usecomment);
        assertEquals(View.VISIBLE, holder.getVisibility());
        return (CommentView) holder.getChildAt(0);
    }

    /** Taps "write a comment", types the text and sends it. */
    private static void writeComment(CommentView comments, String text) {
        // idle lets the comment dialog appear before it is read as the latest dialog.
        comments.findViewById(R.id.tv_comment_button).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is found by walking the dialog window's view tree.
        EditText input = find(d.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        // The positive button sends the text; an empty text is refused by the app, not here.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // Depth-first search that checks the root first and returns the first view of the given type,
    // or null when there is none.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The comments the server keeps for the share, as the app's list call reads them. */
    @SuppressWarnings("unchecked")
    private static List<String> serverComments(long shareId) {
        // Reads page 1, up to 100 comments; a failed call fails the test with the server's
        // description.
        FuncResult<?> r = ApplicationBase.getInstance().apiUtil.getPComentList(shareId, 100, 1);
        assertTrue(r.Description, r.Result);
        List<String> out = new java.util.ArrayList<>();
        // The unchecked cast relies on ObjValue holding CommentItem objects for this call.
        for (CommentItem item : (List<CommentItem>) r.ObjValue)
            out.add(item.comment);
        return out;
    }

    private static String timeText(long time) {
        // Formats with the app's StringUtil helper, so the waits can compare against the time
        // label's exact text.
        return StringUtil.timeDateTimeStringFromTimestamp(RuntimeEnvironment.getApplication(), time, false);
    }
}
