/*
 * Runs the camera player screen: onCreate builds the handler, views, hour picker and comment or
 * share controls in that order, then a worker thread picks the starting hour, starts recorded
 * playback and asks whether the camera can go live. Recorded playback is driven by the run ticker
 * on mHandler, which polls LocalFilesQueue whenever the shared flag CommonParams.finished is set,
 * plays the next file and moves currentDate to that file's time. The player callbacks, and tick
 * itself for pictures, set that flag; starting a new file clears it. Seek, switchLive and
 * onPlayModeDecided move between recorded and live playback, and the lifecycle methods stop and
 * restart the ticker and the SignalR callback.
 */
package dhq.cameraftp.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.ijkviewbase.IjkVideoView;
import com.example.ijkviewbase.Settings;

import dhq.browserrtcbase.control.SignalRSession;
import dhq.browserrtcbase.core.APPSuperBase;
import dhq.cameraftp.adapter.ImageButtonAdapter;
import dhq.cameraftp.adapter.ImageButtonAdapter3;
import dhq.cameraftp.adapter.ImageButtonAdapter_toshareclips;
import dhq.cameraftp.calendar.TimePickerView;
import dhq.cameraftp.customview.CommentView;
import dhq.cameraftp.customview.GudieToLogonDialogFragment;
import dhq.cameraftp.customview.PublishOkDialog;
import dhq.cameraftp.customview.RtcReachedTimeLimitedDialogFragment;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.data.MsgTypeName;
import dhq.cameraftp.intface.DialogFragmentDataCallback;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.player.IPlayerEvent;
import dhq.cameraftp.player.VVideoPlayer;
import dhq.cameraftp.utils.CommonUtils;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CustomHander;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;
import dhq.common.util.fileencryption.EncErrorCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The camera player screen: sets up the vplayer layout and the views, handler and player that
 * PlayerBase works with, feeds the files DataRequest queues into the player one by one, and hosts
 * the hour picker (TimePickerView with ImageButtonAdapter).
 */
