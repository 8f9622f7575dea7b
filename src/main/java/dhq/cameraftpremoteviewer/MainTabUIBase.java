/*
 * Abstract base activity for a five-tab camera viewer screen. onCreate restores or saves the
 * session id, binds the views by resource lookups, sets up the pull-to-refresh grids and then
 * builds the tabs in addMainUI. Work elsewhere posts message codes to mHandler, which runs on the
 * main thread and hides the loading indicator, shows toasts or alerts, picks empty views,
 * refreshes the account panel through RefreshUI, or starts the player activity. The account tab is
 * filled from ApplicationBase.getInstance().Customer, and onResume re-clicks btnRefresh when that
 * data is missing or the user went to the deposit page. showHeadIcons switches the toolbar and
 * title widgets to match the selected tab.
 */
package dhq.cameraftpremoteviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.example.ijkviewbase.IjkVideoView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhq.cameraftp.customview.PropertiesDialogFragment;
import dhq.cameraftp.customview.SegmentControl;
import dhq.cameraftp.data.CommonParams;
import dhq.cameraftp.panel.ProgressWebView;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.SecureParamsBase;
import dhq.common.data.CameraItem;
import dhq.common.data.SystemSettings;
import dhq.common.ui.IconTextView;
import dhq.common.ui.SearchBarLayout;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.Base64;
import dhq.common.util.LocalResource;
import dhq.common.util.StringUtil;
import dhq.common.util.UIUtil;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MainTabUIBase extends SecureParamsBase {

	/**
	 * Holds five tabs added in addMainUI; index 4 is the account tab, which onResume checks, and
	 * index 3 is the tab the service dialog jumps to.
	 */
	public TabHost mTabHost;
	public SegmentControl mSegmentControl;
	public SearchBarLayout mSearchBarLayout;
	public LinearLayout	savedEmptyView;
	AnimTabsView mTabs;
	TextView clipsharetip = null;
	TextView segment_control_height = null;
	public LinearLayout multi_Screen_play_title = null;
	public LinearLayout multi_Screen_play_button = null;
	public TextView multi_Screen_play_selectnum = null;
	public TextView Multi_screen_select_id = null;
	CheckBox multi_Screen_play_cb = null;
	TextView multi_Screen_play_cbtxt = null;
	TextView multi_Screen_play_cancel = null;
	IconTextView multiimageViewrefresh = null;
	IconTextView imagerefresh = null;
	IconTextView toolbarSearch = null;
	/**
	 * Starts as "false", but onCreate overwrites it with the stored setting, so it may become null
	 * when nothing is stored.
	 */
	public String displayIfIsOnecolumn = "false";
	/**
	 * Set by innitshowall from the stored "ifShowAll" setting; true when no value is stored.
	 */
	boolean ifShowAll = true;
	IconTextView imagetabsetting = null;
	ImageView imagetabsettingBack = null;
	TextView tabtitle = null;
	TextView headerHR = null;
	/**
	 * Created in onCreate as a single-thread executor, so submitted tasks run one at a time in
	 * submission order.
	 */
	public ExecutorService threadPool;
	public PullToRefreshGridView listCamera;
	LinearLayout cateTagOuter;
	IconTextView tagclose;
	TextView cateTag;
	TextView howPublish;
	public LinearLayout linearlayoutforList;
	LinearLayout cameraItemListouter;
	ScrollView accountScrollow;
	LinearLayout profile_detail;
	FrameLayout threeContent;
	LinearLayout issuesTipLayout;
	TextView txtVUserName1;
	TextView txtVEmailAddress1;
	TextView txtVAccountType1;
	TextView txtVMaximumCameraLicenses1;
	TextView txtVServiceLevelVal; //For Free users only
	TextView txtVUsedCameraLicenses1;
	TextView txtVCashBalance1;
	TextView txtVCashBalance2;
	TextView txtViewRetention1;
	TextView txtViewExpirationDate1;
	TableRow tableRowExpirationDate;
	TextView tableRowExpirationDate_bottom;
	TextView btnLogout;
	Button btnRefresh;
	LinearLayout freeTipLayout;
	LinearLayout sharedItemListouter;
	/**
	 * The shared and saved-clips grids sit in one container and case 6 of mHandler toggles between
	 * them by segment index; the published grid has its own container.
	 */
	public PullToRefreshGridView listCamera_shared, listCamera_published,listCamera_saved_clips;
	/**
	 * Passed to the web view in refreshMyWebView; it is not assigned in this class.
	 */
	public Handler refreshBadgeNum;
	ProgressWebView myWebView = null; 
	ProgressWebView myWebView_cameras = null; 

	RelativeLayout toolbar_cus = null;
	LinearLayout titleBarIcon = null;
	Button searchBtn = null;
	IconTextView cancelSearch = null;
	LinearLayout searchOuter = null;
	boolean getCamListOk = false;
	/**
	 * Both are reset to null each time mHandler case 10 starts a player.
	 */
	protected String camNameForWait = null;
	protected String cameraDateForWait = null;

	protected String shareIDForWait = null;
	protected String fileIDForWait = null;
	public ListView rootList = null;
	ListView inRootList=null;

	public LoadingInfo loadingInfo = null;
	public SwitchCompat supportHisDirect = null;

	/**
	 * Private preferences file "CameraFTPViewer" that keeps the session id under the key "sesid"
	 * across restarts.
	 */
	SharedPreferences sp_sesid;
	public ApplicationBase applicationBase;

	/**
	 * Reads "ifShowAll" from SystemSettings. A null or empty value gives true; anything else goes
	 * through Boolean.parseBoolean, so "TRUE" gives true while "yes" or "1" gives false.
	 */
	public void innitshowall() {
		SystemSettings systemSettings=new SystemSettings(MainTabUIBase.this);
		String ishowall=SystemSettings.GetValue(MainTabUIBase.this, "ifShowAll");
		systemSettings.Close();
		if(ishowall != null && !"".equalsIgnoreCase(ishowall)){
			ifShowAll=Boolean.parseBoolean(ishowall);
		}else{
			ifShowAll=true;
		}
	}

	/**
	 * These three localized strings are fetched during field initialization, when the activity
	 * object is constructed, before onCreate runs.
	 */
	String getCamListInfo = LocalResource.getInstance().GetString("getCamListInfo");
	String getCamListInfo2 = LocalResource.getInstance().GetString("getCamListInfo2");
	String getCamListInfo3 = LocalResource.getInstance().GetString("getCamListInfo3");
	/**
	 * Set to true when the user opens the deposit page; nothing in this class sets it back, so
	 * every later resume clicks refresh.
	 */
	private boolean needRefresh = false;

	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			if(btnRefresh != null){
				btnRefresh.performClick();
			}
		}else if ((ApplicationBase.getInstance().Customer == null || TextUtils.isEmpty(ApplicationBase.getInstance().Customer.GetUserType()) 
				|| ApplicationBase.getInstance().Customer.acctBalance == null) 
				&& mTabHost.getCurrentTab() == 4) {
			btnRefresh.performClick();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(LocalResource.getInstance().GetLayoutID("cameralist4tab"));
		mContext = this;

		applicationBase = ApplicationBase.getInstance();

		sp_sesid = getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
		// With no session id in memory, the one saved earlier is restored (an empty string if none
		// was ever saved) and mirrored into CommonParams.sesID; otherwise the current id is saved
		// for the next cold start.
		if (applicationBase.sessionID == null) {
			CommonParams.sesID = sp_sesid.getString("sesid", "");
			applicationBase.sessionID = CommonParams.sesID;
		} else {
			SharedPreferences.Editor et = sp_sesid.edit();
			et.putString("sesid", applicationBase.sessionID);
			et.apply();
		}

		CommonParams.refresh = false;

		// May be null when the setting was never stored.
		displayIfIsOnecolumn = SystemSettings.GetValue(MainTabUIBase.this, "displayIfIsOnecolumn");
		
		loadingInfo = (LoadingInfo) findViewById(LocalResource.getInstance().GetIDID("loadingInfo"));
	
		imagerefresh = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("imageViewrefresh"));
		clipsharetip = (TextView) findViewById(LocalResource.getInstance().GetIDID("clipsharetip"));
		segment_control_height = (TextView) findViewById(LocalResource.getInstance().GetIDID("segment_control_height"));
		multiimageViewrefresh = (IconTextView) findViewById(LocalResource.getInstance().GetIDID("multiimageViewrefresh"));
		multi_Screen_play_title = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_title"));
		multi_Screen_play_button = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_button"));
		multi_Screen_play_cancel = (TextView) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_cancel"));
		multi_Screen_play_selectnum = (TextView) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_selectnum"));
		Multi_screen_select_id = (TextView) findViewById(LocalResource.getInstance().GetIDID("Multi_screen_select_id"));
		multi_Screen_play_cb = (CheckBox) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_cb"));
		multi_Screen_play_cbtxt = (TextView) findViewById(LocalResource.getInstance().GetIDID("multi_Screen_play_cbtxt"));
		toolbarSearch = ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("toolbarSearch")));
		savedEmptyView = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("saved_empty"));

		imagetabsetting = ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("accountsettings")));
		imagetabsetting.setTag("1");
		imagetabsettingBack = ((ImageView) findViewById(LocalResource.getInstance().GetIDID("accountsettingsback")));
		tabtitle = (TextView) findViewById(LocalResource.getInstance().GetIDID("tabtitle"));
		cameraItemListouter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("cameraItemListouter"));
		// The grids are found by tag inside their outer containers rather than by id.
		listCamera = (PullToRefreshGridView) cameraItemListouter.findViewWithTag("cameraItemList_tag");
		
		sharedItemListouter = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("sharedItemListouter"));
		listCamera_shared = (PullToRefreshGridView)sharedItemListouter.findViewWithTag("sharedItemList_tag");
		listCamera_saved_clips = (PullToRefreshGridView)sharedItemListouter.findViewWithTag("clips_publishedItemList_tag");
		
		LinearLayout publishedItemListouter = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("publishedItemListouter"));
		listCamera_published = (PullToRefreshGridView)publishedItemListouter.findViewWithTag("publishedItemList_tag");

		// pull down to refresh and pull up to load more
		listCamera.setMode(PullToRefreshBase.Mode.BOTH);
		listCamera_shared.setMode(PullToRefreshBase.Mode.BOTH);
		listCamera_published.setMode(PullToRefreshBase.Mode.BOTH);
		listCamera_saved_clips.setMode(PullToRefreshBase.Mode.BOTH);

		// Each grid gets 5 pixels between columns.
		listCamera.getRefreshableView().setHorizontalSpacing(5);
		listCamera_shared.getRefreshableView().setHorizontalSpacing(5);
		listCamera_published.getRefreshableView().setHorizontalSpacing(5);
		listCamera_saved_clips.getRefreshableView().setHorizontalSpacing(5);

		cateTagOuter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("cateTagOuter"));
		cateTag = (TextView) findViewById(LocalResource.getInstance().GetIDID("cateTag"));
		tagclose = ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("cateTagClose")));
		howPublish = (TextView) findViewById(LocalResource.getInstance().GetIDID("howPublish"));
		linearlayoutforList = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("linearlayoutforList"));

		mTabs = (AnimTabsView) findViewById(LocalResource.getInstance().GetIDID("publiclisten_tab"));
		mSearchBarLayout = (SearchBarLayout)findViewById(LocalResource.getInstance().GetIDID("searchBarlayout"));
		mSearchBarLayout.setVisibility(View.GONE);
		mSegmentControl = (SegmentControl)findViewById(LocalResource.getInstance().GetIDID("segment_control"));
		
		headerHR = (TextView) findViewById(LocalResource.getInstance().GetIDID("headerHR"));
		headerHR.setVisibility(View.GONE);

		searchOuter = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("searchouter"));
		searchBtn = (Button) findViewById(LocalResource.getInstance().GetIDID("searchbtn"));
		cancelSearch = ((IconTextView) findViewById(LocalResource.getInstance().GetIDID("cancelsearch")));
        threeContent = (FrameLayout) findViewById(LocalResource.getInstance().GetIDID("container"));
		threeContent.setVisibility(View.VISIBLE);

		showTabSettingsView = (ScrollView) findViewById(LocalResource.getInstance().GetIDID("tabSetting"));
		accountScrollow = (ScrollView) findViewById(LocalResource.getInstance().GetIDID("scrollViewAccount"));

		txtVUserName1 = (TextView) findViewById(LocalResource.getInstance().GetIDID("txtViewUserName1"));	
		txtVEmailAddress1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewEmailAddress1"));
		txtVAccountType1 =(TextView) findViewById(LocalResource.getInstance().GetIDID("txtViewAccountType1"));
		txtVMaximumCameraLicenses1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewMaximumCameraLicenses1"));

		//For Free users only
		txtVServiceLevelVal = (TextView)findViewById(LocalResource.getInstance().GetIDID("ServiceLevelVal"));
		// Only the free service level opens a dialog. Remaining time is whole hours, truncated: an
		// expiry 50.5 hours away gives 50, which StringUtil turns into a days-and-hours string for
		// the "serviceLevel_freeNormal" text. An expiry at or before now shows
		// "serviceLevel_freeLimit". Nothing happens when there is no customer. RefreshUI removes
		// this listener for non-free accounts.
		txtVServiceLevelVal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String serviceLevelStr="";
				if (ApplicationBase.getInstance().Customer!=null){
					Date expireDate = StringUtil.UTCToLocalDate(StringUtil.StrToDateWithTT(ApplicationBase.getInstance().Customer.acctBalance.ExpirationDate));
					Calendar calendar =Calendar.getInstance();
					long nowTime=calendar.getTimeInMillis();

					if(expireDate.getTime()>nowTime)
					{							
						int expireHours = (int)((expireDate.getTime() - nowTime)/(3600*1000));	     
						String expire=StringUtil.convertHoursToDaysAndHours(expireHours);	
						serviceLevelStr = String.format(
								LocalResource.getInstance().GetString("serviceLevel_freeNormal"),
								expire);
					}
					else
					{	     
						serviceLevelStr = LocalResource.getInstance().GetString("serviceLevel_freeLimit");

					}			
					showServiceLevelMore(serviceLevelStr);
				}
			}

		});


		txtVUsedCameraLicenses1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewUsedCameraLicenses1"));
		txtVCashBalance1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewCashBalance1"));
		txtVCashBalance2 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewCashBalance2"));
		// Marks needRefresh so the balance reloads on return, then opens the auto-logon URL in a
		// browser. The deposit page, with its own sesID, is URL-encoded into gotoURL so its "?"
		// and "=" don't split the outer query: base + auto-logon + "?sesID=S&gotoURL=" +
		// encode(base + deposit + "?sesID=S").
		txtVCashBalance2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needRefresh = true;
				String URL = AppBase.getInstance().GetUrlBase()+LocalResource.getInstance().GetString("API_AutoLogon");
				String param = "?sesID="+ApplicationBase.getInstance().sessionID;
				URL+=param;
				String fundPage = AppBase.getInstance().GetUrlBase() + getString(LocalResource.getInstance().GetStringID("API_deposit").intValue())+"?sesID="+ApplicationBase.getInstance().sessionID;
				URL+="&gotoURL="+URLEncoder.encode(fundPage);
				Uri uri = Uri.parse(URL); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		txtViewRetention1 = (TextView) findViewById(LocalResource.getInstance().GetIDID("txtViewRetention1"));
		txtViewExpirationDate1 = (TextView)findViewById(LocalResource.getInstance().GetIDID("txtViewExpirationDate1"));
		tableRowExpirationDate = (TableRow)findViewById(LocalResource.getInstance().GetIDID("tableRowExpirationDate"));
		tableRowExpirationDate_bottom =(TextView)findViewById(LocalResource.getInstance().GetIDID("tableRowExpirationDate_bottom"));

		btnLogout = (TextView)findViewById(LocalResource.getInstance().GetIDID("btnLogout"));
		btnRefresh = (Button)findViewById(LocalResource.getInstance().GetIDID("btnRefresh"));
		freeTipLayout = (LinearLayout)findViewById(LocalResource.getInstance().GetIDID("account_freeTip_out"));
		issuesTipLayout = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("account_someissues"));
		myWebView = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("webbrowser"));
		myWebView_cameras = (ProgressWebView) findViewById(LocalResource.getInstance().GetIDID("webbrowserCameras"));
		inRootList = (ListView) findViewById(LocalResource.getInstance().GetIDID("inrootlist"));
		rootList = (ListView) findViewById(LocalResource.getInstance().GetIDID("rootlist"));
		// White background set in code, overriding the layout.
		rootList.setBackgroundColor(Color.rgb(255, 255, 255));

		profile_detail = (LinearLayout) findViewById(LocalResource.getInstance().GetIDID("profile_detail"));
		profile_detail.setVisibility(View.VISIBLE);
		// Stores the screen density in IjkVideoView's static mDensity field, which is shared by
		// all video views.
		getDensity(MainTabUIBase.this);//init mDensity
		innitshowall();//初始化ifShowAll的值
		// A fresh executor is made for each activity instance.
		threadPool = Executors.newSingleThreadExecutor();

		// Static back-reference so the tab view can reach this activity; it points to the latest
		// created instance.
		AnimTabsView.maintab =this;
		toolbar_cus = (RelativeLayout)findViewById(R.id.toolbar_cus);
		// addMainUI needs the views bound above. titleBarIcon is bound only after it, and
		// showHeadIcons uses it, so showHeadIcons must not run before onCreate ends.
		addMainUI();	
		titleBarIcon = (LinearLayout)findViewById(R.id.titleBarIcon);		
	}

	/**
	 * Opens an app store page through an ACTION_VIEW intent. If no app can handle it,
	 * startActivity throws and a "nobrowser" toast is shown instead. The View argument is not
	 * used.
	 */
	public void turnsmartto(View view){
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=dhq.CloudCamera");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
		}catch(Exception e){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainTabUIBase.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Same pattern as turnsmartto: opens the supported-devices web page, or toasts "nobrowser" if
	 * no app can open it.
	 */
	public void showallipcameras(View view){
		Uri uri = Uri.parse("https://www.vendor-site.example/Support/SupportedDevices.aspx");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
		}catch(Exception e){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainTabUIBase.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Same pattern: opens the virtual security system download page, or toasts "nobrowser".
	 */
	public void turnswebcam(View view){
		Uri uri = Uri.parse("https://www.vendor-site.example/software/Download_Virtual_Security_System.aspx");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
		}catch(Exception e){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainTabUIBase.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Same pattern: opens the bundled DVR solution page, or toasts "nobrowser".
	 */
	public void turntoDVRs(View view){
		Uri uri = Uri.parse("https://www.vendor-site.example/Device/BundledSolution.aspx");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
		}catch(Exception e){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainTabUIBase.this, R.string.nobrowser, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 获取屏幕像素密度
	 * @param context
	 */
	private void getDensity(Context context) {
		IjkVideoView.mDensity = UIUtil.getDensity(context);
	}

	/**
	 * Hides the loading indicator only if it is visible, so calling it when nothing is showing
	 * does nothing. mHandler calls it from most of its branches.
	 */
	protected void cancelProgress(){

		if(loadingInfo!=null&&loadingInfo.isShown())
		{
			loadingInfo.hide();
		}
	}

    /**
     * Built during field initialization. A Handler made without a Looper binds to the constructing
     * thread, which for an activity is the main thread, so every branch may touch views. Messages
     * are routed by msg.what.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
                // Code 1: toast msg.obj, so the sender must set obj.
                case 1:
                    cancelProgress();
                    Toast.makeText(MainTabUIBase.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Code 2: like code 1, but it also tears down the progress bar and centers the
                // toast 10 pixels down.
                case 2:
                    cancelProgress();
                    DestroyProgressBar();
                    Toast ftoast = Toast.makeText(MainTabUIBase.this, msg.obj.toString(), Toast.LENGTH_LONG);
                    ftoast.setGravity(Gravity.CENTER, 0, 10);
                    ftoast.show();
                    break;
                // Code 4: re-runs the refresh flow by clicking btnRefresh, the same way onResume
                // does.
                case 4:
                    cancelProgress();
                    DestroyProgressBar();
                    btnRefresh.performClick();
                    break;

                // Code 5: shows msg.obj after a fixed payment-failure prefix.
                case 5:
                    cancelProgress();
                    DestroyProgressBar();
                    alert("The payment process failed. " + msg.obj.toString());
                    break;

                // Code 6 picks the empty view by path mode: three backslashes for published, two
                // for shared, one for own cameras. The longest prefix is tested first because a
                // three-backslash mode also starts with two and one; a two-backslash mode fails
                // the first test and matches the second.
                case 6:
                    cancelProgress();
                    if (CommonParams.pathMode.startsWith("\\\\\\")) {
                        listCamera_published.setEmptyView(findViewById(LocalResource.getInstance().GetIDID("publish_empty")));
                    } else if (CommonParams.pathMode.startsWith("\\\\")) {
                        // Segment index 1 is the saved-clips list; any other index shows the
                        // shared list. Only the visible grid gets an empty view.
                        if (mSegmentControl.getCurrentIndex() == 1) {
                            listCamera_saved_clips.setVisibility(View.VISIBLE);
                            listCamera_shared.setVisibility(View.GONE);
                            listCamera_saved_clips.setEmptyView(findViewById(LocalResource.getInstance().GetIDID("saved_clips_empty")));
                        } else {
                            listCamera_saved_clips.setVisibility(View.GONE);
                            listCamera_shared.setVisibility(View.VISIBLE);
                            listCamera_shared.setEmptyView(findViewById(LocalResource.getInstance().GetIDID("share_empty")));
                        }

                    } else if (CommonParams.pathMode.startsWith("\\")) {
                        listCamera.setEmptyView(findViewById(LocalResource.getInstance().GetIDID("player_empty")));
                    }
                    break;
                // Code 7: arg1 == 2 reloads the web view with the current session. Any other arg1
                // hides loading and refills the account panel, and only when a customer is loaded.
                case 7:
                    if (msg.arg1 != 2) {
                        cancelProgress();
                        if (ApplicationBase.getInstance().Customer != null) {
                            RefreshUI();
                        }
                    } else {
                        refreshMyWebView();
                    }

                    break;
                // Code 10 starts the player. arg1 0 carries a camera name string and arg1 3
                // carries a CameraItem; any other case shows the no-data error.
                case 10:
                    loadingInfo.hide();
                    if (msg.arg1 == 0) {
                        // This player gets a path made of one backslash plus the name, the global
                        // folder id and a fixed "new type" and size of 100.
                        Intent intentCameraPlayer_new = MobileActivityBase.GetDestActiIntent("VCameraPlayer");
                        intentCameraPlayer_new.putExtra("camerapath", "\\" + msg.obj.toString());
                        intentCameraPlayer_new.putExtra("cameraid", CommonParams.GlobalfolderID);
                        intentCameraPlayer_new.putExtra("camType", "new type");
                        intentCameraPlayer_new.putExtra("camSize", 100L);
                        camNameForWait = null;
                        cameraDateForWait = null;

                        startActivity(intentCameraPlayer_new);

                        // Resets the saved bottom-tab index so the next addMainUI opens on the
                        // first tab.
                        CommonParams.setTab_bottom_pos = 0;
                    }
                    // This is chained to the arg1 == 0 branch above, so the no-data error is shown
                    // only when neither branch has started a player.
                    else if (msg.arg1 == 3 && msg.obj != null) {
                        // Copies the item id into the global folder id before it is passed as
                        // "cameraid".
                        CameraItem cItem = (CameraItem) msg.obj;
                        CommonParams.GlobalfolderID = cItem.ObjID;
                        Intent intentCameraPlayer = MobileActivityBase.GetDestActiIntent("VCameraPlayer");
                        intentCameraPlayer.putExtra("camerapath", cItem.ObjPath);
                        intentCameraPlayer.putExtra("shareid", cItem.ShareID);
                        intentCameraPlayer.putExtra("cameraid", CommonParams.GlobalfolderID);
                        intentCameraPlayer.putExtra("camType", cItem.SourceType);
                        intentCameraPlayer.putExtra("camSize", cItem.ObjSize);
                        intentCameraPlayer.putExtra("cameraModify", cItem.ModifyTime);
                        // The description is stored Base64-encoded and is decoded before it is
                        // handed to the player.
                        intentCameraPlayer.putExtra("cameraDES", Base64.getFromBASE64(cItem.Description));
                        intentCameraPlayer.putExtra("voteNum", cItem.UpVote);
                        intentCameraPlayer.putExtra("vistNum", cItem.viewNum);
                        intentCameraPlayer.putExtra("supportHistory", cItem.supportHistoryLive);
                        // This is an exact match, unlike the prefix tests of code 6, so only a
                        // mode of exactly three backslashes is flagged as published.
                        if (CommonParams.pathMode.equals("\\\\\\"))// published
                        {
                            intentCameraPlayer.putExtra("publish", "true");              
                        } else {
                            intentCameraPlayer.putExtra("publish", "false");
                        }

                        // Content type: 0 by default, 1 for exactly two backslashes (shared), 2
                        // for exactly three (published).
                        int playerType = 0;
                        if (CommonParams.pathMode.equals("\\\\"))
                            playerType = 1;
                        if (CommonParams.pathMode.equals("\\\\\\"))
                            playerType = 2;
                        intentCameraPlayer.putExtra("playerContentType", playerType);
                        // An item of the shared tab's saved clips plays as clips (PlayerBase reads "publish_clips").
                        if (playerType == 1 && mSegmentControl.getCurrentIndex() == 1)
                            intentCameraPlayer.putExtra("publish_clips", "true");
                        intentCameraPlayer.putExtra("cameraStatus", cItem.camStatus);
                        intentCameraPlayer.putExtra("customerIDinCamera", cItem.CreatorID);
                        intentCameraPlayer.putExtra("enableComment", cItem.enableComment);

                        // Live-view addresses are looked up in SystemSettings under keys made of a
                        // fixed prefix plus the camera id, so each camera has its own set.
                        intentCameraPlayer.putExtra("liveUrlInner", SystemSettings.GetValueByKey("LiveViewUrl1_" + cItem.ObjID));
                        intentCameraPlayer.putExtra("liveUrlInner2", SystemSettings.GetValueByKey("LiveViewUrl2_" + cItem.ObjID));
                        intentCameraPlayer.putExtra("liveUrlInner3", SystemSettings.GetValueByKey("LiveViewUrl3_" + cItem.ObjID));
                        intentCameraPlayer.putExtra("liveUrlInner4", SystemSettings.GetValueByKey("LiveViewUrl4_" + cItem.ObjID));
                        intentCameraPlayer.putExtra("liveUrlOuter", SystemSettings.GetValueByKey("ExternalHost_" + cItem.ObjID));
                        intentCameraPlayer.putExtra("liveUrlMac", SystemSettings.GetValueByKey("HarewareID_" + cItem.ObjID));

                        camNameForWait = null;
                        cameraDateForWait = null;

                        startActivity(intentCameraPlayer);

                        CommonParams.setTab_bottom_pos = 0;
                    } else {
                        String noVideoWarning = LocalResource.getInstance().GetString("player_nodata");
                        showError(noVideoWarning, LocalResource.getInstance().GetDrawableID("ic_action_error"));
                    }
                    break;
                // Code 19: shows the properties dialog only when device properties were picked;
                // any exception from show is printed and dropped.
                case 19:
                    cancelProgress();
                    if (ApplicationBase.getInstance().pickedDeviceProperties != null) {

                        PropertiesDialogFragment dialog = new PropertiesDialogFragment();
                        try {
                            dialog.show(((MainTabUIBase) mContext).getFragmentManager(), "PropertiesDialogFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Code 131 only hides the loading indicator.
                case 131:
                    cancelProgress();
                    break;
            }
			// Returning false lets Handler.handleMessage run too; here that is the default empty
			// method.
			return false;
		}
	});

	
	/**
	 * Ignores a null view or URL. It posts the load to the UI thread, so worker threads may call
	 * it; ImageLoader then fetches the image without blocking that thread.
	 */
	public void setImageViewOnUI(final ImageView imgView, final String urlStr) {
		if(imgView == null || urlStr == null)
			return;
		runOnUiThread(() -> ImageLoader.getInstance().displayImage(urlStr,imgView));
	}
	
	
	/**
	 * Refills the account tab from the loaded customer. Name, type and the service-level label are
	 * set first, and the rest only when a balance exists. Each check can add a clause to
	 * issueWarning, which is shown at the end.
	 */
	private void RefreshUI(){
		txtVUserName1.setText(ApplicationBase.getInstance().Customer.Username);
		String accType = ApplicationBase.getInstance().Customer.GetUserType();		
		txtVAccountType1.setText(accType);
		if (ApplicationBase.getInstance().Customer != null && ApplicationBase.getInstance().Customer.acctBalance != null) {

			ImageView HeadIcon = (ImageView)findViewById(R.id.accountIcon);
			setImageViewOnUI(HeadIcon, ApplicationBase.getInstance().Customer.headIcon);

			String nickname = ApplicationBase.getInstance().Customer.FirstName+" "+ApplicationBase.getInstance().Customer.LastName;
			String emailAddress = ApplicationBase.getInstance().Customer.EmailAddress;
			String showName=nickname;
            if((nickname.trim().equalsIgnoreCase("")||nickname.equalsIgnoreCase("null"))&&StringUtil.CheckEmail(emailAddress)){
				int index=emailAddress.indexOf("@");
				showName=emailAddress.substring(0, index);			
			}

			VerdanaTextView showNameT=(VerdanaTextView)findViewById(R.id.nickname);
			showNameT.setText(showName);

			VerdanaTextView emailT=(VerdanaTextView)findViewById(R.id.emailAddress);
			emailT.setText(emailAddress);

			String camerasLimitText = ApplicationBase.getInstance().Customer.acctBalance.UsedCameraLicenses+" / "+ApplicationBase.getInstance().Customer.acctBalance.MaximumCameraLicenses;
			String issueWarning ="";
			// Both license counts go through parseInt. With 3 used and 2 allowed the text reads "3
			// / 2 (exceeded)" in red and a warning clause is started; 2 of 2 stays black.
			int totalLimit = Integer.parseInt(ApplicationBase.getInstance().Customer.acctBalance.MaximumCameraLicenses);
			if(Integer.parseInt(ApplicationBase.getInstance().Customer.acctBalance.UsedCameraLicenses)>totalLimit)
			{
				camerasLimitText+=" (exceeded)";
				txtVMaximumCameraLicenses1.setText(camerasLimitText);
				txtVMaximumCameraLicenses1.setTextColor(Color.rgb(255, 0, 0)); // when camera limit exceeded
				txtVUsedCameraLicenses1.setTextColor(Color.rgb(255, 0, 0));
				issueWarning="Camera licenses exceeded";
			}
			else
			{
				txtVMaximumCameraLicenses1.setText(camerasLimitText);
				txtVMaximumCameraLicenses1.setTextColor(Color.rgb(0, 0, 0));// when camera limitation is normal
				txtVUsedCameraLicenses1.setTextColor(Color.rgb(0, 0, 0));
			}

			// The free check is a case-insensitive "contains". Non-free accounts show "Premium"
			// and lose the click listener set in onCreate; this method never re-attaches it.
			if(accType.toLowerCase().contains("free"))//For Free users only
			{						
				ColorStateList color =this.getResources().getColorStateList(R.color.textcolor6);
				txtVServiceLevelVal.setTextColor(color);

				txtVServiceLevelVal.setText(R.string.serviceLevel);
			}
			else//non-free service level
			{		
				txtVServiceLevelVal.setTextColor(Color.rgb(0, 0, 0));
				txtVServiceLevelVal.setText("Premium");
				txtVServiceLevelVal.setOnClickListener(null);
			}
			txtVUsedCameraLicenses1.setText(ApplicationBase.getInstance().Customer.acctBalance.UsedCameraLicenses);	
			txtVCashBalance1.setText(StringUtil.FormatCash(ApplicationBase.getInstance().Customer.acctBalance.CashBalance));
			// A negative balance turns red, shows the deposit link and adds a cash clause, joined
			// to earlier clauses with "; ". Zero or more hides the link.
			if (ApplicationBase.getInstance().Customer.acctBalance.CashBalance < 0) {
				txtVCashBalance1.setTextColor(Color.rgb(255, 0, 0)); // when bad balance
				if(!"".equalsIgnoreCase(issueWarning))
					issueWarning +="; Cash balance: $" + ApplicationBase.getInstance().Customer.acctBalance.CashBalance;
				else
					issueWarning="Cash balance: $"+ ApplicationBase.getInstance().Customer.acctBalance.CashBalance;
				txtVCashBalance2.setVisibility(View.VISIBLE);
			} else {
				txtVCashBalance1.setTextColor(Color.rgb(0, 0, 0)); // when balance is normal
				txtVCashBalance2.setVisibility(View.GONE);
			}
			txtViewRetention1.setText(ApplicationBase.getInstance().Customer.acctBalance.Retention+" days");
			// A future expiry containing "9999" is treated as unlimited and both expiry rows are
			// hidden; any other future date is shown in black. A past date is shown in red and
			// adds an expiry clause.
			Date ExpirationDate = StringUtil.UTCToLocalDate(StringUtil.StrToDateWithTT(ApplicationBase.getInstance().Customer.acctBalance.ExpirationDate));
			long nowtime = Calendar.getInstance().getTimeInMillis();
			if (ExpirationDate.getTime() > nowtime) {
				if(ApplicationBase.getInstance().Customer.acctBalance.ExpirationDate.contains("9999"))
				{
					// a year of 9999 means unlimited
					tableRowExpirationDate.setVisibility(View.GONE);
					tableRowExpirationDate_bottom.setVisibility(View.GONE);
				}
				else
				{
					txtViewExpirationDate1.setText(StringUtil.DateToStrWithtt(ExpirationDate));
				}
				txtViewExpirationDate1.setTextColor(Color.rgb(0, 0, 0));
			} else {
				txtViewExpirationDate1.setTextColor(Color.rgb(255, 0, 0));
				txtViewExpirationDate1.setText(StringUtil.DateToStrWithtt(ExpirationDate));
				if(!"".equalsIgnoreCase(issueWarning))
					issueWarning +="; Service expired.";
				else
					issueWarning="Service expired";
			}

			// The clauses are wrapped as "* " + clauses + ".", for example "* Camera licenses
			// exceeded; Cash balance: $" followed by the balance and a period, in red. With no
			// clauses the tip is hidden.
			if (!"".equalsIgnoreCase(issueWarning))// added for issues tip
			{
				issueWarning="* "+issueWarning+".";
				issuesTipLayout.setVisibility(View.VISIBLE); 
				TextView content = (TextView)findViewById(LocalResource.getInstance().GetIDID("account_issuesTip"));	
				content.setText(issueWarning);
				content.setTextColor(Color.rgb(255, 0, 0));
			} else {
				issuesTipLayout.setVisibility(View.GONE);
			}
			// For free service level
			if(freeTipLayout!=null){						
				// This check is case-sensitive and tests only the start of the type, unlike the
				// "contains" test above.
				if(ApplicationBase.getInstance().Customer.GetUserType().startsWith("Free")){
					freeTipLayout.setVisibility(View.VISIBLE);
				}else{
					freeTipLayout.setVisibility(View.GONE);
				}															
			}
		}
	}

	/**
	 * Reloads the web view with the current session id and passes refreshBadgeNum along; it does
	 * nothing if the view is missing.
	 */
	void refreshMyWebView() 
	{
		if(myWebView!=null)
			myWebView.reloadByNewSessionId(mContext,refreshBadgeNum);
	}

	/********加载菜单图标*******/
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Through reflection, calls the hidden setOptionalIconsVisible(true) on menus whose class
		// is MenuBuilder so item icons appear; any failure is printed and the menu opens without
		// icons.
		if(menu != null){
			if(menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * setup() is required before addTab on a TabHost found with findViewById. Each tab gets an
	 * inflated icon view and a content id, in this order: list, events, saved files, camera info,
	 * account.
	 */
	private void addMainUI() {	
		mTabHost = (TabHost) findViewById(LocalResource.getInstance().GetIDID("tabhostCameraList"));	
		mTabHost.setup();
		mTabHost.setCurrentTab(0);

		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator(getMenuItem(LocalResource.getInstance().GetDrawableID("btnviewer1")))
				.setContent(LocalResource.getInstance().GetIDID("linearlayoutforList")));
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
				.setIndicator(getMenuItem(LocalResource.getInstance().GetDrawableID("events")))
				.setContent(LocalResource.getInstance().GetIDID("msgcenter")));
		mTabHost.addTab(mTabHost.newTabSpec("tab3")
				.setIndicator(getMenuItem(LocalResource.getInstance().GetDrawableID("media")))
				.setContent(LocalResource.getInstance().GetIDID("savedfiles")));
		mTabHost.addTab(mTabHost.newTabSpec("tab4")
				.setIndicator(getMenuItem(LocalResource.getInstance().GetDrawableID("btncamera1")))
				.setContent(LocalResource.getInstance().GetIDID("scrollViewCamera")));
		
		mTabHost.addTab(mTabHost.newTabSpec("tab5")
				.setIndicator(getMenuItem(LocalResource.getInstance().GetDrawableID("btnaccount1")))
				.setContent(LocalResource.getInstance().GetIDID("account")));

		// Opens on the saved bottom-tab index and marks it light blue; this index must be 0 to 4.
		mTabHost.setCurrentTab(CommonParams.setTab_bottom_pos);
		if(mTabHost.getCurrentTabView()!=null){
			mTabHost.getCurrentTabView().setBackgroundColor(Color.rgb(76, 148, 255));// selected tab
		}

		// The other four tabs are found by adding 1 to 4 modulo 5 and are painted darker blue; for
		// index 2 these are tabs 3, 4, 0 and 1.
		mTabHost.getTabWidget().getChildAt((CommonParams.setTab_bottom_pos + 1)%5).setBackgroundColor(Color.rgb(71, 122, 204));
		mTabHost.getTabWidget().getChildAt((CommonParams.setTab_bottom_pos + 2)%5).setBackgroundColor(Color.rgb(71, 122, 204)); 
		mTabHost.getTabWidget().getChildAt((CommonParams.setTab_bottom_pos + 3)%5).setBackgroundColor(Color.rgb(71, 122, 204));
		mTabHost.getTabWidget().getChildAt((CommonParams.setTab_bottom_pos + 4)%5).setBackgroundColor(Color.rgb(71, 122, 204)); 
		mTabHost.getTabWidget().getChildAt((CommonParams.setTab_bottom_pos + 4)%5).setBackgroundColor(Color.rgb(71, 122, 204));
	}

	/**
	 * Settings panel bound in onCreate; showHeadIcons hides it when the account tab opens.
	 */
	ScrollView showTabSettingsView;

	/**
	 * Takes a zero-based tab index and adds one. Tab 1 shows the custom toolbar and hides the
	 * title bar. The other tabs hide the toolbar and show a titled bar, and the refresh icon
	 * appears only on tabs 2 and 5. Tab 3 hides rootList but leaves savedEmptyView alone. An index
	 * outside 0 to 4 changes nothing.
	 */
	void showHeadIcons(int CurrTabIndex) {

		switch (CurrTabIndex + 1) {
			case 1:
				tabtitle.setText(LocalResource.getInstance().GetStringID("app_name").intValue());
				tabtitle.setVisibility(View.GONE);
				toolbar_cus.setVisibility(View.VISIBLE);
				threeContent.setVisibility(View.VISIBLE);
				titleBarIcon.setVisibility(View.GONE);

				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);
				imagerefresh.setVisibility(View.GONE);
				savedEmptyView.setVisibility(View.GONE);
				break;
			case 2:
				tabtitle.setText(LocalResource.getInstance().GetStringID("eventcenter").intValue());
				tabtitle.setVisibility(View.VISIBLE);
				toolbar_cus.setVisibility(View.GONE);
				titleBarIcon.setVisibility(View.VISIBLE);
				imagerefresh.setVisibility(View.VISIBLE);
				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);
				savedEmptyView.setVisibility(View.GONE);
				break;
			case 3:
				tabtitle.setText(LocalResource.getInstance().GetStringID("savedfiles").intValue());
				tabtitle.setVisibility(View.VISIBLE);			
				toolbar_cus.setVisibility(View.GONE);
				titleBarIcon.setVisibility(View.VISIBLE);


				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);
				imagerefresh.setVisibility(View.GONE);
				rootList.setVisibility(View.GONE);
				break;
			case 4:
				tabtitle.setText(LocalResource.getInstance().GetStringID("aboutcamera").intValue());
				tabtitle.setVisibility(View.VISIBLE);
				toolbar_cus.setVisibility(View.GONE);
				titleBarIcon.setVisibility(View.VISIBLE);
				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);
				imagerefresh.setVisibility(View.GONE);
				savedEmptyView.setVisibility(View.GONE);
				break;
			case 5:
				tabtitle.setText(LocalResource.getInstance().GetStringID("accoutinfo").intValue());
				tabtitle.setVisibility(View.VISIBLE);
				toolbar_cus.setVisibility(View.GONE);
				titleBarIcon.setVisibility(View.VISIBLE);

				imagerefresh.setVisibility(View.VISIBLE);
				imagetabsetting.setVisibility(View.GONE);
				imagetabsettingBack.setVisibility(View.GONE);

				showTabSettingsView.setVisibility(View.GONE);
				accountScrollow.setVisibility(View.VISIBLE);
				break;			
		}
	}

	/**
	 * Inflates the "tab_item" layout with no parent and sets the icon as a centered background,
	 * giving the indicator view for one tab.
	 */
	public View getMenuItem(int resId) {
		View view = LayoutInflater.from(mContext).inflate(
				LocalResource.getInstance().GetLayoutID("tab_item"), null);
		ImageView imageView = (ImageView) view.findViewById(LocalResource.getInstance().GetIDID("icon"));
		imageView.setBackgroundResource(resId);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		return view;
	}

	/**
	 * Shows the service text in a dialog and colors it when it contains "limited". Tapping the
	 * first text closes the dialog and switches to tab index 3. The dialog is created before that
	 * listener so the listener can dismiss it.
	 */
	private void showServiceLevelMore(String serviceLevel){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Service Details");
		View layout=getLayoutInflater().inflate(R.layout.service_details, null);
		TextView secondTxt=(TextView)layout.findViewById(LocalResource.getInstance().GetIDID("secondStrTxt"));
		secondTxt.setText(serviceLevel);
		if (serviceLevel.contains("limited")) {
			secondTxt.setTextColor(Color.parseColor("#c45923"));
		}		
		builder.setView(layout);		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog=builder.create();
		View firstTxt=layout.findViewById(LocalResource.getInstance().GetIDID("firstStrTxt"));
		firstTxt.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mTabHost.setCurrentTab(3);					
			}
		});
		dialog.show();
	}
}
