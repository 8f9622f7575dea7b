/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, builds a text
 * report from the exception, package details and the fields of Build. It writes that report to a
 * timestamped file in the "crash" temporary folder, then picks the newest file there and offers
 * its contents through an email chooser. init must run first, since it captures the context and
 * the previous default handler that uncaughtException falls back to. The crashfile field is
 * shared: saving sets it to the new file and checkPreviousError overwrites it with the newest one
 * found.
 */
package dhq.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final boolean DEBUG = true;
	public static final String TAG = "CrashHandler";

	// CrashHandler instance
	private static CrashHandler INSTANCE;

	// Context
	public Context mContext;

	// System default UncaughtException processing class
	protected Thread.UncaughtExceptionHandler mDefaultHandler;

	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String CRASH_REPORTER_EXTENSION = ".txt";
	

	private String crashfile = "";

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static CrashHandler getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}

		return INSTANCE;
	}

	/**
	 * Init
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// Keeps the previous default handler before replacing it, so uncaughtException can still
		// pass the crash on once the report is saved.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	/**
	 * Processing exception
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException always returns true, so the branch depends only on whether init captured
		// a previous handler: with one, that handler receives the crash; without one, the thread
		// waits 3 seconds, then kills the process and exits.
		if (handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				if (DEBUG)
					Log.e(TAG, "Error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			
			System.exit(0);
		}
	}


	/**
	 * Shows the error toast, saves the crash report and sends the latest one.
	 *
	 * @param throwable
	 * @return always true
	 */
	protected boolean handleException(Throwable throwable) {
		// A null throwable skips the toast, report and email but still returns true.
		if (throwable == null) {

			return true;
		}
		final String msg = throwable.getLocalizedMessage();

		// Toast needs a thread with a prepared Looper, so a fresh thread gets one here while the
		// crashing thread goes on to save the report; loop() then blocks that thread for the rest
		// of the process.
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext,
						mContext.getString(LocalResource.getInstance().GetStringID("sys_error_occur")) + msg,
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		// Saving comes before sending, so the newest file in the crash folder is normally the
		// report just written.
		saveCrashInfoToFile(collectCrashInfo(throwable, mContext));

		// send the latest report
		sendPreviousReportsToServer();

		return true;
	}

	/**
	 * Sends msg as the body of an email, addressed and titled from string resources, through a
	 * chooser; the new-task flag allows starting it from a non-Activity context, and any failure
	 * to start is only logged.
	 */
	private void sendCrashInfoToDev(String msg) {
		Intent mailer = new Intent(Intent.ACTION_SEND);
    	mailer.putExtra(Intent.EXTRA_EMAIL,  new String[] { mContext.getString(LocalResource.getInstance().GetStringID("sys_error_reportemail")) });
        mailer.putExtra(Intent.EXTRA_TEXT, msg);
        mailer.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(LocalResource.getInstance().GetStringID("sys_error_reportsubject")));
        mailer.setType("message/rfc822");
        try {
			Intent chooser = Intent.createChooser(mailer, "Choose Email Client");
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			chooser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        mContext.startActivity(chooser);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}

	}

	/**
	 * save error log to file
	 *
	 * @param msg
	 * @return
	 */
	private boolean saveCrashInfoToFile(String msg) {
		// Appends the report to the shared cc_crashlog.txt log as well as writing the separate
		// per-crash file below.
		LogUtil.saveInfoToFile(0, "crash", "catch", msg, "cc_crashlog.txt");
		try {

			// The name embeds the current time in milliseconds, giving "crash_" plus that count
			// plus ".txt" inside the crash folder.
			crashfile = PathUtil.GetTemporaryFolder("crash") + "crash_" + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION;
			File reportFile = new File(crashfile);

			Log.d(TAG, "an error occured while writing report file..." + crashfile);

			reportFile.createNewFile();
			FileOutputStream trace = new FileOutputStream(reportFile);
			// getBytes uses the platform default charset, the same default the reader in
			// sendPreviousReportsToServer decodes with.
			trace.write(msg.getBytes());
			trace.flush();
			trace.close();

		} catch (Exception ioe) {
			Log.e(TAG, "an error occured while writing report file...", ioe);
			// ignore this one
			return false;
		}
		return true;
	}

	/**
	 * Returns the path of the most recently modified file in the crash folder, or "" if the folder
	 * is missing, empty or unlistable; the empty and unlistable cases end in the catch, not in a
	 * check.
	 */
	private String checkPreviousError() {
		String errorFile = "";
		try {
			File dir = new File(PathUtil.GetTemporaryFolder("crash"));
			if (dir.exists()) {
				File[] files = dir.listFiles();
				// newest file first
				Arrays.sort(files, new Comparator<File>() {

					@Override
					public boolean equals(Object obj) {
						return true;
					}

					@Override
					public int compare(File lhs, File rhs) {
						// Orders by descending lastModified: a positive difference means lhs is
						// newer, so it sorts first.
						long diff = lhs.lastModified() - rhs.lastModified();
						if (diff > 0) {
							return -1;
						} else if (diff == 0) {
							return 0;
						} else {
							return 1;
						}
					}
				});
				crashfile = files[0].getAbsolutePath();

				File t = new File(crashfile);
				if (t.exists()) {
					errorFile = crashfile;
				}
			}
		} catch (Exception ex) {
		}

		return errorFile;
	}

	/**
	 * Reads the newest crash file whole and hands its text to the email chooser; when no file is
	 * found, nothing happens.
	 */
	public void sendPreviousReportsToServer() {

		String path = checkPreviousError();
		if (!path.equalsIgnoreCase("")) {
			crashfile = path;
			FileInputStream fismine = null;
			try {
				File file = new File(crashfile);
				fismine = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Reads 10 KB chunks until read returns 0 or less; if opening failed, fismine stays
			// null and an empty body is sent.
			byte[] buffer = new byte[10 * 1024];
			StringBuilder strResult = new StringBuilder();
			while (fismine != null) {
				int len;
				try {
					len = fismine.read(buffer, 0, buffer.length);
					if (len <= 0) {
						break;
					}
					strResult.append(new String(buffer, 0, len));
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}

			sendCrashInfoToDev(strResult.toString());
			deleteErrorFile();
		}
	}

	/**
	 * collect the info of error
	 *
	 * @param throwable
	 * @param context
	 * @return
	 */
	public String collectCrashInfo(Throwable throwable, Context context) {

		// Builds the report in memory: date, package name, API level, version name and code, the
		// declared Build fields, the stack trace, then the customer ID, or 0 when no customer is
		// set.
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		try {

			
			//time now
			printWriter.append("Date  : " + new Date().toLocaleString() + "\n");
			
			//apk info
			PackageManager pm = context.getPackageManager();
			// A lookup failure only skips these package lines; the device fields and stack trace
			// are still written.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				printWriter.append("AppName : ");
				printWriter.append(pi.packageName + "\n");
				printWriter.append("ApiLevel : ");
				printWriter.append(Build.VERSION.SDK_INT + "\n");
				printWriter.append(VERSION_NAME + " : ");
				printWriter.append((pi.versionName == null ? "not set"
						: pi.versionName) + "\n");
				printWriter.append(VERSION_CODE + " : ");
				printWriter.append(pi.versionCode + "\n");
			}

		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG)
				Log.e(TAG, "Error while collect package info", e);
		}
		
		
		// device info
		Field[] fields = Build.class.getDeclaredFields();
		// Reads each declared field of Build by reflection; a field that can't be read is logged
		// and skipped instead of ending the report.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				printWriter.append(field.getName() + " : " + field.get(null) + "\n");
				if (DEBUG)
					Log.d(TAG, (field.getName() + " : " + field.get(null)));
			} catch (Exception e) {
				if (DEBUG)
					Log.e(TAG, "Error while collect crash info", e);
			}
		}
		
		//exception
		printWriter.append("\n----------------------------------------\nError : ");
		throwable.printStackTrace(printWriter);

		printWriter.append("\n----------------------------------------\nCustomerID : " 
				+ ((ApplicationBase.getInstance().Customer != null) ? ApplicationBase.getInstance().Customer.CustomerID : 0L));

		// Takes the text before the writer is closed; the trace is then also printed to standard
		// error.
		String stacktrace = result.toString();

		printWriter.close();

		throwable.printStackTrace();

		return stacktrace;

	}

	public void deleteErrorFile() {

	}

	/**
	 * Starts cls as a new task with the extra toRestart set to true, logs the restart, then kills
	 * this process and exits.
	 */
	public void restart(Class<?> cls) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("toRestart", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// without this flag , it
														// may
														// throw exception.
		mContext.startActivity(intent);

		LogUtil.saveInfoToFile(0, "logfile::", "background", "-----restart(Class<?> cls)",
				"cc_crashlog.txt");

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
