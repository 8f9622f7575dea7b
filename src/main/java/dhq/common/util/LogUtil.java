/*
 * Writes debug and diagnostic text to files under the app's storage. saveInfoToFile and log depend
 * on enableDebug and append to an hourly file through the shared ccdebugfile path, which
 * logInfoToFile reads. The logInfoToFileTemp family always writes: each call adds a timestamped
 * line to a named file under logfile/ and starts the file over past a size limit in KB. The named
 * wrappers fix that file name and limit for each feature.
 */
package dhq.common.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogUtil
{
	public static final String NetState = "NetState";
	public static final String UploadAPIName = "upload";
	public static final String LockProcess = "LockProcess";
	public static final String BackupFeatureName = "Backup";
	
	/**
	 * Controls only saveInfoToFile and log; the logInfoToFileTemp family ignores it.
	 */
	public static boolean enableDebug = false;


	/**
	 * Set by saveInfoToFile and logInputStream and read by logInfoToFile, so the last setter
	 * decides where the next line goes.
	 */
	public static String ccdebugfile = "";

	public static void saveInfoToFile(int mode, String folderName, String info, String body, String fileName) {
		if(!enableDebug) return;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
		Calendar calendar = Calendar.getInstance();
		// Only body reaches the file. mode, folderName and info are not used.
		String headline = "\n\nL --- " + body + " --- " + "\n" + sdf.format(calendar.getTime()) ;
		// The fileName argument is replaced by year_month_day_hour.txt. The month counts from 1
		// and no part is zero-padded, so each hour starts a new file.
		fileName = calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH)+1) + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + ".txt";
		ccdebugfile = PathUtil.GetTemporaryFolder("logfile") + fileName;
		logInfoToFile( headline );
	}
	public static void log(String info) {
		if (enableDebug) {
			saveInfoToFile(0, "logfile::", "background", info, "second_log.txt");
		}
	}
	public static void logInputStream(InputStream is)
	{
		try {
			ccdebugfile = PathUtil.GetTemporaryFolder("logfile") + "ccdebuglog.txt";
			File file = new File(ccdebugfile);
			if(!file.exists()) file.createNewFile();
			// Opened without append, so each call overwrites ccdebuglog.txt with the whole stream.
			FileOutputStream fout = new FileOutputStream(file);
			byte [] bb = new byte[1024];
			int len;
			while( (len = is.read(bb)) > 0 )
				fout.write(bb,0,len);
			is.close();
			fout.close();
		} catch (Exception e)
		{
			Log.e("ccdebuglog", "an error occured while writing log file...", e);
		}
	}
	/**
	 * Appends to whatever ccdebugfile names, so that field must be set first. Returns false on any
	 * I/O failure.
	 */
	private static boolean logInfoToFile(String info)
	{
		try {
				File file = new File(ccdebugfile);
				if(!file.exists()) file.createNewFile();
				FileWriter fwriter = new FileWriter(ccdebugfile,true);
				BufferedWriter bwriter = new BufferedWriter(fwriter);
				PrintWriter pwriter = new PrintWriter(bwriter);
				pwriter.println(info);
				pwriter.flush();
				pwriter.close();
				return true;
		} catch (Exception e)
		{
			Log.e("ccdebuglog", "an error occured while writing log file..." + info, e);
			return false;
		}
	}

	public static void logNotifyImg(String info) {
		logInfoToFileTemp("NotifyImg",info);
	}
	// appends a timestamped line; the file is recreated once it exceeds logSize KB
	public static boolean logInfoToFileTempBase(String dirName,String info,final long logSize)
	{
		// dirName is the last path segment and names the log file itself. If logfile/ does not
		// exist, createNewFile throws, and the method logs the error and returns false.
		String Path = PathUtil.GetAppPrivatePath() + "logfile/" + dirName;
		try {
			File file = new File(Path);
			if(!file.exists()) file.createNewFile();
			else
			{
				// The limit is in KB: 3000 gives 3,072,000 bytes. Past that size the file is
				// deleted and recreated empty before the append.
				if(file.length() > (logSize*1024))
				{
					file.delete();
				}
				file.createNewFile();
			}
			FileWriter fwriter = new FileWriter(Path,true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			PrintWriter pwriter = new PrintWriter(bwriter);
			info = StringUtil.DateToDHMS(new Date()) + " : " + info;
			pwriter.println(info);
			pwriter.flush();
			pwriter.close();
			return true;
		} catch (Exception e)
		{
			Log.e("debuglog", "an error occured while writing log file..." + info, e);
			return false;
		}
	}
	public static boolean logInfoToFileTemp(String dirName, String info)
	{
		// Default limit of 3000 KB; the backup and upload logs below use 10000 KB.
		return logInfoToFileTempBase(dirName, info, 3000L);
	}

	public static boolean logInfoToFileTemp2(String dirName,String info,final long logSize)
	{
		return logInfoToFileTempBase(dirName, info, logSize);
	}

	public static boolean logBackUpInfoToFile(String info){
		return logInfoToFileTemp2(BackupFeatureName,info,10000L);
	}

	public static boolean logNetStateInfoToFile(String info){
		Log.e(NetState, info);
		return logInfoToFileTemp(NetState,info);
	}
	public static boolean logLockProcessInfoToFile(String info){
		return logInfoToFileTemp(LockProcess,info);
	}
	public static boolean logUploadAPIInfo(String info){
		return logInfoToFileTemp2(UploadAPIName,info,10000L);
	}

	public static void logWebRTC_debugInfo(String info){
		logInfoToFileTemp("WebRTC_debugInfo_chromium:", info);
	}

	public static void editCameraNameInfo(String info){
	}
	public static void deleteLogFileByName(String filename){
		// Uses the same path scheme as logInfoToFileTempBase, so passing a name such as NetState
		// deletes that feature's log.
		String Path = PathUtil.GetAppPrivatePath() + "logfile/" + filename;
		File file = new File(Path);
		if(file.exists())
		{
			file.delete();
		}
	}
}
