/*
 * Application subclass that holds process-wide state: the logged-on customer, API helpers, a cache
 * of locked files grouped by server folder, and the transfer task manager and service. The
 * constructor sets the static singleton, so static helpers can use getInstance once the app object
 * exists. onCreate registers the API hosts with CheckRemoteServer, then sets up XLog console and
 * file output, then installs the HTTPS hostname verifier. StartTransferTasks creates the
 * TransferTaskManager lazily, starts and binds TransferTaskService when work is pending, and keeps
 * a reference to the bound service so notifications can be routed to it.
 */
package dhq.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.DeviceProperties;
import dhq.common.data.LockFileInfo;
import dhq.common.data.LockedFilesDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.data.TransferTaskDBOperate;
import dhq.common.itface.ShowStateCallBack;
import dhq.common.util.xlog.LogConfiguration;
import dhq.common.util.xlog.Terminal;
import dhq.common.util.xlog.XLog;
import dhq.common.util.xlog.flattener.ClassicFlattener;
import dhq.common.util.xlog.interceptor.BlacklistTagsFilterInterceptor;
import dhq.common.util.xlog.printer.AndroidPrinter;
import dhq.common.util.xlog.printer.Printer;
import dhq.common.util.xlog.printer.file.FilePrinter;
import dhq.common.util.xlog.printer.file.backup.FileSizeBackupStrategy;
import dhq.common.util.xlog.printer.file.clean.FileNumsCleanStrategy;
import dhq.common.util.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.io.File;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ApplicationBase extends MultiDexApplication {
	public static boolean CanReLogon = true;
	public static long lastLogonTime = 0;
	private static ApplicationBase singleton;

	public static ShowStateCallBack maskCall = null;
	public static HashMap<String, Long> publishList = new HashMap<String, Long>();
	public static HashMap<String, Long> shareList = new HashMap<String, Long>();
	public static HashMap<String, String> dropboxList = new HashMap<String, String>();
	public static HashMap<String, String> favoriteList = new HashMap<String, String>();
	/**
	 * The outer key is a folder path ending in a backslash, and the inner map is keyed by the full
	 * server path of each locked file in that folder.
	 */
	public static HashMap<String, HashMap<String, LockFileInfo>> LockedFiles = new HashMap<String, HashMap<String, LockFileInfo>>();
	private static String versionName = "";

	protected Typeface VerdanaTypeFace;
	protected Typeface iconTypeFace;

	private static final int MAX_NUM = 5;

	public static ApplicationBase getInstance() {
		return singleton;
	}
	
	public static LockFileInfo getLockedFileByPath(String serverPath) {
		LockFileInfo rFileInfo = null;
		try {
			// The parent folder is everything up to and including the last backslash, e.g.
			// "\a\b.txt" gives "\a\"; a path with no backslash maps to the key "". Any exception,
			// such as a null path, is printed and null is returned.
			String path = serverPath.substring(0, serverPath.lastIndexOf("\\") + 1);
			if (LockedFiles.containsKey(path)) {
				rFileInfo = LockedFiles.get(path).get(serverPath);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return rFileInfo;
	}
	
	public static void removeOneLockedFileByPath(String serverPath) {
		try {
			String path = serverPath.substring(0, serverPath.lastIndexOf("\\") + 1);
			if (LockedFiles.containsKey(path)) {
				// An emptied inner map is left in place for the folder.
				LockedFiles.get(path).remove(serverPath);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addOneLockedFileByPath(String serverPath, LockFileInfo lockedFileInfo) {
		try {
			String path = serverPath.substring(0, serverPath.lastIndexOf("\\") + 1);
			// The folder's inner map is created on first use.
			if (LockedFiles.containsKey(path)) {
				LockedFiles.get(path).put(serverPath, lockedFileInfo);
			}
			else {
				HashMap<String, LockFileInfo> hashMap = new HashMap<String, LockFileInfo>();
				hashMap.put(serverPath, lockedFileInfo);
				LockedFiles.put(path, hashMap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the cached lock entries for one folder with the rows from LockedFilesDBCache for
	 * the current customer. It does nothing when no one is logged on or the path is null or empty.
	 */
	public static void setupDataWithCurrentPath(String currentPath) {
		try {
			if (!getInstance().Customer.IsLogon() || currentPath==null || currentPath.equalsIgnoreCase("")) {
				return ;
			}
			LockedFilesDBCache lockedFilesDBCache = new LockedFilesDBCache(getInstance().getApplicationContext());
			HashMap<String, LockFileInfo> hashMap = lockedFilesDBCache.GetCachedItemsByParentPath(currentPath, String.valueOf(getInstance().GetCustomID()));
			Log.e("lockUnlock--", currentPath + "--- lockFiles.size() = " + hashMap.size());
			if (currentPath.endsWith("\\")) {
			}
			else {
				// Adds the trailing backslash so the key has the same form as the parent paths
				// derived in the lookup helpers above.
				currentPath += "\\";
			}
			// Removing first and putting only when rows exist means a folder with no locks ends up
			// with no entry at all.
			LockedFiles.remove(currentPath);
			if (hashMap.size()>0) {
				LockedFiles.put(currentPath, hashMap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Typeface getVerdanaTypeFace() {
		return VerdanaTypeFace;
	}

	public Typeface getIconTypeFace() {
		return iconTypeFace;
	}

	public String sessionID = "";

	public Customers Customer;

	public APIUtil apiUtil;

	public DeviceProperties pickedDeviceProperties;

	public TransferTaskManager transTskManager = null;

	public boolean Shutdown = false;

	public RefreshAPPUI mRefreshAPPUI = null;

	public String InternetState = "11";

	public boolean HostReachable = true;

	public CrashHandler crashHandler = null;

	public String appName_spKey = "";

	public long GetCustomID() {
		// A missing Customer is reported as ID 0, the same as a customer that is not logged on.
		if (Customer == null)
			return 0;
		return Customer.CustomerID;
	}
	
	/**
	 * When the current ID is 0, this falls back to the ID stored in SystemSettings under
	 * CustomIDNotZeroWithNewest. A missing or unparsable value is logged, and 0 is returned.
	 */
	public long GetCustomIDNotZeroWithNewest() {
		long customID = GetCustomID();
		if (customID==0) {
			try {
				String value = SystemSettings.GetValueByKeyWithNoUserID("CustomIDNotZeroWithNewest");
				customID = Long.parseLong(value);
			} catch (Exception e) {
				XLog.logINFOToFile("GetCustomIDNotZeroWithNewest--", e.getMessage());
			}
		}
		return customID;
	}

	/**
	 * An empty value means the API_Host string resource is used; SetHost replaces it.
	 */
	private String m_host = "";

	public String GetHTTPer() {
		String httper = "http://";
		// Plain http is used only when Utils.isLocalHost reports a local host.
		if (!Utils.isLocalHost()) {
			httper = "https://";
		}
		return httper;
	}
	
	/**
	 * Resolves API_Host by resource ID through getString, and ignores both m_host and
	 * CheckRemoteServer.hostInUse.
	 */
	public String GetUrlBaseOld() {
		String urlBase = "http://";
		if (!Utils.isLocalHost()) {
			urlBase = "https://";
		}
		urlBase += getString(LocalResource.getInstance().GetStringID("API_Host"));
		return urlBase;
	}

	public String GetUrlBase() {
		String urlBase = "http://";
		if(!Utils.isLocalHost()){
			urlBase = "https://";
		}
		if (CheckRemoteServer.hostInUse.equalsIgnoreCase("")) {
			if (m_host.equalsIgnoreCase(""))
				urlBase += LocalResource.getInstance().GetString("API_Host");
			else {
				urlBase += m_host;
			}
		}
		else {
			urlBase += CheckRemoteServer.hostInUse;
		}
		return urlBase;
	}

	/**
	 * Gives the host without a scheme and does not consult CheckRemoteServer.
	 */
	public String GetHostBase() {
		if (m_host.equals(""))
			return getString(LocalResource.getInstance().GetStringID("API_Host"));
		return m_host;
	}

	public String GetHost() {
		// The candidates must be registered before CheckRemoteServer picks an available server
		// from them.
		initHost();
		String hostName = CheckRemoteServer.GetAvailableServer(false);
		return hostName;
	}

	/**
	 * Registers the primary host (the m_host override, or else the resource value) under API_Host
	 * and the secondary resource host under API_Host2.
	 */
	public void initHost() {
		if (m_host.equalsIgnoreCase(""))
		{
			CheckRemoteServer.initData("API_Host", LocalResource.getInstance().GetString("API_Host"));
		}
		else
			CheckRemoteServer.initData("API_Host", m_host);
        CheckRemoteServer.initData("API_Host2",LocalResource.getInstance().GetString("API_Host2"));
	}

	/**
	 * The new host takes effect the next time initHost or GetUrlBase runs; it does not change a
	 * hostInUse value already chosen.
	 */
	public void SetHost(String host) {
		m_host = host;
	}

	public MemoryCache Cache;

	public ApplicationBase() {
		super();
		// Assigned here rather than in onCreate, so getInstance and the fields below are ready
		// before any lifecycle callback runs.
		singleton = this;
		Customer = new Customers();
		apiUtil = new APIUtil(this);
		pickedDeviceProperties = new DeviceProperties();
		Cache = new MemoryCache();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 重置HOST
		initHost();

		initXLog();
		initHttpsVerify();

		// Logged only after initXLog has configured the printers.
		XLog.log("ApplicationBase", Terminal.Console, 4, ">>>");
	}

	@Override
	public final void onLowMemory() {
		XLog.log("ApplicationBase", Terminal.Console, 4,
				"onLowMemory()::" + ApplicationBase.getInstance().sessionID);
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		XLog.log("ApplicationBase", Terminal.Console, 4, "Shutdown()::" + ApplicationBase.getInstance().sessionID);
		// Sets the flag that other code reads to tell that the app is shutting down.
		ApplicationBase.getInstance().Shutdown = true;

		super.onTerminate();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		XLog.log("ApplicationBase", Terminal.Console, 4,
				"onConfigurationChanged()::" + ApplicationBase.getInstance().sessionID);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The result is cached in the static versionName, e.g. "1.2 Build 34". GetAppVersionNeat
	 * shares that field, so whichever method fills it first decides the format both return. If the
	 * package lookup fails or the versionName is empty, "" is returned and the lookup is tried
	 * again on the next call.
	 */
	public String GetAppVersion() {
		if (!versionName.equals(""))
			return versionName;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			String vn = packageInfo.versionName;
			String vc = "" + packageInfo.versionCode;

			if (vn != null && vn.length() > 0) {
				versionName = vn + " Build " + vc;
			}
		} catch (Exception e) {
		}

		return versionName;
	}
	
	/**
	 * This returns the same value as GetAppVersion but in the form "1.2.34"; it shares the
	 * versionName cache described there.
	 */
	public String GetAppVersionNeat() {
		if (!versionName.equals(""))
			return versionName;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			String vn = packageInfo.versionName;
			String vc = "" + packageInfo.versionCode;

			if (vn != null && vn.length() > 0) {
				versionName = vn + "." + vc;
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return versionName;
	}

	public String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	/**
	 * 得到跳转的实例。
	 */
	public static Intent GetDestActiIntent(String acti) {
		// Builds an explicit intent from the class name package + "." + acti, e.g. "MainActivity"
		// gives "<package>.MainActivity".
		Intent intent = new Intent();
		intent.setClassName(ApplicationBase.getInstance().getApplicationContext(), GetFullActivityName(acti));
		return intent;
	}

	/**
	 * 取得完整的Activity名字。
	 */
	protected static String GetFullActivityName(String acti) {
		String pakg = PackageUtil.GetThisPackageName();
		return pakg + "." + acti;
	}

	/**
	 * Callback that the UI registers in mRefreshAPPUI; CloseTransService calls it with
	 * refreshContentList.
	 */
	public interface RefreshAPPUI {
		void refreshAppUI(RefreshUICode uiCode);
	}

	public enum RefreshUICode {
		refreshBottomMenu, refreshContentList,
	}

	/**
	 * 初始化 XLog
	 */
	private void initXLog() {
		// Integer.MIN_VALUE lets every log level through, and the interceptor drops the three
		// listed tags. Output goes to logcat and to a file named "log" in the logfile folder under
		// the app private path. That file is backed up once it reaches 1048576 bytes (1 MiB), and
		// at most 5 files are kept.
		XLog.init(
				/* Configuration */
				new LogConfiguration.Builder()

						/* Log level */
						.logLevel(Integer.MIN_VALUE)

						/* Tag */
						.tag("X-LOG")

						/* Blacklist */
						.addInterceptor(new BlacklistTagsFilterInterceptor("blacklist1", "blacklist2", "blacklist3"))

						/* Build */
						.build(),

				/* Printer */
				new Printer[]{new AndroidPrinter(), new FilePrinter.Builder(new File(PathUtil.GetAppPrivatePath(), "logfile").getPath())

						/* For print the log info into a file */
						.fileNameGenerator(new ChangelessFileNameGenerator("log"))

						/* Backup Strategy */
						.backupStrategy(new FileSizeBackupStrategy(1048576L))

						/* Specify the strategy when the old log files are saving off */
						.cleanStrategy(new FileNumsCleanStrategy(5))

						/* Flatten */
						.flattener(new ClassicFlattener())

						/* Build */
						.build()});
	}

	private void initHttpsVerify() {
		// 使用系统默认的主机名校验
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// The wrapper delegates every check to the platform default verifier that was captured
		// above, so each verify returns what the default one returns.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return defaultVerifier.verify(hostname, session);
			}
		});
	}

	/**
	 * Only on API 23 and above: if the app is already exempt from battery optimization, this opens
	 * the general settings list; otherwise it opens the request screen for this package.
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
	 * context, not from an activity.
	 */
	public void checkStandby() {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			try {
				String packageName = getPackageName();
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

				Intent intent = new Intent();

				if (powerManager.isIgnoringBatteryOptimizations(packageName))
					intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				else { // 跳转到系统设置单个电池优化设置页面
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public TransferTaskService transTasksService = null;

	public static Intent createTransServiceIntent() {
		// The component is set both by class and by name, and FLAG_INCLUDE_STOPPED_PACKAGES lets
		// the intent reach the package even while it is in the stopped state.
		Intent intent = new Intent(getInstance().getApplicationContext(), TransferTaskService.class);
		intent.setClassName(getInstance().getApplicationContext(), "dhq.common.util.TransferTaskService");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setAction("dhq.common.util");
		return intent;
	}

	/**
	 * The manager and its notification callback are each created only once. The callback forwards
	 * a message to the bound service on API 26 and above, and starts the service when none is
	 * bound. The service is started only when there are unfinished tasks that are not paused or
	 * addCheckOrTrans is set, but StartTransfers is called on every invocation.
	 */
	public void StartTransferTasks() {
		if (getInstance().transTskManager == null)
			getInstance().transTskManager = new TransferTaskManager(getInstance().getApplicationContext());
		/* TransferTaskService Refresh UI CallBack */
		if (getInstance().transTskManager.notifyCall == null)
			getInstance().transTskManager.setNotifyCall(new TransferTaskManager.NotifyNotificationCall() {

				@Override
				public void notifyNotification(String title, String subtitle, String color, String ticket,
						int offSet) {
					try {
						if (ApplicationBase.this.transTasksService != null) {
							if (Build.VERSION.SDK_INT >= 26)
								ApplicationBase.this.transTasksService.showMsg(title, subtitle, color, ticket, offSet);
						} else {
							startTransService();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});
		XLog.logINFOToFile("ApplicationBase",getInstance().transTskManager.ifContainsUnFinishedTasksWithoutPaused() + " :: "
				+ getInstance().transTskManager.addCheckOrTrans);

		/* 开启 传输服务 */
		if (getInstance().transTskManager.ifContainsUnFinishedTasksWithoutPaused()
				|| getInstance().transTskManager.addCheckOrTrans) {
			XLog.logINFOToFile("ApplicationBase",getInstance().transTskManager.ifContainsUnFinishedTasksWithoutPaused() + " :: "
					+ getInstance().transTskManager.addCheckOrTrans);
			startTransService();
		}

		/* 开启传输任务 */
		XLog.logINFOToFile("ApplicationBase","TransTask start --");
		getInstance().transTskManager.StartTransfers();
	}

	/**
	 * On API 26 and above the service is started with startForegroundService, under which Android
	 * requires it to call startForeground soon after. Every call also binds with a new
	 * ServiceConnection using BIND_IMPORTANT. When the service connects, its reference is stored,
	 * it receives this connection, and its close callback clears the stored reference.
	 */
	public void startTransService() {
		/* 开启传输服务 */
		Intent intent = createTransServiceIntent();
		if (Build.VERSION.SDK_INT >= 26)
			getInstance().getApplicationContext().startForegroundService(intent);
		else
			getInstance().getApplicationContext().startService(intent);
		getApplicationContext().bindService(intent, new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder ibinder) {
				TransferTaskService.Binder binder = (TransferTaskService.Binder) ibinder;
				ApplicationBase.this.transTasksService = binder.getService();
				transTasksService.setConnection(this);
				transTasksService.setCloseCallBack(() -> ApplicationBase.this.transTasksService = null);
			}
		}, Context.BIND_IMPORTANT);
	}

	/**
	 * Does nothing unless a service is bound; after asking the service to close, it tells a
	 * registered UI to refresh its content list.
	 */
	public void CloseTransService() {
		if (ApplicationBase.this.transTasksService != null) {
			ApplicationBase.this.transTasksService.closeService();
			if (mRefreshAPPUI != null) {
				mRefreshAPPUI.refreshAppUI(RefreshUICode.refreshContentList);
			}
		}
	}

	/**
	 * Queries the transfer task table for the current customer and returns true only when the
	 * cursor is non-null and has at least one row.
	 */
	public synchronized boolean ifContainsUnFinishedTasksWithoutPaused() {
		TransferTaskDBOperate transTaskDBOperate = new TransferTaskDBOperate(getApplicationContext(),getInstance().GetCustomID());

		Cursor curTrans = transTaskDBOperate.loadUncompletedRecordWithoutPaused();

		if (curTrans != null && curTrans.getCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void playTutorial() {

	}

}
