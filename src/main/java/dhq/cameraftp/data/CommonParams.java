/*
 * Holds process-wide static state and constant keys for the viewer. Mutable flags, counters and
 * ids are set and read by different screens. Final strings name preference entries, sort settings
 * and notification values. Every field is static, so values last as long as the process and are
 * shared by all activities, but nothing here saves them to storage.
 */
package dhq.cameraftp.data;

public class CommonParams 
{
	public static boolean fromloginviecameras = false;
	
	public static int listViewItemNum = 0;
	public static int listViewItemNum_published = 0;
	public static int listViewItemNum_shared = 0;
	public static int listViewItemNum_saved_clips = 0;
	
	
	public static int mTabsNowPosition = 0;
	
	public static boolean canUseGPRS = false;
	public static boolean shouldRefreshBypublish = false;
	/**
	 * Two-slot array, both slots 0 at start; readers and writers must agree on what each index
	 * holds.
	 */
	public static long[] shouldRefreshByComment = { 0, 0 };
	public static long shouldRemoveByComment = 0;
	public static boolean frompublishComments = false;
	public static boolean inSearchProcess = false;
	public static long GlobalfolderID = 0;
	public static String GlobalselectedCameraName;
	public static final String FILE_TYPE = "image/*;video/*";
	/**
	 * The Java literal is one backslash character, and the field is non-final, so it can be
	 * reassigned at runtime.
	 */
	public static String pathMode = "\\";
	public static String bySomeOne = "";
	
	public static int setTab_bottom_pos;

	/**
	 * Since this lock is static and final, every block that synchronizes on it shares one monitor
	 * across the whole app.
	 */
	public static final Object listLocker = new Object();	
	
	public static final String RateScheduleTaskTag = "RatingTask";
	public static final long RateScheduleExecuteTime = 8;
	public static final long RateScheduleStartTime = 60000;
	
	public static long lastCheckGprsTime = 0;
	
	public static final String Sort_Field = "sortBy_my_new";
	public static final String Sort_Direct = "SortDirect_my_new";
	
	public static final String Sort_Field_shared = "sortBy_shared_new";
	public static final String Sort_Direct_shared = "SortDirect_shared_new";
	
	public static final String Sort_Field_public_cams = "sortByUpload_public_cams";
	public static final String Sort_Direct_public_cams = "SortDirect_public_cams";
	
	public static final String Sort_Field_my_clips = "sortBy_my_clips";
	public static final String Sort_Direct_my_clips = "SortDirect_my_clips";
	
	public static final String Sort_Field_all_clips = "sortBy_all_clips";
	public static final String Sort_Direct_all_clips = "SortDirect_all_clips";
	

	public static final String category_public_cams = "category_public_cams";
	public static final String searchkey_public_cams = "searchkey_public_cams";
	
	public static final int use_notification_code = 25689;
	
	public static boolean refresh = false;
	public static boolean refresh_shared = false;
	public static boolean finished = true;
	
	/**
	 * Null until some caller assigns a session id; nothing here sets it.
	 */
	public static String sesID;
	/**
	 * Default page size is 1000, and callers may change it because the field is not final.
	 */
	public static int pageSize = 1000;
	public static int pageNum;
	
	public static final String channelID = "2783587";
	public static final String channelName = "CameraFTP";
	public static final String groupKey = "Viewer.CameraFTP.com";
	
	/**
	 * These key names are non-final Strings; numlockBase writes "no" under pinUIOpenedKey whenever
	 * it clears the saved PIN.
	 */
	public static String pinUIOpenedKey = "isPinUIOpened";
	public static String bioUIOpenedKey = "isBioUIOpened";
	
	public static String bindSecPwdKey = "bindedSecPwd";
	public static String isChecked_bioKey = "isChecked_bio";
	public static String isChecked_HisDirect = "isChecked_his_direct";
	
	//sharedPreferences file name
	public static String appName_spKey = "CameraFTPViewer";
	/**
	 * These are key names inside the preferences file named by appName_spKey, which numlock
	 * screens open with getSharedPreferences.
	 */
	public static String ShowRatingUI_spKey = "ShowRatingUI";
	public static String RatingHasShowedStr = "RateHasShowedStr";
	public static String RatingLastCheckValue_spKey = "RatingLastCheckValue";
	
	//some items should be refreshed because of wrong path in local
	public static long sholdRestByWrongPathInPublished = 0;
	//0:path	1:fileid
	public static String[] sholdRestByWrongPathInPublishedDatas = { "", "" };
}
