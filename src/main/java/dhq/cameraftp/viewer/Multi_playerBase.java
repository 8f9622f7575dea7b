/*
 * Shows the selected cameras together in a landscape grid of up to nine cells, and feeds each
 * cell's player with the files queued for that camera. Static maps are shared by every instance,
 * all keyed by camera: the selected cameras, one streaming request each, a file queue each, and
 * each camera's current time. onCreate builds the cells and tags each child view with the camera
 * name plus a suffix, which is how every later lookup finds it. onResume starts one request per
 * camera and then two 10 ms polling threads: one takes the next queued file for each idle player
 * and plays it on the UI thread, the other turns play positions into time labels and loading
 * hints. Back, pause and destroy stop the requests and set the flags that end both threads, while
 * the selection itself is saved to SharedPreferences as one "###"-joined string.
 */
package dhq.cameraftp.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import dhq.cameraftp.customview.CustomDatePicker;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.player.Multi_VVideoPlayer;
import dhq.cameraftp.player.PlayStatus;
import dhq.common.data.CameraItem;
import dhq.common.data.ObjItem;
import dhq.common.util.ApplicationBase;
import dhq.common.util.CustomHander;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.ThreadHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class Multi_playerBase extends SecureParamsBase{

	/**
	 * Root view of the activity; the worker threads and handlers find every cell's player, label
	 * and loading view through findViewWithTag on this layout.
	 */
	private FrameLayout fLayout = null;
	/**
	 * Keys are camera keys; values can be null, because assembleFromSP stores only keys and
	 * addMultiDownloads skips null items.
	 */
	public static HashMap<String,CameraItem> camerasSelectedHashMap = new HashMap<String,CameraItem>();
	/**
	 * A key with a null value means the camera is in use but has no request yet; the playing
	 * thread only hands a file to a player when its key is still present here, so clearing this
	 * map stops playback from being started.
	 */
	public static HashMap<String,Multi_StreamingRequest> StreamingRequestSet = new HashMap<String,Multi_StreamingRequest>();
	/**
	 * Per-camera file queues; this class creates, drains and clears them but never adds to them,
	 * and a teardown leaves the key mapped to null.
	 */
	public static HashMap<String, ConcurrentLinkedQueue<ObjItem>> multi_Screen_localFiles = new HashMap<String, ConcurrentLinkedQueue<ObjItem>>();
	/**
	 * Per-camera clock: set from each played file's modify time and by the date picker, used as
	 * the start time of new requests and as the base of the time label.
	 */
	public static HashMap<String, Date> perTimeSet = new HashMap<String, Date>();
	/**
	 * Only consulted when pathMode is "\\", where it picks the saved-clips preference key instead
	 * of the "my" key.
	 */
	public static boolean if_saved_clips = false;
	private Date sTime;
	/**
	 * The stored value also tells the progress thread how to show time: non-null and not -1 means
	 * the camera is showing images, so the label shows the file time without adding a play
	 * position.
	 */
	private HashMap<String,Long> perImageTypeRefreshSet = new HashMap<String,Long>();//last refresh time per camera for image files, -1 for other files
	/**
	 * Empties the selection first, then stops every request that exists and drops them all; the
	 * file queues are left as they are.
	 */
	public static void clearSelectedCameras()
	{
		camerasSelectedHashMap.clear();
		for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
		{
			if(perEntry.getValue()!=null)
			{
				perEntry.getValue().Stop();
			}
		}
		StreamingRequestSet.clear();
	}
	/**
	 * Created and acquired on each resume and released on pause, keeping the screen bright while
	 * cameras play.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Rebuilds the selection from the saved string; the preference key is chosen from pathMode
	 * ("\\" gives my or saved_clips, "\\\\" gives share, anything else publish) and suffixed with
	 * the custom ID, the same choice removeFromSp and updateToSp make.
	 */
	public static void assembleFromSP()
	{
		SharedPreferences mSharedPreferences = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer",
				ApplicationBase.getInstance().getApplicationContext().MODE_PRIVATE);
		String cameraSelectedStr = "";
		if(CommonParams.pathMode.equalsIgnoreCase("\\"))
		{
			if(!if_saved_clips)
			{
				cameraSelectedStr = mSharedPreferences.getString("camerasSelectedSet_my_" + ApplicationBase.getInstance().GetCustomID(), "");
			}
			else{
				cameraSelectedStr = mSharedPreferences.getString("camerasSelectedSet_saved_clips_" + ApplicationBase.getInstance().GetCustomID(), "");
			}
		}else if(CommonParams.pathMode.equalsIgnoreCase("\\\\")){
			cameraSelectedStr = mSharedPreferences.getString("camerasSelectedSet_share_" + ApplicationBase.getInstance().GetCustomID(), "");
		}else{
			cameraSelectedStr = mSharedPreferences.getString("camerasSelectedSet_publish_" + ApplicationBase.getInstance().GetCustomID(), "");
		}
		// Cleared even when nothing is stored, so an empty or missing string yields an empty
		// selection.
		camerasSelectedHashMap.clear();
		if(cameraSelectedStr != null && !"".equalsIgnoreCase(cameraSelectedStr))
		{
			// Example: "camA###camB###" splits into "camA" and "camB", since split drops trailing
			// empty strings; entries get null items, so a map built only here starts no requests.
			for(String perItem:cameraSelectedStr.split("###"))
			{
				if(perItem != null && !"".equalsIgnoreCase(perItem))
				{
					camerasSelectedHashMap.put(perItem, null);
				}
			}
		}
	}

	/**
	 * Writes an empty string under the same key assembleFromSP would read; commit writes
	 * synchronously before returning.
	 */
	public static void removeFromSp()
	{
		SharedPreferences mSharedPreferences = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer",
				ApplicationBase.getInstance().getApplicationContext().MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		if(CommonParams.pathMode.equalsIgnoreCase("\\"))
		{
			if(!if_saved_clips)
			{
				mEditor.putString("camerasSelectedSet_my_" + ApplicationBase.getInstance().GetCustomID(), "");
			}
			else{
				mEditor.putString("camerasSelectedSet_saved_clips_" + ApplicationBase.getInstance().GetCustomID(), "");
			}
		}else if(CommonParams.pathMode.equalsIgnoreCase("\\\\")){
			mEditor.putString("camerasSelectedSet_share_" + ApplicationBase.getInstance().GetCustomID(), "");
		}else{
			mEditor.putString("camerasSelectedSet_publish_" + ApplicationBase.getInstance().GetCustomID(), "");
		}
		mEditor.commit();
	}
	/**
	 * Clears the stored value first because the write below is skipped for an empty selection,
	 * which would otherwise leave the old list in place.
	 */
	public static void updateToSp()
	{
		removeFromSp();
		SharedPreferences mSharedPreferences = ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTPViewer",
				ApplicationBase.getInstance().getApplicationContext().MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		String result = "";
		for(String perKey:camerasSelectedHashMap.keySet())
		{
			if(perKey != null && !"".equalsIgnoreCase(perKey))
			{
				// Example: keys "a" and "b" give "a###b###", in HashMap iteration order, which
				// assembleFromSP splits back into the same two keys.
				result += (perKey+"###");
			}
		}
		if(!"".equalsIgnoreCase(result))
		{
			if(CommonParams.pathMode.equalsIgnoreCase("\\"))
			{
				if(!if_saved_clips)
				{
					mEditor.putString("camerasSelectedSet_my_" + ApplicationBase.getInstance().GetCustomID(), result);
				}
				else{
					mEditor.putString("camerasSelectedSet_saved_clips_" + ApplicationBase.getInstance().GetCustomID(), result);
				}
			}else if(CommonParams.pathMode.equalsIgnoreCase("\\\\")){
				mEditor.putString("camerasSelectedSet_share_" + ApplicationBase.getInstance().GetCustomID(), result);
			}else{
				mEditor.putString("camerasSelectedSet_publish_" + ApplicationBase.getInstance().GetCustomID(), result);
			}
			mEditor.commit();
		}
	}
	/**
	 * Back stops all requests and empties the queues before the default handling; any other key
	 * returns false without calling super, leaving it unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
			{
				if(perEntry.getValue()!=null)
				{
					perEntry.getValue().Stop();
				}
			}
			StreamingRequestSet.clear();
			for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
			{
				if(perEntry!= null && perEntry.getValue()!=null)
				{
					perEntry.getValue().clear();
					// put on an existing key only replaces its value, which is not a structural
					// change to the HashMap, so the entry iteration continues without a
					// ConcurrentModificationException.
					multi_Screen_localFiles.put(perEntry.getKey(),null);
				}
			}
			return super.onKeyDown(keyCode,event);
		}
		return false;
	}
	/**
	 * Requests and queues are created before the threads start, because the progress thread builds
	 * its position table from the queue keys only once, when it starts.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		this.mWakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK |  
				PowerManager.ON_AFTER_RELEASE, "CamreFTPRemoteViewer::newWakeLock"); 
		this.mWakeLock.acquire();
		addMultiDownloads();
		addMultiPlayBack();

		this.isDestoried = false;
		this.idPaused = false;
	}
	/**
	 * Same teardown as the back key, and the paused flag makes both polling threads return on
	 * their next check.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}

		for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
		{
			if(perEntry.getValue()!=null)
			{
				perEntry.getValue().Stop();
			}
		}
		StreamingRequestSet.clear();
		for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
		{
			if(perEntry!= null && perEntry.getValue()!=null)
			{
				perEntry.getValue().clear();
				multi_Screen_localFiles.put(perEntry.getKey(),null);
			}
		}
		this.idPaused = true;
	}

	/**
	 * Grid size follows the selection count: 2 gives 1x2, 3-4 give 2x2, 5-6 give 2x3, 7-8 give
	 * 2x4, 9 gives 3x3, and 0, 1 or above 9 keep 1x1; for example, 5 cameras fill five of six
	 * cells and the sixth gets a filler view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sTime = new Date(System.currentTimeMillis());
		// Passed to every request this activity creates.
		this.maxCacheSize = 30;
		fLayout = new FrameLayout(this);
		GridLayout gLayout = new GridLayout(this);

		FrameLayout.LayoutParams mlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
				,FrameLayout.LayoutParams.MATCH_PARENT);

		int showRows = 1;
		int showColumns = 1;

		if(camerasSelectedHashMap.size() == 2)
		{
			showColumns = 2;
		}

		if(camerasSelectedHashMap.size() == 3)
		{
			showRows = 2;
			showColumns = 2;
		}
		if(camerasSelectedHashMap.size() == 4)
		{
			showRows = 2;
			showColumns = 2;
		}

		if(camerasSelectedHashMap.size() == 5)
		{
			showRows = 2;
			showColumns = 3;
		}
		if(camerasSelectedHashMap.size() == 6)
		{
			showRows = 2;
			showColumns = 3;
		}
		if(camerasSelectedHashMap.size() == 7)
		{
			showRows = 2;
			showColumns = 4;
		}
		if(camerasSelectedHashMap.size() == 8)
		{
			showRows = 2;
			showColumns = 4;
		}
		if(camerasSelectedHashMap.size() == 9)
		{
			showRows = 3;
			showColumns = 3;
		}

		fLayout.addView(gLayout, mlayoutParams);
		gLayout.setColumnCount(showColumns);
		gLayout.setRowCount(showRows);

		// Landscape only, following the sensor between the two landscape sides.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(fLayout, mlayoutParams);

		// Display names in selection order, with a leading "\\\\" or "\\" removed, so both
		// "\\\\camA" and "\\camA" become "camA"; the grid loop consumes them one per cell.
		ConcurrentLinkedQueue<String> multi_Screen_playingCameraNames = new ConcurrentLinkedQueue<String>();
		for(Map.Entry<String, CameraItem> perSelCamera:camerasSelectedHashMap.entrySet())
		{
			// Registers every camera with a null request so its key exists before onResume starts
			// the real requests.
			StreamingRequestSet.put(perSelCamera.getKey(),null);
			String perName = perSelCamera.getKey();
			if(perName.startsWith("\\\\"))
			{
				perName = perName.substring(2);
			}
			if(perName.startsWith("\\"))
			{
				perName = perName.substring(1);
			}
			multi_Screen_playingCameraNames.add(perName);
		}

		// Transparent back arrow laid over the grid; its handler repeats the back-key teardown and
		// then finishes.
		ImageButton back = new ImageButton(mContext);
		back.setImageResource(LocalResource.getInstance().GetDrawableID("arrow_left_alt1"));
		back.getBackground().setAlpha(0);
		back.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
				{
					if(perEntry.getValue()!=null)
					{
						perEntry.getValue().Stop();
					}
				}
				StreamingRequestSet.clear();
				for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
				{
					if(perEntry!= null && perEntry.getValue()!=null)
					{
						perEntry.getValue().clear();
						multi_Screen_localFiles.put(perEntry.getKey(),null);
					}
				}
				finish();
			}
		});

		fLayout.addView(back);

		// Cells are filled row by row; once the names run out, the remaining cells get filler
		// layouts.
		for(int i = 0;i < showRows;i ++)
		{
			for(int j = 0;j< showColumns;j++)
			{
				final LayoutInflater li = LayoutInflater.from(this);
				View v = null;
				if(multi_Screen_playingCameraNames.peek() != null && !"".equalsIgnoreCase(multi_Screen_playingCameraNames.peek()))
				{
					String playingName = multi_Screen_playingCameraNames.poll();
					v = li.inflate(LocalResource.getInstance().GetLayoutID("multi_play_item").intValue(), null);
					// The cell tag is the camera name, and each child is tagged name + suffix
					// (_time, _setdatetime, _loadingInfo, _videoView, _top, _bottom, _startstop),
					// which is what all findViewWithTag lookups depend on.
					v.setTag(playingName);
					TextView cameraname = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("cameraname"));
					cameraname.setText(playingName);
					cameraname.getBackground().setAlpha(0);

					TextView timeView =(TextView) v.findViewById(LocalResource.getInstance().GetIDID("time"));
					timeView.setTag(v.getTag() + "_time");
					// Placeholder until the progress thread writes a real time.
					timeView.setText("--:--:--");
					timeView.getBackground().setAlpha(0);

					ImageButton setTime = (ImageButton) v.findViewById(LocalResource.getInstance().GetIDID("setdatetime"));
					setTime.setTag(v.getTag() + "_setdatetime");


					setTime.getBackground().setAlpha(0);

					setTime.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The picker receives the button tag, from which initDatePicker strips
							// "_setdatetime" to get the camera key.
							initDatePicker((String)v.getTag());
						}
					});

					LoadingInfo mLoadingInfo = (LoadingInfo) v.findViewById(LocalResource.getInstance().GetIDID("loadingInfo"));
					mLoadingInfo.setTag(v.getTag() + "_loadingInfo");

					Multi_VVideoPlayer videoView = (Multi_VVideoPlayer) v.findViewById(LocalResource.getInstance().GetIDID("video_view"));
					videoView.setTag(v.getTag() + "_videoView");

					// Completion and error both mark the player finished, which is the only signal
					// that lets the playing thread give it the next file.
					videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(IMediaPlayer mp) {
							videoView.isNowFinished = true;	
						}
					});

					videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(IMediaPlayer mp, int what, int extra) {
							videoView.isNowFinished = true;	
							return false;
						}
					});


					// Marked finished before the first Play so the playing thread may feed it as
					// soon as its queue has a file.
					videoView.isNowFinished = true;
					videoView.Play();

					final RelativeLayout top =(RelativeLayout) v.findViewById(LocalResource.getInstance().GetIDID("top"));
					top.setTag(v.getTag() + "_top");
					final RelativeLayout bottom =(RelativeLayout) v.findViewById(LocalResource.getInstance().GetIDID("bottom"));
					bottom.setTag(v.getTag() + "_bottom");
					final ImageButton startstopBtn =(ImageButton) v.findViewById(LocalResource.getInstance().GetIDID("startstop"));
					startstopBtn.setTag(v.getTag()+ "_startstop");					
					startstopBtn.getBackground().setAlpha(0);

					// Toggle: with an idle request it builds and starts a new one from the
					// camera's stored time and shows the stop icon; with a running one it stops
					// it, empties the queue, pauses the player and hides loading. It does nothing
					// when no request is stored for the key.
					startstopBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String currPlayingCamera = startstopBtn.getTag().toString().replace("_startstop", "").trim();
							if(StreamingRequestSet.containsKey(currPlayingCamera) && StreamingRequestSet.get(currPlayingCamera) != null)
							{
								if(!StreamingRequestSet.get(currPlayingCamera).getIsRunning())
								{
									Multi_StreamingRequest newReq = 
											new Multi_StreamingRequest(camerasSelectedHashMap.get(currPlayingCamera).ShareID,
													camerasSelectedHashMap.get(currPlayingCamera).ObjPath, 
													currPlayingCamera, 
													camerasSelectedHashMap.get(currPlayingCamera).ObjID, "true",
													perTimeSet.get(currPlayingCamera),0,uiHandler,maxCacheSize,"false","multi");

									StreamingRequestSet.put(currPlayingCamera, newReq);
									// The queue can be null here after a teardown, so a fresh one
									// is made for the new request.
									if(multi_Screen_localFiles.get(currPlayingCamera) == null)
									{
										multi_Screen_localFiles.put(currPlayingCamera, new ConcurrentLinkedQueue<ObjItem>());
									}
									newReq.Start();
									startstopBtn.setImageResource(LocalResource.getInstance().GetDrawableID("player_stop"));
									((Multi_VVideoPlayer)fLayout.findViewWithTag(currPlayingCamera + "_videoView")).isNowFinished = false;
									((Multi_VVideoPlayer)fLayout.findViewWithTag(currPlayingCamera + "_videoView")).Play();
								}
								else
								{
									StreamingRequestSet.get(currPlayingCamera).Stop();
									startstopBtn.setImageResource(LocalResource.getInstance().GetDrawableID("player_start"));
									multi_Screen_localFiles.get(currPlayingCamera).clear();
									((Multi_VVideoPlayer)fLayout.findViewWithTag(currPlayingCamera + "_videoView")).isNowFinished = true;
									((Multi_VVideoPlayer)fLayout.findViewWithTag(currPlayingCamera + "_videoView")).Pause();
									((LoadingInfo)fLayout.findViewWithTag(currPlayingCamera + "_loadingInfo")).hide();

								}
							}
						}
					});


					// A tap on the cell shows or hides both overlay bars together.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(top.isShown())
							{
								top.setVisibility(View.GONE);
								bottom.setVisibility(View.GONE);
							}
							else{
								top.setVisibility(View.VISIBLE);
								bottom.setVisibility(View.VISIBLE);
							}
						}
					});

					// Long press asks for confirmation and then opens the single-camera player for
					// this camera at its current time; returning false leaves the long press
					// unconsumed, so the tap handler can still run on release.
					v.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							final String playName = (String) v.getTag();
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage("Tap 'OK' to view the camera '" + playName +"' alone.");
							builder.setNegativeButton(LocalResource.getInstance().GetString("button_cancel"), null);
							builder.setPositiveButton(LocalResource.getInstance().GetString("button_ok"),
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = MobileActivityBase.GetDestActiIntent("VCameraPlayer");
									intent.putExtra("camera_name", playName.trim());
									// The local per-camera time is converted to UTC before
									// formatting, and the same string goes into both eventTime and
									// setTime_multi.
									String dataTimeStr = StringUtil.DateToStr(StringUtil.LocalDateToUTC(perTimeSet.get(playName)));
									intent.putExtra("eventTime", dataTimeStr);
									CameraItem perCamera = camerasSelectedHashMap.get(playName);
									if(perCamera == null)
									{
										// No stored item means no ID or type to pass, so the
										// player is not opened.
										return;
									}
									CommonParams.GlobalfolderID = perCamera.ObjID;
									// "\\\\" is tested first because a "\\\\" mode also starts
									// with "\\"; shared mode passes the item path, "\\" mode
									// builds "\\" + name, and any other mode adds no path extra.
									if(CommonParams.pathMode.startsWith("\\\\"))
									{
										intent.putExtra("camerapath_multi", perCamera.ObjPath);
									}
									else if(CommonParams.pathMode.startsWith("\\"))
									{
										intent.putExtra("camerapath_multi", "\\" +playName.trim());
									}
									intent.putExtra("cameraid_multi", CommonParams.GlobalfolderID);
									intent.putExtra("camType_multi", perCamera.SourceType);
									intent.putExtra("from3_multi","multi_Center");
									intent.putExtra("setTime_multi", dataTimeStr);
									intent.putExtra("size_multi", perCamera.ObjSize);
									startActivity(intent);
								}
							});
							AlertDialog alert = builder.create();
							alert.show();

							return false;
						}
					});
				}
				else
				{
					// && binds tighter than ||, so the plain filler layout is used when the list
					// count is below the cell count in "\\" mode or the shared count is below it
					// in "\\\\" mode; every other case, including publish mode, gets the filler
					// with a "back to add" action.
					if(CommonParams.listViewItemNum < (showColumns * showRows) && CommonParams.pathMode.equalsIgnoreCase("\\")
							|| (
									CommonParams.listViewItemNum_shared < (showColumns * showRows) && CommonParams.pathMode.equalsIgnoreCase("\\\\")
									))
					{
						v = li.inflate(LocalResource.getInstance().GetLayoutID("multi_play_item3").intValue(), null);
					}
					else
					{
						v = li.inflate(LocalResource.getInstance().GetLayoutID("multi_play_item2").intValue(), null);
						LinearLayout backtoadd = (LinearLayout) v.findViewById(LocalResource.getInstance().GetIDID("backtoadd"));

						backtoadd.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Stops every request and finishes so the user can return and
								// change the selection.
								for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
								{
									if(perEntry.getValue()!=null){
										perEntry.getValue().Stop();
									}
								}
								StreamingRequestSet.clear();
								Multi_playerBase.this.finish();
							}
						});
					}
				}
				// Weight 1.0 on both specs spreads spare space evenly, and the 10 px base size
				// with FILL gravity lets every cell grow to an equal share instead of sizing to
				// its content.
				GridLayout.Spec rowSpec = GridLayout.spec(i, 1.0f);
				GridLayout.Spec columnSpec = GridLayout.spec(j, 1.0f);

				GridLayout.LayoutParams loParams =
						new GridLayout.LayoutParams(
								rowSpec,
								columnSpec);
				loParams.width = 10;
				loParams.height = 10;
				loParams.setMargins(5, 5, 5, 5);
				loParams.setGravity(Gravity.FILL);
				v.setLayoutParams(loParams);
				gLayout.addView(v);
			}
		}	

		// The handler must exist before onResume passes it to the requests it creates.
		initHandler();

		isDestoried = false;
		this.idPaused = false;
		// Tells the player class how many cells share the screen, for example 6 for a 2x3 grid.
		Multi_VVideoPlayer.playScreenMode = showRows * showColumns;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 2 && requestCode == 1)
		{
			String b = data.getStringExtra("time");
			if(b !=null && !"".equalsIgnoreCase(b))
			{
			}
		}
	}

	/**
	 * Sets the flag both polling threads check, so they return even after the activity is gone.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		this.isDestoried = true;
	}	
	//after the activity is on destroy, set this value to true so that all threads after this really need to stop
	private boolean isDestoried = false;
	/**
	 * Set in onPause and cleared in onCreate and onResume; both polling threads exit when it or
	 * isDestoried is true.
	 */
	private boolean idPaused = false;
	/**
	 * Stops old requests, keeping their keys with null values, drops every queue, then creates and
	 * starts one request and a new queue per camera whose item is known; the request gets the
	 * item's ObjName as name and for the time lookup, so the start time is null if no time is
	 * stored under that name.
	 */
	private void addMultiDownloads()
	{
		for(Map.Entry<String, Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
		{
			if(perEntry.getValue() != null)
			{
				perEntry.getValue().Stop();
			}
			StreamingRequestSet.put(perEntry.getKey(), null);
		}
		multi_Screen_localFiles.clear();
		for(Map.Entry<String, CameraItem> perCamera:camerasSelectedHashMap.entrySet())
		{
			if(perCamera == null || perCamera.getValue() == null)
			{
				continue;
			}

			Multi_StreamingRequest newReq = 
					new Multi_StreamingRequest(perCamera.getValue().ShareID, perCamera.getValue().ObjPath, 
							perCamera.getValue().ObjName, perCamera.getValue().ObjID, 
							"true",perTimeSet.get(perCamera.getValue().ObjName),0,uiHandler,maxCacheSize,"false","multi");
			StreamingRequestSet.put(perCamera.getKey(), newReq);
			multi_Screen_localFiles.put(perCamera.getKey(),new ConcurrentLinkedQueue<ObjItem>());
			newReq.Start();
		}
	}

	/**
	 * The playing thread is started before the progress thread; both run until the activity pauses
	 * or is destroyed.
	 */
	private void addMultiPlayBack()
	{
		StartPlay();
		SechduleToUpdateProgress();
	}

	private int maxCacheSize = 30;
	/**
	 * Created in onCreate; requests receive it, and the worker threads post their view updates
	 * through it.
	 */
	public Handler uiHandler = null;
	private void initHandler()
	{
		// what 3 carries a decoded bitmap: it becomes the render view's background, the player
		// takes its size and is marked finished, so the next image can follow.
		uiHandler = new CustomHander(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 3)
				{
					Multi_VVideoPlayer.Bean o = (Multi_VVideoPlayer.Bean) msg.obj;

					String cameraName = o.tagkey;
					Bitmap temp = o.bmpdble;

					BitmapDrawable bd = new BitmapDrawable(temp);
					String keyName = cameraName;
					Multi_VVideoPlayer cameraimage = (Multi_VVideoPlayer) fLayout.findViewWithTag(keyName + "_videoView");
					cameraimage.setVideoWidth(temp.getWidth());
					cameraimage.setVideoHeight(temp.getHeight());
					cameraimage.getMRendView().setBackground(bd);
					cameraimage.isNowFinished = true;
					// currMode_image is static, so initSize runs only for the first image shown by
					// any cell until something resets the mode.
					if(Multi_VVideoPlayer.currMode_image == -1)// display mode not set yet
					{
						cameraimage.initSize(temp.getWidth(),  temp.getHeight());
						Multi_VVideoPlayer.currMode_image = 0;
					}
					cameraimage.SetSize(1);
				}
			}
			@Override
			public void UIMessage(Message msg) {
				// what 2 carries a camera name; if that camera's queue is empty and its loading
				// view is showing, the text switches to the waiting message.
				if(msg.what == 2)
				{
					String cameraName = (String)msg.obj;

					final String keyName = cameraName;
					LoadingInfo loadingIn = (LoadingInfo) fLayout.findViewWithTag(keyName + "_loadingInfo");
					if(multi_Screen_localFiles.get(keyName).size()<=0)
					{
						if(loadingIn.isVisible())
						{
							loadingIn.updateText(getString(LocalResource.getInstance().GetStringID("Multi_player_waiting").intValue()));
						}
					}
				}
			}
		};
	}

	/**
	 * Reassigned on every file taken; each post captures the runnable built for that file.
	 */
	Runnable run = null;
	/**
	 * Every 10 ms each camera is checked in turn: players still busy, empty queues and paused
	 * players are skipped, images are throttled, and otherwise the head file is taken, its time
	 * recorded, and a runnable posted to play it on the UI thread.
	 */
	private void StartPlay()
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName(" Start Multi Playing Thread ::::: " + multi_Screen_localFiles.size());
				while(true)
				{
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(isDestoried || idPaused)
						//this statement is mainly use to kill the thread, because if there is an outer loop
						// cause all methods to be runOnUIthread are not performed if finish the activity.
						//so it cannot kill the thread correctly.
					{
						Thread.currentThread().setName("End Multi Playing Thread ::::: " + multi_Screen_localFiles.size());

						return;
					}
					
					for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
					{
						if(isDestoried || idPaused)
						{
							break;
						}
						
						String perKey = perEntry.getKey();
						Multi_VVideoPlayer videoPlayer = (Multi_VVideoPlayer) fLayout.findViewWithTag(perKey + "_videoView");
						// A player still busy with its last file is left alone; its completion or
						// error listener clears this gate.
						if(!videoPlayer.isNowFinished)
						{
							continue;
						}
						ConcurrentLinkedQueue<ObjItem> perQueue = perEntry.getValue();
						if(perQueue == null || perQueue.peek() == null)
						{
							continue;
						}
						LoadingInfo perlodingin = (LoadingInfo) fLayout.findViewWithTag(perKey + "_loadingInfo");
						if(perQueue ==  null || perQueue.peek() == null || perQueue.peek().ObjName == null)
						{
							continue;
						}
						final String perFileName = perQueue.peek().ObjName.toLowerCase();
						// A paused player keeps its queue untouched; only the loading view is
						// hidden.
						if(videoPlayer.GetStatus() == PlayStatus.Paused)
						{ //to cancel updating loadingin such as waiting.
							uiHandler.post(new Runnable() {

								@Override
								public void run() {
									perlodingin.hide();
								}
							});
							continue;
						}

						if(videoPlayer.GetStatus() == PlayStatus.Playing && (perQueue == null || perQueue.peek() == null))
						{

							if(perFileName.endsWith("jpg") || perFileName.endsWith("jpg.cache")
									|| perFileName.endsWith("jpeg") || perFileName.endsWith("jpeg.cache"))
							{
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										perlodingin.updateText("");
									}
								});
							}
						}

						// Image throttle: the first image seen stores now and waits, so an image
						// first seen at 5000 ms is shown at 6000 ms; after a video the stored -1
						// makes the difference at least 1000, so the next image is shown at once.
						if(perFileName.endsWith("jpg") || perFileName.endsWith("jpg.cache")
								|| perFileName.endsWith("jpeg") || perFileName.endsWith("jpeg.cache"))
						{
							if(perImageTypeRefreshSet.get(perKey) == null)
							{
								perImageTypeRefreshSet.put(perKey, System.currentTimeMillis());
							}
							if(System.currentTimeMillis() - perImageTypeRefreshSet.get(perKey) < 1 * 1000 )
							{
								// show images at most once per second
								continue;
							}
							perImageTypeRefreshSet.put(perKey, System.currentTimeMillis());
						}
						
						final String camearaKey = perKey;
						// The queue can be emptied by the UI thread between peek and poll, so poll
						// may still return null.
						final ObjItem selectedObj = perQueue.poll();
						if(selectedObj == null)
						{
							continue;
						}
						// File times are stored in UTC and converted to local before being used as
						// the camera clock.
						final Date timeDate = StringUtil.UTCToLocalDate(selectedObj.ModifyTime);
						if(!perFileName.endsWith("jpg") && !perFileName.endsWith("jpg.cache")
								&& !perFileName.endsWith("jpeg") && !perFileName.endsWith("jpeg.cache"))
						{
							// -1 marks the camera as playing non-image files, which the throttle
							// above and the progress thread both read.
							perImageTypeRefreshSet.put(perKey, -1L);
						}


						// Recorded before playback so the time label, the date picker and any
						// restarted request all start from this file's time.
						perTimeSet.put(perKey, timeDate);

						run = new Runnable() {

							@Override
							public void run() {
								if(perlodingin != null)
								{
									// An empty queue leaves the loading view with blank text;
									// otherwise it is hidden, since the else-if covers every other
									// size.
									if(perQueue.size() <1)
									{
										perlodingin.updateText("");
									}
									else if(perQueue.size() >= 1)
									{
										perlodingin.hide();
									}
								}
								if(isDestoried || idPaused)
								{
									return;
								}
								Multi_VVideoPlayer player = (Multi_VVideoPlayer) fLayout.findViewWithTag(perKey + "_videoView");
								// Stopped or Paused players are not started; otherwise the
								// previous file is paused and reset, the player is marked busy and
								// given the new file with its camera key.
								if( player.GetStatus() != PlayStatus.Stopped
										&& player.GetStatus() != PlayStatus.Paused)
								{
									Log.v("Next:::", "start play called");

									player.Pause();
									player.Reset();
									Multi_VVideoPlayer.QuietModeValue = "no";
									player.isNowFinished = false;
									player.Play(selectedObj,perKey);
								}
							}
						};

						// After a teardown the request map is cleared, so a file taken at that
						// moment is not played.
						if(selectedObj != null && StreamingRequestSet.containsKey(camearaKey))
						{
							try{
								uiHandler.post(run);
							}catch(IllegalArgumentException ex) {
								ex.printStackTrace();
							} catch(IllegalStateException ex) {
								ex.printStackTrace();
							}
						}else{
							if(StreamingRequestSet.containsKey(camearaKey))
							{
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										if(perlodingin != null)
										{
											if(perQueue.size() <1)
											{
												perlodingin.updateText("");
											}
											else
											{
												perlodingin.hide();
											}
										}
									}
								});
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Every 10 ms, compares each playing camera's position with the last one seen: an unchanged
	 * position with an empty queue shows loading, while a changed one hides it and sets the label
	 * to the camera time plus the position in ms, so 12:00:00 plus 4500 reads about 12:00:04.
	 */
	private void SechduleToUpdateProgress()
	{
		ThreadHelper.StartNewTask(new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName("Start Multi ProgressThread :::::" + multi_Screen_localFiles.size());
				// Filled once from the queue keys present when the thread starts; the Integer from
				// get is unboxed for the comparison with currPos.
				final HashMap<String,Integer> progressSet = new HashMap<String,Integer>();
				for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
				{
					progressSet.put(perEntry.getKey(),0);
				}
				while(true)
				{
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(isDestoried || idPaused)
						//this statement is mainly use to kill the thread, because if there is an outer loop
						// cause all methods to be runOnUIthread are not performed if finish the activity.
						//so it cannot kill the thread correctly.
					{
						Thread.currentThread().setName("End Multi ProgressThread :::::" + multi_Screen_localFiles.size());

						return;
					}
					for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
					{
						try
						{
							if(isDestoried || idPaused)
							{
								break;
							}
							String perKey = perEntry.getKey();
							final LoadingInfo loadingIn =  (LoadingInfo)fLayout.findViewWithTag(perKey + "_loadingInfo");
							final Multi_VVideoPlayer videoPlayer = (Multi_VVideoPlayer) fLayout.findViewWithTag(perKey + "_videoView");
							if(videoPlayer.GetStatus() == PlayStatus.Paused)
							{ //to cancel updating loadingin such as waiting.
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										loadingIn.hide();
									}
								});
								continue;
							}

							final ConcurrentLinkedQueue<ObjItem> perQueue = perEntry.getValue();
							if(perQueue == null)
							{
								continue;
							}
							final TextView timeTv = (TextView)fLayout.findViewWithTag(perKey + "_time");
							int currPos = 0;
							if(videoPlayer != null && videoPlayer.GetStatus() == PlayStatus.Playing)
							{
								if(videoPlayer == null && videoPlayer.GetStatus() != PlayStatus.Playing)
								{
									currPos = 0;
								}else{
									currPos = videoPlayer.GetCurrentPosition();
								}

								Log.i("SechduleToUpdateProgres","1----------------1="+String.valueOf(currPos));
								if(currPos >= 0)
								{
									if(progressSet.get(perKey) == currPos)
									{
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if(loadingIn != null && !loadingIn.isVisible())
												{
													if(perQueue != null && perQueue.size() < 1)
													{
														loadingIn.updateText("");
														loadingIn.show();
													}
												}
											}
										});
									}else{
										final int currPosFinal = currPos;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if(loadingIn != null && loadingIn.isVisible())
												{
													loadingIn.hide();
												}
												Date perDate = perTimeSet.get(perKey);
												Date temp = new Date(perDate.getTime() + currPosFinal);
												timeTv.setText(StringUtil.timeDateTimeStringFromTimestamp(getApplicationContext(),temp.getTime(), false));
											}
										});
									}

									// In image mode the label shows only the file time,
									// overwriting the time plus position written above.
									if(perImageTypeRefreshSet.get(perKey) != null && perImageTypeRefreshSet.get(perKey).intValue() != -1L)
									{
										//this means it is image type
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Date perDate = perTimeSet.get(perKey);
												Date temp = new Date(perDate.getTime());
												timeTv.setText(StringUtil.timeDateTimeStringFromTimestamp(getApplicationContext(),temp.getTime(), false));
											}
										});
									}
									progressSet.put(perEntry.getKey(),Integer.valueOf(currPos));
								}
							}
							else{
								// -1 never equals a real position, so the first sample after
								// playback resumes always counts as progress.
								progressSet.put(perKey,-1);
							}
						
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Opens a date-time picker preset to the camera's current time; its result either changes only
	 * this camera or sets every stored camera time, and then the affected requests are restarted
	 * from the new time.
	 */
	private void initDatePicker(String perTag) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		final String keyName = perTag.replace("_setdatetime", "").trim();
		// This one format both presets the picker and parses its result, so the two always use the
		// same pattern.
		String now = sdf.format(perTimeSet.get(keyName));

		CustomDatePicker customDatePicker = new CustomDatePicker(keyName,Multi_playerBase.this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handleWith(String time, int onlyCurrent) {
				try {
					Date timeNow = sdf.parse(time);
					if(onlyCurrent == 1)
					{
						// Only this camera's time changes; the others keep playing from their own
						// times.
						perTimeSet.put(keyName, timeNow);

					}else{
						// setValue changes only entries that exist, so a camera with no stored
						// time still has none.
						for(Map.Entry<String,Date> perEntry:perTimeSet.entrySet())
						{
							perEntry.setValue(timeNow);
						}
					}
				} catch (Exception e) {
					// On a parse failure the restart below still runs, using the times stored
					// before.
					e.printStackTrace();
				}

				if(onlyCurrent == 1)
				{
					// No stored item means no share ID, path or ID for a new request, so nothing
					// is restarted.
					if(camerasSelectedHashMap.get(keyName) == null)
					{
						return;
					}
					// The old request is stopped and its queue cleared so files from the previous
					// time are not played after the new ones.
					if(StreamingRequestSet.get(keyName) != null)
					{
						StreamingRequestSet.get(keyName).Stop();
					}

					if(multi_Screen_localFiles.get(keyName) != null)
					{
						multi_Screen_localFiles.get(keyName).clear();
					}
					Multi_StreamingRequest newReq = 
							new Multi_StreamingRequest(camerasSelectedHashMap.get(keyName).ShareID,
									camerasSelectedHashMap.get(keyName).ObjPath, 
									keyName, 
									camerasSelectedHashMap.get(keyName).ObjID, "true",
									perTimeSet.get(keyName),0,uiHandler,maxCacheSize,"false","multi");

					StreamingRequestSet.put(keyName, newReq);
					if(multi_Screen_localFiles.get(keyName) == null)
					{
						multi_Screen_localFiles.put(keyName, new ConcurrentLinkedQueue<ObjItem>());
					}
					newReq.Start();
					((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).isNowFinished = true;
					((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).reset();
					((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).Play();
					((ImageButton)fLayout.findViewWithTag(keyName + "_startstop")).setImageResource(LocalResource.getInstance().GetDrawableID("player_stop"));
				}
				else
				{
					// Every request is stopped and every queue cleared before any new request
					// starts, so no camera keeps files from before the change.
					for(Map.Entry<String,Multi_StreamingRequest> perEntry:StreamingRequestSet.entrySet())
					{
						if(perEntry.getValue() != null)
						{
							perEntry.getValue().Stop();
						}
					}
					for(Map.Entry<String, ConcurrentLinkedQueue<ObjItem>> perEntry:multi_Screen_localFiles.entrySet())
					{
						if(perEntry.getValue() != null)
						{
							perEntry.getValue().clear();
						}
					}
					String keyName;

					// Every selected camera with a non-empty key and a stored item gets a new request from the
					// shared time. Queues already present are reused after being cleared above.
					for(Map.Entry<String, CameraItem> perSelCamera:camerasSelectedHashMap.entrySet())
					{
						keyName = perSelCamera.getKey();
						if(keyName == null || "".equalsIgnoreCase(keyName) || perSelCamera.getValue() == null)
						{
							continue;
						}
						Multi_StreamingRequest newReq = 
								new Multi_StreamingRequest(camerasSelectedHashMap.get(keyName).ShareID,
										camerasSelectedHashMap.get(keyName).ObjPath, keyName,
										camerasSelectedHashMap.get(keyName).ObjID, "true",
										perTimeSet.get(keyName)
										,0,uiHandler,maxCacheSize,"false","multi");

						StreamingRequestSet.put(keyName, newReq);
						if(multi_Screen_localFiles.get(keyName) == null)
						{
							multi_Screen_localFiles.put(keyName, new ConcurrentLinkedQueue<ObjItem>());
						}
						newReq.Start();
						((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).isNowFinished = true;
						((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).reset();
						((Multi_VVideoPlayer)fLayout.findViewWithTag(keyName + "_videoView")).Play();
						((ImageButton)fLayout.findViewWithTag(keyName + "_startstop")).setImageResource(LocalResource.getInstance().GetDrawableID("player_stop"));
					}
				}
			}

			@Override
			public void handle(String time) {
			}
		}, "2010-01-01 00:00", now); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

		customDatePicker.showSpecificTime(true); // 显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动
		// The picker opens at the camera's current time within the range set in the constructor.
		customDatePicker.show(now);
	}
}