public class VCameraPlayerBase extends PlayerBase implements DialogFragmentDataCallback, DialogFragmentDataCallbackWithActions,
        SignalRSession.SendMsgToPlayerCallBack {

    public TimePickerView pickerView = null;
    /** Progress ticker: hands the next queued file to the player and moves the clock, every TICK_MS. */
    public Runnable run = null;
    /** Date of the hour shown in the share-clips panel (set by ImageButtonAdapter_toshareclips). */
    public int yearnow, monthnow, daynow, hournow;

    /**
     * Picture timing is checked only at this granularity, so a picture can stay on screen up to
     * about 200 ms longer than its entry in speeds.
     */
    private static final int TICK_MS = 200;

    /**
     * While true, tick returns at once and onResume does not restart the ticker; Seek and
     * un-pausing clear it.
     */
    private boolean paused = false;
    /** Uptime when the current picture was put on screen, 0 while none is shown. */
    private long imageShownAt = 0;
    /**
     * Time of the file now playing, set when tick starts it; Seek sets it to null so that video
     * positions are not added to it until the next file starts.
     */
    private Date itemDate = null;
    private TextView titleTv;
    private Button playBtn, speedBtn;
    private LinearLayout historyContainer;
    /**
     * Comment draft: kept when the comment dialog is cancelled, offered again the next time, and
     * cleared by sendComment.
     */
    private String commentText = "";
    private CommentView commentView;
    /**
     * Made anew each time the share panel opens; selectedClips and shareSelectedClips both work on
     * the panel that was opened last.
     */
    private ImageButtonAdapter_toshareclips shareClipsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base activity already finished during its own onCreate, nothing here is set up.
        if (isFinishing())
            return;
        // Must come before initViews, which finds every view by id in this layout.
        setContentView(LocalResource.getInstance().GetLayoutID("vplayer"));
        mContext = this;
        mCameraID = String.valueOf(cameraID);
        shareID = mShareID;
        camPath = cameraPath;
        // The handler has to exist before initViews, because VVideoPlayer is given mHandler there,
        // and initPicker in turn needs historyContainer from initViews.
        initHandler();
        initViews();
        setTime_SizeRate();
        initPicker();
        initCommentsAndSharing();
        // The runnable posts itself again after every tick, so it keeps running until
        // removeCallbacks. Every place that posts it removes it first, so at most one copy is ever
        // queued.
        run = new Runnable() {
            @Override
            public void run() {
                tick();
                mHandler.postDelayed(this, TICK_MS);
            }
        };

        // The first hour played is that of the newest recording, unless the launch named a time
        // or file; the live modes are checked after that.
        final boolean chooseStart = "".equals(multiFlag) && startFileID == 0
                && !"true".equalsIgnoreCase(if_publish_clips);
        loadingInfo.updateText(LocalResource.getInstance().GetString("player_buffering"));
        ThreadHelper.StartNewTask(new Runnable() {
            @Override
            public void run() {
                Date start = null;
                if (chooseStart) {
                    // The end element is taken as the newest recording time and cut to its hour,
                    // so for example 14:37:12 starts playback at 14:00:00.
                    Date[] startAndEnd = apiUtil.getClipsFromServer(cameraPath, cameraID);
                    if (startAndEnd != null && startAndEnd[1] != null)
                        start = hourStart(startAndEnd[1]);
                }
                final Date first = start;
                // Views and currentDate are only touched on the UI thread, and the isFinishing
                // check there covers the activity closing while the server call ran.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        if (first != null) {
                            currentDate = first;
                            setSTime(first);
                        }
                        // When no start was found, currentDate keeps the value it already had.
                        startRecordedPlayback();
                        loadAllDays();
                    }
                });
                // This runs on the worker right after the UI block is posted, so it can finish
                // first; onPlayModeDecided therefore starts recorded playback itself when no
                // request exists yet.
                checkLivingStatus(mHandler, true, playerVM.canGoWebRTCLiving()
                        ? CheckLiveType.onCreateCanWebRTC : CheckLiveType.onCreateNotWebRTC);
            }
        });
    }

    /**
     * Truncates to the start of the hour in the default time zone, for example 09:41:27.500
     * becomes 09:00:00.000.
     */
    private static Date hourStart(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private View byId(String name) {
        return findViewById(LocalResource.getInstance().GetIDID(name));
    }

    private void initViews() {
        RelativeLayout surface = (RelativeLayout) byId("player_surface_ui");
        // Every end or failure path of the player sets CommonParams.finished, the flag tick reads
        // to move to the next queued file.
        player = new VVideoPlayer(this, new IPlayerEvent() {
            @Override
            public void OnBuffering(int percent) {
            }

            @Override
            public void OnError(int what, String extra) {
                CommonParams.finished = true;
            }

            @Override
            public void OnSizeChanged(int width, int height) {
                // A zero or negative size, as reported before a video is known, leaves the
                // previous text in place.
                if (videoSizeTV != null && width > 0 && height > 0)
                    videoSizeTV.setText(width + "x" + height);
            }

            @Override
            public void OnPlayCompleted(boolean bSucc) {
                CommonParams.finished = true;
            }
        }, mHandler);
        surface.addView(player, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                CommonParams.finished = true;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled; the flag alone moves playback on to
                // the next file.
                CommonParams.finished = true;
                return true;
            }
        });
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlHeaderAndFooter();
            }
        });

        loadingInfo = (LoadingInfo) byId("loadingInfo");
        timeaxis = (TimeAxis) byId("timeAxis");
        timeSeekBar = (CustomSeekbar) byId("seekBar");
        playModelStax = (ImageButton) byId("playermodelstax");
        timeTv = (TextView) byId("txtTime");
        btn_info = (TextView) byId("btn_info");
        micCall = (TextView) byId("micCall");
        videoSizeTV = (TextView) byId("textViewSize");
        ckbSupportQKP = (Button) byId("chBsupportQKP");
        takeOneBtn = (Button) byId("takeOneBtn");
        liveBtn = (Button) byId("player_live");
        vLiveBtn = (Button) byId("vplayer_live");
        titleTv = (TextView) byId("player_title");
        playBtn = (Button) byId("playbtn");
        speedBtn = (Button) byId("player_speed");
        historyContainer = (LinearLayout) byId("player_history_container");

        // The title is the part after the last backslash, for example Cam1 from \\owner\Cam1; a
        // path without a backslash is used whole, since lastIndexOf gives -1.
        String title = cameraPath == null ? "" : cameraPath.substring(cameraPath.lastIndexOf('\\') + 1);
        titleTv.setText(title);
        // The snapshot and clip folders are named after the camera and, for a shared or public one, its owner.
        CommonParams.GlobalselectedCameraName = title;
        // A path starting with two backslashes names the owner between them and the last
        // backslash, for example owner from \\owner\Cam1; any other path gives an empty owner.
        CommonParams.bySomeOne = cameraPath == null || !cameraPath.startsWith("\\\\") ? "" : cameraPath.substring(2, cameraPath.lastIndexOf('\\'));
        playModelStax.setVisibility(View.GONE);

        byId("player_backbtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPaused(!paused);
            }
        });
        speedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSpeed();
            }
        });
        takeOneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.saveAPic();
            }
        });
        // Both live buttons share one listener, so they always act the same.
        View.OnClickListener toLive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLive();
            }
        };
        liveBtn.setOnClickListener(toLive);
        vLiveBtn.setOnClickListener(toLive);
        byId("changeHistorySection").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyContainer.setVisibility(historyContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // The seek bar holds the seconds of the hour on the time axis.
        timeSeekBar.setMax(3599);
        timeSeekBar.setPopViewYPoint(timeaxis);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isInTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isInTracking = false;
                // The picked time is the day of currentDate, the hour shown on the axis and the
                // bar's seconds, for example hour 14 and progress 754 give 14:12:34.
                Calendar c = Calendar.getInstance();
                c.setTime(currentDate);
                c.set(Calendar.HOUR_OF_DAY, timeaxis.getHour());
                c.set(Calendar.MINUTE, seekBar.getProgress() / 60);
                c.set(Calendar.SECOND, seekBar.getProgress() % 60);
                c.set(Calendar.MILLISECOND, 0);
                Seek(c.getTime());
            }
        });
        // A tap on the time axis plays from the minute under the finger.
        timeaxis.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move events are consumed too, which keeps the gesture coming to this
                // view until the up event.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                // The width left after the text margins on both sides is split into 60 minute
                // slots. For example, width 720 with margins of 60 gives 10 px per minute, and a
                // tap at x 195 gives (195 - 60) / 10 = 13, so minute 13. The result is clamped to
                // 0..59, so taps in the margins pick the first or last minute. A unit of zero or
                // less, as on a view too narrow or not yet laid out, is ignored.
                float unit = (v.getWidth() - timeaxis.textSpanWidth * 2) / 60f;
                if (unit <= 0)
                    return true;
                int minute = (int) ((event.getX() - timeaxis.textSpanWidth) / unit);
                minute = Math.max(0, Math.min(59, minute));
                Calendar c = Calendar.getInstance();
                c.setTime(currentDate);
                c.set(Calendar.HOUR_OF_DAY, timeaxis.getHour());
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Seek(c.getTime());
                return true;
            }
        });
        updateSpeedText();
    }

    private void initPicker() {
        pickerView = new TimePickerView(this);
        pickerView.setHandler(mHandler);
        historyContainer.addView(pickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The first hour grid is for the day of currentDate, in the same yyyy-MM-dd form the date
        // strip uses.
        setHoursAdapter(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate));
    }

    private void setHoursAdapter(String date) {
        // iBAdapter is replaced even when it is not attached, so notify_IBTN and message 8 still
        // reach the adapter of the current day.
        iBAdapter = new ImageButtonAdapter(this, date, mCameraID);
        // Published clips keep the grid of their clips (message 5) in place of the hours.
        if ("true".equalsIgnoreCase(if_publish_clips) && clipsTime_publish_clips != null)
            return;
        pickerView.getHoursGridview().setAdapter(iBAdapter);
    }

    /** Fills the date strip with the days that have recordings, the day being played selected. */
    private void loadAllDays() {
        ThreadHelper.StartNewTask(new Runnable() {
            @Override
            public void run() {
                // The server is asked on a worker thread; an empty or missing list leaves the date
                // strip as it was.
                final ArrayList<String> days = getAllDaysFromServer(mCameraID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (days == null || days.isEmpty() || isFinishing())
                            return;
                        pickerView.setSelectedDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate));
                        pickerView.setAllDays(days);
                    }
                });
            }
        });
    }

    private void initHandler() {
        mHandler = new CustomHander() {
            @Override
            public void UIMessage(Message msg) {
                // Messages that arrive after the screen starts closing are dropped, so no view is
                // touched on a finishing activity.
                if (isFinishing())
                    return;
                switch (msg.what) {
                    case MsgTypeName.hideOrShowDownloadSpeed:
                        if (loadingInfo.isVisible() && msg.obj != null)
                            loadingInfo.updateText(msg.obj.toString());
                        break;
                    case MsgTypeName.showErrorMSG:
                        // arg1 carries the ordinal of the EncErrorCode.
                        processError(EncErrorCode.values()[msg.arg1], msg.obj == null ? "" : msg.obj.toString());
                        break;
                    case MsgTypeName.noNewActivities:
                        onNoNewActivities();
                        break;
                    case MsgTypeName.noThisCamera:
                        loadingInfo.showError(msg.obj == null ? "" : msg.obj.toString());
                        break;
                    case 12: // a video started
                        // A started video, like a shown picture, resets the count of empty reports
                        // kept by onNoNewActivities.
                        noNewActivitiesTimes = 0;
                        loadingInfo.hide();
                        break;
                    case MsgTypeName.showImage: // a picture is decoded
                        showPicture((Bitmap) msg.obj);
                        break;
                    case MsgTypeName.show_minute_clips:
                        // Only a positive arg1 swaps the hour grid for the minute clips of that
                        // hour.
                        if (msg.arg1 > 0)
                            pickerView.getHoursGridview().setAdapter(new ImageButtonAdapter3(msg.arg1, VCameraPlayerBase.this, mCameraID));
                        break;
                    case MsgTypeName.notify_IBTN: // the hour played changed
                        selectedUpdate = msg.arg1;
                        if (iBAdapter != null)
                            iBAdapter.notifyDataSetChanged();
                        break;
                    case MsgTypeName.liveViewing:
                        onPlayModeDecided();
                        break;
                    case 6: // another day is being picked
                        pickerView.getLoadingEventsInfoV().show();
                        break;
                    case 7: // a day was picked
                        if (pickerView.getSelectedDate() != null)
                            setHoursAdapter(pickerView.getSelectedDate());
                        break;
                    case 8: // refresh the days and hours
                        pickerView.setGetCurrentHourState(false);
                        if (iBAdapter != null)
                            iBAdapter.getHoursData();
                        loadAllDays();
                        break;
                    case MsgTypeName.hideSelectTime:
                        historyContainer.setVisibility(View.GONE);
                        break;
                    case MsgTypeName.reachedPlayTimeLimited:
                        // The live page may report it twice: one dialog at a time, with the minutes it sent.
                        if (getSupportFragmentManager().findFragmentByTag("RtcReachedTimeLimitedDialogFragment") != null)
                            break;
                        RtcReachedTimeLimitedDialogFragment limited = new RtcReachedTimeLimitedDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("limitminutes", String.valueOf(msg.obj));
                        args.putString("userFreeType", userFreeType);
                        limited.setArguments(args);
                        limited.showNow(getSupportFragmentManager(), "RtcReachedTimeLimitedDialogFragment");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Counts empty reports in a row. showPicture and message 12 reset the count, so it only
     * reaches noNewActivitiesTimes_reached when nothing was played between the reports.
     */
    private void onNoNewActivities() {
        noNewActivitiesTimes++;
        lastInWaitingActivityTime = System.currentTimeMillis();
        // The end-of-history tip is only shown once the queue is empty and the current file is
        // done as well, so a file still playing is not covered.
        if (LocalFilesQueue.isEmpty() && CommonParams.finished) {
            loadingInfo.updateText(history_reached_tip);
            loadingInfo.show();
        }
        // After the recordings ran out a few times, a camera that can go live is asked again.
        if (noNewActivitiesTimes >= noNewActivitiesTimes_reached
                && (playerVM.canGoWebRTCLiving() || playerVM.canGoHistoryLiving())) {
            noNewActivitiesTimes = 0;
            ThreadHelper.StartNewTask(new Runnable() {
                @Override
                public void run() {
                    checkLivingStatus(mHandler, true, CheckLiveType.reachEndAndTimes);
                }
            });
        }
    }

    private void showPicture(Bitmap bmp) {
        if (bmp == null)
            return;
        noNewActivitiesTimes = 0;
        loadingInfo.hide();
        player.setVideoWidth(bmp.getWidth());
        player.setVideoHeight(bmp.getHeight());
        // A picture is shown as the background of the render view, at the bitmap's own size, in
        // place of a video frame.
        player.getMRendView().setBackground(new BitmapDrawable(getResources(), bmp));
        player.SetSize(1);
        // Starts the display clock that tick compares with the picture rate, so decoding time does
        // not count toward it.
        imageShownAt = SystemClock.uptimeMillis();
    }

    /** Recorded playback from the current time: a new DataRequest and the ticker. */
    private void startRecordedPlayback() {
        mPlayModel = PlayMode.normal;
        playModelStax.setVisibility(View.GONE);
        takeOneBtn.setVisibility(View.VISIBLE);
        // Type 4 is the one onPlayModeDecided sets for WebRTC and history live; that stream is
        // stopped before the player goes back to type 2 for recordings.
        if (Settings.playerType == 4) {
            player.Stop();
            Settings.playerType = 2;
        }
        // Marked finished so that the first tick takes a file from the queue at once instead of
        // waiting for a player callback.
        CommonParams.finished = true;
        imageShownAt = 0;
        startNewStreamingRequest();
        mHandler.removeCallbacks(run);
        // When paused the ticker stays off, and un-pausing in setPaused posts it again.
        if (!paused)
            mHandler.post(run);
    }

    /** Message 16: checkLivingStatus has chosen mPlayModel. */
    private void onPlayModeDecided() {
        if (mPlayModel == PlayMode.normal) {
            // Only started when missing, so a request already started by onCreate's UI block is
            // not restarted.
            if (sRequest == null)
                startRecordedPlayback();
            return;
        }
        String liveUrl;
        // History live always uses the WebRTC player type and URL, even when canGoWebRTCLiving is
        // false.
        if (playerVM.canGoWebRTCLiving() || mPlayModel == PlayMode.live_history) {
            Settings.playerType = 4;
            liveUrl = playerVM.webRTCLiveString;
        } else if (playerVM.canGoBaseLiving()) {
            Settings.playerType = 2;
            liveUrl = playerVM.finalLiveString;
        } else {
            // With no live route the mode goes back to normal; the recorded request and the ticker
            // are left as they were.
            mPlayModel = PlayMode.normal;
            return;
        }
        if (liveUrl == null)
            return;
        // The recorded request, the queue and the ticker are all stopped before the live URL is
        // given to the player, so no queued file can replace the stream.
        if (sRequest != null) {
            sRequest.Stop();
            sRequest = null;
        }
        LocalFilesQueue.clear();
        mHandler.removeCallbacks(run);
        playModelStax.setVisibility(View.VISIBLE);
        player.Reset();
        // Clears a picture left as background by showPicture, so it does not cover the live video.
        player.getMRendView().setBackgroundColor(0);
        player.setVideoPath(liveUrl);
        player.Play();
        loadingInfo.hide();
    }

    /** The live buttons: back to the recordings while live, else ask whether the camera can go live. */
    private void switchLive() {
        if (mPlayModel != PlayMode.normal) {
            Settings.startWithLive = false;
            setLiveBtnDrawable("player_livebtn");
            // Leaving live restarts the recordings at the clock's current time through a full
            // Seek.
            Seek(currentDate);
            return;
        }
        ThreadHelper.StartNewTask(new Runnable() {
            @Override
            public void run() {
                checkLivingStatus(mHandler, true, CheckLiveType.userSetLiveAction);
            }
        });
    }

    /**
     * Runs every TICK_MS: starts the next queued file once the current one is done (a video ends
     * or fails, a picture has been shown for the chosen time) and moves the clock and seek bar.
     */
    private void tick() {
        // In live modes or while paused the ticker keeps posting itself but does nothing.
        if (paused || mPlayModel != PlayMode.normal)
            return;
        // A picture counts as done once its time from speeds has passed. For example, with a 2000
        // ms entry and a picture shown at uptime 10000, the first tick at or after 12000 sets
        // finished. imageShownAt stays 0 until the picture is decoded, so no time runs before it
        // is on screen.
        if (!CommonParams.finished && player.getNowPlayItemType() == IjkVideoView.PlayItemType.img
                && imageShownAt > 0 && SystemClock.uptimeMillis() - imageShownAt >= speeds[getSpeedIndex(false)]) {
            CommonParams.finished = true;
        }
        if (CommonParams.finished) {
            ObjItem next = LocalFilesQueue.poll();
            // On an empty queue only the text of the loading view is set; whether it shows is left
            // to the other paths.
            if (next == null) {
                if (!loadingInfo.isVisible())
                    loadingInfo.updateText(LocalResource.getInstance().GetString("player_buffering"));
                return;
            }
            CommonParams.finished = false;
            imageShownAt = 0;
            // The file's ModifyTime is converted from UTC to local time; a file without one keeps
            // the current clock time.
            itemDate = next.ModifyTime == null ? currentDate : StringUtil.UTCToLocalDate(next.ModifyTime);
            currentDate = itemDate;
            player.Play(next, cameraID);
            UpdateProgress(0);
            return;
        }
        // Only videos move the clock between files; a picture keeps the time set when it started.
        if (isPlayingVideo() && itemDate != null)
            UpdateProgress(player.GetCurrentPosition());
    }

    private void setPaused(boolean pause) {
        paused = pause;
        // Pausing only stops the player; the ticker keeps running and returns early in tick.
        if (pause) {
            player.Pause();
            playBtn.setText(LocalResource.getInstance().GetString("player_start"));
        } else {
            player.Play();
            playBtn.setText(LocalResource.getInstance().GetString("player_pause"));
            mHandler.removeCallbacks(run);
            mHandler.post(run);
        }
    }

    private boolean isPlayingVideo() {
        return player.getNowPlayItemType() == IjkVideoView.PlayItemType.video;
    }

    /** Index into speeds (pictures) or videoSpeeds, as stored per camera. */
    private int getSpeedIndex(boolean video) {
        String v = SystemSettings.GetValueByKey(video ? speedKeyIndex_video : speedKeyIndex);
        // A missing or empty value gives -1, and both it and any stored index past the end of the
        // label list fall back to the default. For example, a stored "7" with five picture rates
        // becomes defIndex.
        int i = (v == null || v.equals("")) ? -1 : StringUtil.StrToInt(v);
        int max = video ? videoTypesTxt.length : typesTxt.length;
        if (i < 0 || i >= max)
            i = video ? videoDefIndex : defIndex;
        return i;
    }

    private void updateSpeedText() {
        boolean video = isPlayingVideo();
        speedBtn.setText(video ? videoTypesTxt[getSpeedIndex(true)] : typesTxt[getSpeedIndex(false)]);
    }

    /** Picture rate for pictures, playback rate for videos; kept per camera. */
    private void chooseSpeed() {
        final boolean video = isPlayingVideo();
        // The chosen position is stored and later indexes typesTxt or videoTypesTxt and speeds or
        // videoSpeeds, so all these arrays share one order.
        final String[] names = video ? videoTypes : types;
        new AlertDialog.Builder(this)
                .setTitle(LocalResource.getInstance().GetString("player_rate"))
                .setSingleChoiceItems(names, getSpeedIndex(video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemSettings.SetValueByKey(video ? speedKeyIndex_video : speedKeyIndex, String.valueOf(which));
                        // A video rate is applied to the player at once; a picture rate only takes
                        // effect through tick, which reads the stored index on every tick.
                        if (video)
                            player.setPlaybackSpeed(videoSpeeds[which]);
                        updateSpeedText();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Plays from d: the queue and the current file are dropped and a new DataRequest starts at d.
     */
    public void Seek(Date d) {
        if (d == null)
            return;
        // The ticker is removed first, so no tick takes a file from the old queue while the player
        // and queue are reset.
        mHandler.removeCallbacks(run);
        mPlayModel = PlayMode.normal;
        // While isOnWebRTC is true the player is neither paused nor reset here.
        if (player != null && !isOnWebRTC()) {
            player.Pause();
            player.Reset();
        }
        LocalFilesQueue.clear();
        // finished set and imageShownAt cleared so that the next tick takes the first file of the
        // new request.
        CommonParams.finished = true;
        imageShownAt = 0;
        itemDate = null;
        currentDate = d;
        loadingInfo.updateText(LocalResource.getInstance().GetString("player_buffering"));
        loadingInfo.show();
        UpdateTimeLine(d);
        startNewStreamingRequestWithSeek(d);
        // A seek always ends a pause, and the button text and ticker follow.
        paused = false;
        playBtn.setText(LocalResource.getInstance().GetString("player_pause"));
        mHandler.post(run);
    }

    /**
     * History live goes on in the hour already playing: the page is told the time (d, or the
     * current one when null) and the clock runs on.
     */
    public void livingInPlayingMinutes(Date d) {
        if (d != null)
            currentDate = d;
        // The page is told the time before the ticker restarts, so the first tick works from that
        // time.
        setPlayingRemoteCameraTime(currentDate);
        mHandler.removeCallbacks(run);
        mHandler.post(run);
    }

    /**
     * A published camera shows its description, likes, views and comments; a camera of one's own
     * can share clips of the hour being played.
     */
    private void initCommentsAndSharing() {
        // A published camera gets the comment view and a camera of one's own gets the share
        // button; any other camera gets neither.
        if (isPublishContent()) {
            LinearLayout holder = (LinearLayout) byId("usecomment");
            String name = cameraPath == null ? "" : cameraPath.substring(cameraPath.lastIndexOf('\\') + 1);
            commentView = new CommentView(this, mShareID, cameraDES, voteNum, visitNum,
                    ApplicationBase.getInstance().GetCustomID(), cameraID, enableComment, name, creatorID);
            holder.addView(commentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            holder.setVisibility(View.VISIBLE);
            commentView.findViewById(LocalResource.getInstance().GetIDID("tv_comment_button"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            writeComment();
                        }
                    });
        } else if (isMyContent()) {
            View share = byId("shareToButton");
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareClips();
                }
            });
        }
    }

    /** A viewer who is not signed in is asked to sign in or up; others write the comment. */
    private void writeComment() {
        if (!CommonUtils.isLogOn()) {
            new GudieToLogonDialogFragment().show(getFragmentManager(), "GudieToLogonDialogFragment");
            return;
        }
        final EditText input = new EditText(this);
        // The draft is put back in the box; cancel keeps the edited text as the draft, and send
        // passes it to sendComment.
        input.setText(getCommentText());
        new AlertDialog.Builder(this)
                .setTitle(LocalResource.getInstance().GetString("comment_write"))
                .setView(input)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCommentText(input.getText().toString());
                    }
                })
                .setPositiveButton(LocalResource.getInstance().GetString("comment_send"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendComment(input.getText().toString());
                    }
                }).show();
    }

    /** The clips of the hour being played, those around the current minute selected. */
    private void showShareClips() {
        // A fresh adapter each time starts a new minute selection for the hour picked in the
        // panel.
        shareClipsAdapter = new ImageButtonAdapter_toshareclips(this);
        View panel = getLayoutInflater().inflate(LocalResource.getInstance().GetLayoutID("shareclipslayout"), null);
        ((GridView) panel.findViewById(LocalResource.getInstance().GetIDID("shareclips"))).setAdapter(shareClipsAdapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(panel).create();
        panel.findViewById(LocalResource.getInstance().GetIDID("shareclip_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareSelectedClips();
            }
        });
        dialog.show();
    }

    /** Publishes the selected minutes of the hour and shows the clips' URL. */
    private void shareSelectedClips() {
        // Nothing is sent before the panel has loaded its clips.
        if (shareClipsAdapter == null || shareClipsAdapter.positionClips == null)
            return;
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, before the time is set. monthnow goes
        // to Calendar.set as it is, so it must be zero-based. For example, with hour 15 and a
        // selection of 10..14 the range is 15:10:00 to 15:14:59 local time, each end converted to
        // UTC.
        c.clear();
        c.set(yearnow, monthnow, daynow, hournow, shareClipsAdapter.startEnd[0], 0);
        final String start = StringUtil.DateToStr(StringUtil.LocalDateToUTC(c.getTime()));
        c.set(Calendar.MINUTE, shareClipsAdapter.startEnd[1]);
        c.set(Calendar.SECOND, 59);
        final String end = StringUtil.DateToStr(StringUtil.LocalDateToUTC(c.getTime()));
        ShowProgressBar(LocalResource.getInstance().GetString("player_buffering"));
        ThreadHelper.StartNewTask(new Runnable() {
            @Override
            public void run() {
                // The server call runs on a worker thread, and the progress bar is always removed
                // on the UI thread, even when the screen is closing.
                final FuncResult<String> result = apiUtil.CameraGetCameraShareClips(mCameraID, start, end, "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DestroyProgressBar();
                        if (isFinishing())
                            return;
                        // Success needs both Result and status "0"; otherwise the server's text is
                        // shown, or the description when there is none.
                        if (result.Result && "0".equals(result.status))
                            new PublishOkDialog(VCameraPlayerBase.this, result.ObjValue, 1).show();
                        else
                            showToastrOnUI(result.ObjValue != null ? result.ObjValue : result.Description, 3);
                    }
                });
            }
        });
    }

    /**
     * Share-clips panel: a clip tapped outside the selected minutes stretches the selection to
     * it; one tapped inside starts a new selection of just that clip.
     */
    public void selectedClips(View v, int position) {
        if (shareClipsAdapter == null || shareClipsAdapter.positionClips == null)
            return;
        // positionClips maps a grid position to its minute. For example, with a selection of
        // 10..14, a tap on minute 8 gives 8..14, on 20 gives 10..20, and on 12 gives 12..12.
        int minute = shareClipsAdapter.positionClips[position];
        int[] startEnd = shareClipsAdapter.startEnd;
        if (minute < startEnd[0]) {
            startEnd[0] = minute;
        } else if (minute > startEnd[1]) {
            startEnd[1] = minute;
        } else {
            startEnd[0] = minute;
            startEnd[1] = minute;
        }
        shareClipsAdapter.notifyDataSetChanged();
    }

    /** Messages from the camera through SignalR come to the player's handler while it is shown. */
    @Override
    public Handler getUIHandler() {
        return mHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; onPause only unregisters if the callback is still this
        // screen, so a registration made meanwhile by another screen is kept.
        if (APPSuperBase.signalRSession != null)
            APPSuperBase.signalRSession.setPlayerCallBack(this);
        // The ticker restarts only for recorded playback that is not paused, and it is removed
        // first so it runs only once.
        if (run != null && !paused && mPlayModel == PlayMode.normal) {
            mHandler.removeCallbacks(run);
            mHandler.post(run);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (APPSuperBase.signalRSession != null && APPSuperBase.signalRSession.getPlayerCallBack() == this)
            APPSuperBase.signalRSession.setPlayerCallBack(null);
        if (mHandler != null && run != null)
            mHandler.removeCallbacks(run);
    }

    @Override
    public void onDestroy() {
        // The ticker goes first so that no tick starts a file while the request, the queue and the
        // player are being stopped.
        if (mHandler != null && run != null)
            mHandler.removeCallbacks(run);
        if (sRequest != null) {
            sRequest.Stop();
            sRequest = null;
        }
        LocalFilesQueue.clear();
        if (player != null)
            player.Stop();
        super.onDestroy();
    }

    // DialogFragmentDataCallback
    @Override
    public void sendComment(String text) {
        commentText = "";
        // Without a comment view, as on a camera that is not published, the text is dropped.
        if (commentView != null)
            commentView.sentComment(text);
    }

    @Override
    public String getCommentText() {
        return commentText;
    }

    @Override
    public void setCommentText(String text) {
        commentText = text;
    }

    // DialogFragmentDataCallbackWithActions
    @Override
    public void doAction(MenuActionTypes action, int position, String extraString) {
        // Only the back action is handled; every other action is ignored.
        if (action == MenuActionTypes.back)
            finish();
    }

    @Override
    public void deleteEmptyAction(String camName, String curPath, String storageType, String abandonInfo) {
    }

    @Override
    public void continueRTCPlay() {
        // resume comes before Play, and both run every time this callback fires.
        player.resume();
        player.Play();
    }
}
