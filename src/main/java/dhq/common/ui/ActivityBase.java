/*
 * Provides a shared Activity base that other screens extend for progress dialogs, alerts, toasts,
 * background threads, logoff, shortcuts and a few file and device helpers. onCreate copies the
 * current customer and API helper from ApplicationBase and creates the UI Handler; the other
 * methods assume it has run. AsyncRun starts work on a new Thread, records it in threadContainer
 * and can post a spinner through myUIHandler. The back key, onDestroy and TryLogOff interrupt and
 * forget every recorded thread. The toast methods share one Timer, which onPause and onDestroy
 * cancel.
 */
package dhq.common.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import dhq.common.api.APISSOSignIn;
import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.ILogOff;
import dhq.common.data.ObjItem;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.BitmapUtil;
import dhq.common.util.FileUtil;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;
import dhq.common.util.NetworkManager;
import dhq.common.util.PackageUtil;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;
import dhq.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * 基本Activity类，实现一些基本功能
 */
public class ActivityBase extends AppCompatActivity {
    /**
     * Copied from ApplicationBase in onCreate, so it holds whatever customer was signed in when
     * this screen was created.
     */
    protected Customers customer = null;                                                            //用户
    /**
     * Copied from ApplicationBase in onCreate; TryLogOff calls LogOff on it from a background
     * thread.
     */
    public APIUtil apiUtil = null;                                                                  //从Appliction获得API，方便使用
    /**
     * Holds the single spinner dialog; ShowProgressBar dismisses the previous one before replacing
     * it, so at most one spinner per screen is tracked.
     */
    public ProgressDialog popMessageProgressDialog = null;                                                    // 弹出框等待的效果
    /**
     * Filled only by AsyncRun and emptied by interruptThread; a thread that has already finished
     * stays in the list until the next clear.
     */
    public List<Thread> threadContainer=new ArrayList<Thread>();				                    //Activity中包含的所有Thread列表
	/**
	 * Created in onCreate on the main thread, so posts through it run on the UI thread; AsyncRun
	 * relies on this to show the spinner from any caller.
	 */
	protected Handler myUIHandler = null;		
	protected Context mContext;
	/**
	 * Horizontal bar with a maximum of 100, fed by showProgressPercent.
	 */
	protected ProgressDialog popMessageProgressDailogOri = null;                                              //用等待对话框显示进度, 0-100
	/**
	 * Shared by all repeating toast methods: a new toast cancels the previous timer, so only the
	 * latest message gets its second showing.
	 */
	private Timer toastTimer = null;																//重复显示Toast的计时器
	/**
	 * Kept in a field so onPause and onDestroy can remove a spinner post that has not run yet.
	 */
	private Runnable mRunnable=null;
	/**
	 * Static, so one handler is shared by every screen; TryLogOff calls cancelAllTask on it when
	 * it is set.
	 */
	public static ILogOff ilogoff = null;
	public static APISSOSignIn.SupplyType authSource= APISSOSignIn.SupplyType.Google;
	/**
	 * Divisor in setScreenBrightness that maps a 0-255 value onto the window's 0.0-1.0 brightness
	 * scale.
	 */
	public final int mMaxLight = 255;

	/** 
     * 调用onCreate方法，函数返回一个Bundle对象，如果在上次关闭前，调用onSaveInstanceState方法保存了状态，就传回上一次保存的状态
     * */ 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads must happen before any method that uses customer or apiUtil, such as
        // TryLogOff.
        customer = ApplicationBase.getInstance().Customer;										
        apiUtil = ApplicationBase.getInstance().apiUtil;

        myUIHandler = new Handler();
        mContext=this;
    }

	/**
	 * 显示一个进度条，并提示用户等待，用于服务器处理不是很长的情况。
	 * @param PopupMsg 指定进度条显示的提示信息
	 */
	public void ShowProgressBar(String PopupMsg){
		//=====Show Processing, 显示 Progress 信息.
		ShowProgressBar("", 0, PopupMsg);
	}
	
	/**
	 * 显示一个进度条，并提示用户等待，用于服务器处理不是很长的情况
	 * @param TitleMsg 未使用
	 * @param iconID 未使用
	 * @param PopupMsg 指定进度条显示的提示信息
	 */
	public void ShowProgressBar(String TitleMsg, int iconID, String PopupMsg){
		// Dismisses any spinner still showing so the field never loses track of a visible dialog.
		DestroyProgressBar();
		popMessageProgressDialog = new CustDialog(this);

			//用旋转的小圈来显示服务器返回状态
		popMessageProgressDialog.setCancelable(false);
		// Non-cancelable spinner: only DestroyProgressBar or a new ShowProgressBar call removes
		// it.
		popMessageProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		popMessageProgressDialog.setMessage(PopupMsg);
		// Skipped while the activity is finishing, because showing a dialog on a finishing
		// activity can fail.
		if(!isFinishing() && !popMessageProgressDialog.isShowing())
			popMessageProgressDialog.show();

	}
	/**
	 * 显示一个进度条，并提示用户等待，用于服务器处理不是很长的情况,显示进度百分比
	 * @param Percent percent number
	 */
	public void showProgressPercent(int Percent)
	{
		// Ignored unless the horizontal bar exists and is showing, so calling this before
		// ShowProgressBarOri does nothing.
		if(popMessageProgressDailogOri!=null&& popMessageProgressDailogOri.isShowing()){
			popMessageProgressDailogOri.setProgress(Percent);
		}
	}
	/**
	 * 显示一个进度条，并提示用户等待，用于服务器处理不是很长的情况。
	 * @param PopupMsg 指定进度条显示的提示信息
	 */
	public void ShowProgressBarOri(String PopupMsg){
		//=====Show Processing, 显示 Progress 信息.
		ShowProgressBarOri("", 0, PopupMsg);
	}

	/**
	 * 显示一个进度条，并提示用户等待，用于服务器处理不是很长的情况
	 * @param TitleMsg 未使用
	 * @param iconID 未使用
	 * @param PopupMsg 指定进度条显示的提示信息
	 */
	public void ShowProgressBarOri(String TitleMsg, int iconID, String PopupMsg){
		// Same replace-then-show order as ShowProgressBar, but for the percentage bar.
		DestroyProgressBarOri();
		popMessageProgressDailogOri = new ProgressDialog(this);

		popMessageProgressDailogOri.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress values are percentages, so showProgressPercent(50) fills half the bar.
		popMessageProgressDailogOri.setMax(100);
		popMessageProgressDailogOri.setCancelable(false);
		popMessageProgressDailogOri.setMessage(PopupMsg);
		if(!isFinishing() && !popMessageProgressDailogOri.isShowing())
			popMessageProgressDailogOri.show();


	}

	/**
	 * 显示警告提示框, 用于服务器处理不是很长的情况
	 * @param message 输入并显示的消息
	 */
	public void alert(String message) {
		// Uses the AppCompat builder with a plain "OK" button whose null listener just closes the
		// dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setNeutralButton("OK",null);
		dialog.create().show();
	}

	protected void showTips(String message) {
		// Built with the framework AlertDialog rather than the AppCompat one used by alert; the
		// empty listener lets the button close the dialog.
		android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
		alert.setTitle("Tips");
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	protected void showTips(String title ,String message) {
		android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	/**
	 * Same framework dialog with a fixed "Error" title and the given drawable id as its icon.
	 */
	protected void showError(String message, int icon) {
		android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();
		alert.setTitle("Error");
		alert.setMessage(message);
		alert.setIcon(icon);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	/**
	 * 取消之前显示的一个进度条，用于服务器处理不是很长的情况。
	 */
	public void DestroyProgressBarOri(){
		// Dismisses only when the bar is showing and neither this activity nor the dialog's owner
		// is finishing; any exception from dismiss is printed and swallowed.
		if(popMessageProgressDailogOri!=null&&popMessageProgressDailogOri.isShowing()&&!this.isFinishing())
			if(popMessageProgressDailogOri.getOwnerActivity()==null||!popMessageProgressDailogOri.getOwnerActivity().isFinishing())
				try {
					popMessageProgressDailogOri.dismiss();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
	}

	/**
	 * 取消之前显示的一个进度条，用于服务器处理不是很长的情况。
	 */
	public void DestroyProgressBar(){
		// Same guards as DestroyProgressBarOri, applied to the spinner; safe to call when no
		// spinner was ever shown.
		if(popMessageProgressDialog!=null && popMessageProgressDialog.isShowing() && !this.isFinishing())
			if(popMessageProgressDialog.getOwnerActivity()==null||!popMessageProgressDialog.getOwnerActivity().isFinishing())
			try {
				popMessageProgressDialog.dismiss();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Resolves the string resource and passes it to showToast, so the same empty and background
	 * checks apply.
	 */
	protected void showToast(@StringRes int strReourceID) {
		String strMsg = getString(strReourceID);
		showToast(strMsg);
    }

	public void showToast(final String Msg) {
		final Context ctx = this;
		final String message = Msg;
		// Nothing is shown for null or empty text, or when PackageUtil reports the app as in the
		// background.
		if (message != null && !message.equals("") && !PackageUtil.isBackground(this.getApplicationContext())) {
			try{
			// Turns escaped quotes back into plain ones, so It\'s appears as It's.
			Toast.makeText(ctx, message.replace("\\\"", "\"").replace("\\'", "'"), Toast.LENGTH_LONG).show();
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void showToastInCenter(final String Msg) {
		final Context ctx = this;
		final String message = Msg;
		if (message != null && !message.equals("") && !PackageUtil.isBackground(this.getApplicationContext())){
			try{
			// Cancels the previous repeat so two messages never alternate on screen.
			if (toastTimer != null) {
				toastTimer.cancel();
			}
			toastTimer = new Timer();
			final Toast toast = Toast.makeText(ctx, message.replace("\\\"", "\"").replace("\\'", "'"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Shows the same toast again after 2000 ms to keep a long message up longer; onPause
			// and onDestroy cancel this repeat.
			toastTimer.schedule(new TimerTask() {
				public void run() {
					toast.show();

				}
			}, 2000);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}
	public void showToastInTop(final String Msg) {
		final Context ctx = this;
		final String message = Msg;
		if (message != null && !message.equals("") && !PackageUtil.isBackground(this.getApplicationContext())){
			try{
			if (toastTimer != null) {
				toastTimer.cancel();
			}
			toastTimer = new Timer();
			final Toast toast = Toast.makeText(ctx, message.replace("\\\"", "\"").replace("\\'", "'"), Toast.LENGTH_LONG);
			// Same repeat pattern as showToastInCenter, anchored to the top edge.
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
			toastTimer.schedule(new TimerTask() {
				public void run() {
					toast.show();
				}
			}, 2000);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	public void snackBarToast(String message, View customRootView) {
		// Moves the snackbar to the top end corner with 20-pixel margins; the cast means
		// customRootView must give the snackbar FrameLayout layout params.
		Snackbar snackbar = Snackbar.make(customRootView, message, Snackbar.LENGTH_LONG);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.END;
		int paddingSmall=20;
		params.setMargins(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		snackbar.getView().setLayoutParams(params);
		snackbar.show();
	}

	public void showToastInTop2(final String Msg,int dy) {
		final Context ctx = this;
		final String message = Msg;
		if (message != null && !message.equals("") && !PackageUtil.isBackground(this.getApplicationContext())){
			try {
			if (toastTimer != null) {
				toastTimer.cancel();
			}
			toastTimer = new Timer();

			// Unlike the other toast methods, the text is shown as given, with no unescaping of
			// quotes.
			final Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
			// dy shifts the toast down from the top edge by that many pixels.
			toast.setGravity(Gravity.TOP, 0, dy);
			toast.show();
			toastTimer.schedule(new TimerTask() {
				public void run() {
					toast.show();
				}
			}, 2000);
			}catch (Exception ex){ex.printStackTrace();}
		}

	}

	public void showToastInBottom(final String Msg) {
		final Context ctx = this;
		final String message = Msg;
		if (message != null && !message.equals("") && !PackageUtil.isBackground(this.getApplicationContext())){
			try{
			if (toastTimer != null) {
				toastTimer.cancel();
			}
			toastTimer = new Timer();
			final Toast toast = Toast.makeText(ctx, message.replace("\\\"", "\"").replace("\\'", "'"), Toast.LENGTH_LONG);
			// Same repeat pattern, anchored to the bottom edge.
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			toastTimer.schedule(new TimerTask() {
				public void run() {
					toast.show();
				}
			}, 2000);
			}catch (Exception ex){ex.printStackTrace();}
		}

	}

    /**
     * 函数将中断并清空一个Activity所有未执行完成的执行线程;
     */
    public void interruptThread()
    {
    	// Interrupts each recorded thread, then clears the list; a thread only stops if its
    	// Runnable checks for interruption or is blocked in an interruptible call.
    	if (threadContainer!=null&&threadContainer.size()>0){
	    	for (Thread t:threadContainer) {
				try
				{
					t.interrupt();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}
			threadContainer.clear();
    	}


    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Pressing back stops background work started through AsyncRun before the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)  
       {  
            interruptThread();	        
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void Logoff()
    {
		// Asks for confirmation first; nothing is logged off until the positive button is pressed.
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        dlg.setTitle(getString(LocalResource.getInstance().GetStringID("myaccount_logofftitle")));
        dlg.setMessage(LocalResource.getInstance().GetStringID("myaccount_logofftip"));
        dlg.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Clears queued transfers, pauses running ones and flags the manager as logged off
            	// before the session is ended.
            	ApplicationBase.getInstance().transTskManager.clear_transferTaskNeedStart(null);
            	ApplicationBase.getInstance().transTskManager.pausedAll();
            	ApplicationBase.getInstance().transTskManager.setLoggedOff(true);
            	TryLogOff();
            }
        });

        dlg.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });

        dlg.create().show();    	
    }

	/**
	 * Set by a screen that wants to hear about logoff; TryLogOff always reports false and does so
	 * before the server call is made.
	 */
	private LogoffResultCallBack logoffResultCallBack;
	public interface LogoffResultCallBack{
		void doOffCallBack(boolean isSuccess);
	}
	public void setLogoffResultCallBack(LogoffResultCallBack logoffResultCallBack) {
		this.logoffResultCallBack = logoffResultCallBack;
	}

	/**
	 * Preference key names shared with other screens; TryLogOff deletes the stored value under
	 * "KEEP_USER_PWD".
	 */
	public static final String keep_tag = "KEEP_INFO";

    public static final String keep_user = "KEEP_USER";
	public static final String keep_is_third = "KEEP_USER_PWD";

	public static final String keep_pwd = "KEEP_USER_PWD";
	public void TryLogOff()
    {
		SystemSettings systemSettings = new SystemSettings(this.getApplicationContext());
		// Marks the saved login as ended and removes the stored credentials before the server
		// call, so an automatic sign-in cannot reuse them.
		systemSettings.UpdateKey("ISLOGIN","0",0);
        systemSettings.DeleteValue("KEEP_USER_PWD",0);
		systemSettings.Close();
		try
		{
			// For one agent app name only, the saved password in its private preferences is also
			// blanked.
			if(LocalResource.getInstance().GetString("agent_app_Name").equalsIgnoreCase("CameraFTP Viewer"))
			{
				SharedPreferences sharedPreferences = this.getSharedPreferences("CameraFTPViewer", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("PASSWORD", "");
				editor.commit();
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}

        if (this.logoffResultCallBack!=null){
			this.logoffResultCallBack.doOffCallBack(false);
		}
        if (ilogoff!=null){
            LogUtil.logBackUpInfoToFile("cancelAllTask 22");
            ilogoff.cancelAllTask();
        }
        // Interrupts earlier threads before AsyncRun, so the logoff thread started next is not
        // itself interrupted.
        interruptThread();
		// The network call runs off the UI thread behind the processing spinner.
		AsyncRun(LocalResource.getInstance().GetString("sys_info_processing"), new Runnable() {
			public void run() {
				FuncResult result = apiUtil.LogOff();
				// The global customer is cleared whatever the server returns, and LogoffApp runs
				// in both branches, on the background thread.
				ApplicationBase.getInstance().Customer = null;
				if (result.Result == true) {
					LogoffApp();
				} else {
					LogoffApp();
				}
			}
		});
    }

	/**
	 * 提示用户确定是否退出应用程序
	 */
	protected void QuitApp() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        dlg.setTitle(getString(LocalResource.getInstance().GetStringID("quit_title")));
        dlg.setMessage(LocalResource.getInstance().GetStringID("quit_message"));
        dlg.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Does not finish the activity: it opens the home screen, which only sends the app
                // to the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
            	intent.addCategory(Intent.CATEGORY_HOME);  
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            	startActivity(intent);  
            }
        });

        dlg.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });

        dlg.create().show();    
	}
	
	/**
	 * 启动一个异步线程。
	 * @param PopupMsg 为显示到进度条的提示信息
	 * @param callback 为异步调用的 Runnable
	 */
	public void AsyncRun(final String PopupMsg, final Runnable callback){
		//回调显示进度条
		mRunnable=new Runnable() {
			// Wrapped in a Runnable so the spinner is created on the UI thread even when AsyncRun
			// is called from elsewhere.
			public void run() {
				ShowProgressBar(PopupMsg);
			}
		};
		// PopupMsg must not be null, because it is dereferenced here; an empty message starts the
		// thread with no spinner.
		if(!PopupMsg.equalsIgnoreCase("")) {
			if (Looper.getMainLooper() == null) {
				Looper.prepare();
			}
			myUIHandler.post(mRunnable);
		}
		//开启服务器通讯线程
		Thread schatThread = new Thread(callback);
		schatThread.start();
		threadContainer.add(schatThread);		
	}
	
	protected void onResume() {
		super.onResume();
		// A screen of the app is in front (the player's onPause marks the app as in the background).
		dhq.cameraftpremoteviewer.AppBase.isInBackGround = false;
	}

	protected void onPause() {
		super.onPause();

		// Stops any pending repeat toast while the screen is not in front.
		if (toastTimer!=null) {
			toastTimer.cancel();
		}
		// Removes a spinner post that has not run yet, so it cannot appear after the screen leaves
		// the front.
		if(myUIHandler!=null)
			myUIHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * Empty hook called by TryLogOff after the logoff call; it runs on the background thread, so
	 * an override must switch to the UI thread for view work.
	 */
	protected void LogoffApp(){
		
	}
	
	/**
	 * 提示一条需要确认的消息
	 * @param title
	 * @param msg
	 */
	public void PopupMsg(String title, String msg){
		 // Confirmation dialog whose only button, from the "button_ok" resource, simply closes it.
		 AlertDialog.Builder dlg = new AlertDialog.Builder(this); 
		 dlg.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
		 dlg.setTitle(title);
		 dlg.setMessage(msg);
		 dlg.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();				
			}
		 });
		 dlg.create().show();
 	}

	protected void popUpDialogTip(int title, int msg, int btnStr)
	{
		// Title, message and button text are all resource ids, resolved by the builder.
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.create().show();
	}
	
	/**
	 * msg is unboxed to a resource id for setMessage, so a null value throws.
	 */
	public void alertDialog(Integer msg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        dlg.setTitle(getString(LocalResource.getInstance().GetStringID("app_name")));
        dlg.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        dlg.setMessage(msg);
        dlg.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.create().show();
	}
	
	public void ShowKeyboard(View targetView){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // With no target view the keyboard is toggled with SHOW_FORCED; otherwise it is shown for
	    // that view with SHOW_IMPLICIT.
	    if (targetView==null){
	    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    }
	    else{
            imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
	    	
	    }
	}
	
	/**
	 * Cancels the toast timer, drops any pending spinner post and interrupts recorded threads so
	 * none of them outlive the screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (toastTimer!=null) {
			toastTimer.cancel();
		}
		if(myUIHandler!=null)
		myUIHandler.removeCallbacks(mRunnable);
		interruptThread();
	}
	
	/**
	 * Overridden with an empty body, so focus changes trigger no handling in this class or its
	 * superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void HideKeyboard(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	 	if(inputMethodManager != null){
	 		try {
	 		// Hiding needs the window token of the focused view; with no focused view nothing
	 		// happens.
	 		if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
	 			//关闭键盘
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
	 		}	
	 		}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	public boolean existSDcard(){
		// True only when external storage reports MEDIA_MOUNTED; a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	protected void hideBottomUIMenu() {
		//隐藏虚拟按键，并且全屏
		View decorView = getWindow().getDecorView();
		// Hides the navigation and status bars; IMMERSIVE_STICKY lets a swipe show them for a
		// moment, after which they hide again.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);

	}

    /**
     * Runs the toast on the UI thread: position 1 is top, 2 is center, 3 is the default toast, and
     * any other value shows nothing.
     */
    public void showToastrOnUI(final String msg, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position == 1) {
                    showToastInTop(msg);
                }
                if (position == 2) {
                    showToastInCenter(msg);
                }
                if (position == 3) {
                    showToast(msg);
                }

            }
        });
    }
    
    /**
     * 添加快捷桌面图标的方法
     * @param name		显示的名字
     * @param path		快捷方式打开的路径
     * @param type		快捷方式的类型
     */
	public void addShortcut(String name, String path, String type) {

		// Before Android O a legacy broadcast asks the launcher for the shortcut; from O on,
		// ShortcutManager pin requests are used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);
			// 快捷方式不能重复创建
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

			// 快捷方式图标
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					this, LocalResource.getInstance().GetDrawableID("shcicon"));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);

			Intent intent = new Intent(Intent.ACTION_MAIN);    // 设置Intent 动作
			// The shortcut opens the Splash activity of this package and passes the path, type,
			// customer id and a "fromto" marker as extras.
			intent .setClassName(this, GetFullActivityName("Splash")); // 可以通过packageName + Activity类名的方式连接
			intent.addCategory(Intent.CATEGORY_LAUNCHER); 
			intent.putExtra("shorcut_path", path);
			intent.putExtra("shorcut_type", type);
			intent.putExtra("shorcut_cusid", ApplicationBase.getInstance().GetCustomID());
			intent.putExtra("fromto", "addShortcut");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);

			//发送广播。
			sendBroadcast(shortcut);
		}else{
			ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
			// When the launcher cannot pin shortcuts, the request is dropped and no shortcut is
			// created.
			if (shortcutManager.isRequestPinShortcutSupported()) {
				Intent pinShortcutInfo = new Intent();
				pinShortcutInfo.setClassName(this, GetFullActivityName("Splash")); // 可以通过packageName + Activity类名的方式连接
				pinShortcutInfo.addCategory(Intent.CATEGORY_LAUNCHER);
				pinShortcutInfo.putExtra("shorcut_path", path);
				pinShortcutInfo.putExtra("shorcut_type", type);
				pinShortcutInfo.putExtra("shorcut_cusid", ApplicationBase.getInstance().GetCustomID());
				pinShortcutInfo.putExtra("fromto", "addShortcut");
				pinShortcutInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// An action is set because a ShortcutInfo intent must carry one; ACTION_VIEW is
				// used here.
				pinShortcutInfo.setAction(Intent.ACTION_VIEW);


				// The path doubles as the shortcut id, so pinning the same path again reuses the
				// same id.
				ShortcutInfo pinShortcutInfo2 =
						new ShortcutInfo.Builder(mContext, path)
								.setIcon(Icon.createWithResource(mContext,
										LocalResource.getInstance().GetDrawableID("shcicon"))) // 快捷方式的图标
								.setShortLabel(name) // 快捷方式的简短文字
								.setIntent(pinShortcutInfo) // 快捷方式的操作Intent
								.build();
				
				// The launcher fires this broadcast to the MyReceiver class once the user accepts
				// the pin.
				Intent pinnedShortcutCallbackIntent = new Intent();
				pinnedShortcutCallbackIntent.setClassName(this, GetFullActivityName("MyReceiver"));

				PendingIntent pi = null;
				// From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
				// added there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					pi = PendingIntent.getBroadcast(mContext, 0, pinnedShortcutCallbackIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}else {
					pi = PendingIntent.getBroadcast(mContext, 0, pinnedShortcutCallbackIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				}

				shortcutManager.requestPinShortcut(pinShortcutInfo2, pi.getIntentSender());
			}
		}
	
    }
    
	/**
     *生成完整的activityName
     * 
     * @param shortName
     *            短名称
     * @return 完整名称
     */
    public static String GetFullActivityName(String shortName) {
        // Joins the package name and the short name, so "Splash" becomes the package name followed
        // by ".Splash".
        return PackageUtil.GetThisPackageName()+"."+ shortName;
    }
    
    /**
     * 取得跳转指定Activity的Intent
     * 
     * @param shortName
     *            短名称
     * @return 跳转用的Intent
     */
    public static Intent GetDestActiIntent(String shortName) {
    	Intent intent = new Intent();
		// Uses the application context, so the intent can be built without an activity; starting
		// it from outside an activity may need FLAG_ACTIVITY_NEW_TASK.
		intent.setClassName(ApplicationBase.getInstance().getApplicationContext(), ActivityBase.GetFullActivityName(shortName));
		return intent;
    }
	
	protected int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: 10 dp at density 2.0 gives 20.5 and becomes 20.
		return (int) (dpValue * scale + 0.5f);   
	}   
	   
	protected int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way: 33 px at density 2.0 gives 16.5 + 0.5 = 17 dp.
		return (int) (pxValue / scale + 0.5f);   
	}
	private void PlayMusic(ObjItem MusicObj)  
    {  
        // Streams from the item's full URL; setDataSource and prepare errors are only printed, and
        // start is still called.
        String url=MusicObj.GetFullURL();   
        MediaPlayer mediaPlayer = new MediaPlayer();  
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
        MediaController mc = new MediaController(this); 
        try {
			mediaPlayer.setDataSource(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        try {
			// prepare is synchronous, so for a network URL it blocks the calling thread until
			// buffering finishes.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        mediaPlayer.start();  
    }
	
	/**
	 * 复制文件。
	 * @param oldPath String 原文件路径 如：c:/fqf.txt
	 * @param newPath String 复制后路径 如：f:/fqf.txt
	 * @return boolean
	 */
	@SuppressWarnings("resource")
	public boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// Returns true only after a full copy; a missing source or any exception gives false.
			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ( (byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					// Prints the running byte count after each chunk to standard output.
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
				
	}
	
	/* 读取文件 把读好的文件以charSet的编码方式保存的UTF-16 */
	public String readFileSdcardWithutf16(String fileName){
			String res = "";
			try {
				FileInputStream fin = new FileInputStream(fileName);
				// Reads the whole file at once, sized by available(), then decodes the bytes as
				// UTF-16; any error returns an empty string.
				int length = fin.available();
				byte [] buffer = new byte [length];
				fin.read(buffer);
				String charSet = "UTF-16";
				res = EncodingUtils.getString(buffer, charSet);
				fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
	}
	
	protected void installApp(String filePath){
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    File apkFile = new File(filePath);
	    // From API 24, file URIs cannot be passed to other apps, so a FileProvider content URI
	    // with a read grant is used; the authority string must match the provider declared for the
	    // app.
	    if (Build.VERSION.SDK_INT >= 24) {
	        Uri uri = FileProvider.getUriForFile(mContext, "dhq.cameraftpremoteviewer", apkFile);
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    } else {
	        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
	    }
	    startActivity(intent);
	}
	
	/**
	 * 如果是本地主机则使用HTTP，否则使用HTTPS通讯，并附加sesID
	 */
	protected String GetBaseUrlwithSession(boolean useSSL, String action){
		// The scheme comes only from Utils.isLocalHost: http for a local host, https otherwise.
		String prefix = "";
		if (useSSL)
		{
			if (Utils.isLocalHost())
				prefix = "http://";
			else
				prefix = "https://";
		}
		else
		{
			if (Utils.isLocalHost())
				prefix = "http://";
			else
				prefix = "https://";
		}
		
		if(!NetworkManager.IsWiFiActive()){
			if(Utils.isLocalHost())
				prefix = "http://";
			else
				prefix = "https://";
		}
		
		String url = prefix + ApplicationBase.getInstance().GetHost() + action;
		
		// The session id is appended as a further parameter when the action already has a query:
		// "/list?dir=1" becomes "/list?dir=1&sesID=..." and "/list" becomes "/list?sesID=...".
		if (url.indexOf("?") > 0)
			url += "&sesID=" + ApplicationBase.getInstance().sessionID;
		else
			url += "?sesID=" + ApplicationBase.getInstance().sessionID;
		
		return url;
	}

	/**
	 *检测手机是否支持生物识别（指纹识别），返回BiometricManager的检测结果
	 */
	public int checkBiometric(){
		// Checks for weak biometrics; every case, listed or not, returns the manager's status code
		// unchanged.
		int canAuthenticate = BiometricManager.from(this).canAuthenticate(
				BiometricManager.Authenticators.BIOMETRIC_WEAK
		);
		switch (canAuthenticate) {
			//BIOMETRIC_SUCCESS: The user can authenticate with the requested authenticators.
			case BiometricManager.BIOMETRIC_SUCCESS:
				return BiometricManager.BIOMETRIC_SUCCESS;
			// BIOMETRIC_ERROR_NO_HARDWARE:Indicates that the user can't authenticate because the specified
			// authenticator is not present.
			case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
				return   BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
			// BIOMETRIC_ERROR_HW_UNAVAILABLE:  Indicates that the user can't authenticate because the specified
			// authenticator is not currently available.
			case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
				return   BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
			// BIOMETRIC_ERROR_NONE_ENROLLED:indicates that the user can't authenticate because no
			// credentials are currently enrolled.
			case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
				return BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
		}
		return canAuthenticate;
	}

	public void setScreenBrightness(float brightness) {
		WindowManager.LayoutParams currentLp = getWindow().getAttributes();
		// Converts to the window's 0.0-1.0 scale: 255 gives 1.0 and 128 gives about 0.5; this
		// affects only this window, not the system setting.
		currentLp.screenBrightness = brightness / mMaxLight;
		getWindow().setAttributes(currentLp);
	}

	public float getScreenBrightness() {
		float screenBrightness = 125;
		try {
			// Reads the system brightness setting, with 125 as the fallback when it is missing or
			// the read fails.
			screenBrightness = Settings.System.getFloat(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}
	public void SharePhoto(String fileName) {
		Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
		File fileImage = new File(fileName);
		if (Build.VERSION.SDK_INT >= 24) {
			// Same FileProvider rule as installApp; the grants let the receiving app open the
			// content URI.
			Uri uri = FileProvider.getUriForFile(mContext, "dhq.cameraftpremoteviewer", fileImage);
			shareImageIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |Intent.FLAG_GRANT_READ_URI_PERMISSION);// temp permission for receving app to read
		} else {
			shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileImage));
		}

		shareImageIntent.putExtra(Intent.EXTRA_TITLE, "CameraFTP_Viewer.jpg");
		shareImageIntent.setType("image/*");

		// Always shows the chooser, so the user picks the target app each time.
		Intent chooser = Intent.createChooser(shareImageIntent, "Share QR-code to");
		startActivity(chooser);
	}


	/**
	 * Shared between downloadAndShare and SaveImageTask: it picks the destination folder and what
	 * onPostExecute does with the result.
	 */
	boolean shouldShare =false;
	public void downloadAndShare( boolean share) {
		// Only the bundled QR code asset is saved; if it cannot be loaded, nothing happens.
		Bitmap map= BitmapUtil.getAssetBitmap(this,"localpages/image/qrcode.png");
		if(map==null)
			return;
		shouldShare=share;
		new SaveImageTask().execute(map);
	}
	/**
	 * Changes the text of the current spinner on the UI thread; if no spinner exists, nothing
	 * happens.
	 */
	public void Toast(final String msg,int type) {
		ActivityBase.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (popMessageProgressDialog != null) {
					popMessageProgressDialog.setMessage(msg);
				}
			}
		});
	}
	/**
	 * Writes the bitmap to a JPEG file off the UI thread, then either shares the file or toasts
	 * the outcome.
	 */
	public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// Starts as the failure message, so any exception leaves this as the result.
			String successMsg=getResources().getString(LocalResource.getInstance().GetStringID("save_picture_failed"));

			try {
				String extr = Environment.getExternalStorageDirectory().toString();
				File mFolder = new File(extr + "/Download");

				if(shouldShare){
					// Sharing writes to the app's temp folder instead of the public Download
					// folder.
					mFolder=new File(PathUtil.GetTempFileFolder("cv"));
				}

				if (!mFolder.exists()) {
					mFolder.mkdirs();
				}
				// The file name is fixed, so each save overwrites the previous file.
				File f = new File(mFolder.getAbsolutePath(), "MobileSecurityCamera.jpg");
				FileUtil.create(f.getAbsolutePath());

				//在mFolder文件夹中创建图片文件的输出流
				FileOutputStream fOut = new FileOutputStream(f);

				//Bitmap类提供了compress()方法来将一个Bitmap作为文件进行保存，该方法有三个参数：
				//第一个参数为保存图片的格式，这里是JPEG；
				//第二个参数为图片的质量，0-100，高质量意味着清晰度也高；
				//第三个参数是一个输出流对象；
				params[0].compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();

				if (shouldShare) {
					// When sharing, the result is the file path for SharePhoto; otherwise it is
					// the success text formatted with the folder path.
					successMsg=f.getAbsolutePath();
				}else {
					successMsg= getResources().getString(LocalResource.getInstance().GetStringID("save_picture_success"),mFolder.getAbsolutePath());
				}

			} catch (Exception e) {
				// Clearing the flag makes onPostExecute toast the failure text instead of trying
				// to share a file that was not written.
				shouldShare=false;
				e.printStackTrace();

			}
			return successMsg;
		}

		@Override
		protected void onPostExecute(String s) {
			if(shouldShare) {
				SharePhoto(s);
				}
			else{
				showToastInCenter(s);
			}
			// Reset so the next run starts in save mode unless downloadAndShare sets it again.
			shouldShare=false;
		}
	}

	protected boolean isOurAPP(String packageName,String name) {
		// Default for this base class: no package counts as a match unless a subclass overrides
		// it.
		return false;
	}
	public static final  String ACTION_ADD_SHORTCUT ="com.android.launcher.action.INSTALL_SHORTCUT" ;
	/**
	 * Returns the text after the first ": digits: " match, so "Error: 404: Not found" gives "Not
	 * found"; without a match the input is returned unchanged.
	 */
	public static String extractSubstring(String input) {
		// 正则表达式模式
		String pattern = ": (\\d+): ";
		Pattern regex = Pattern.compile(pattern);

		// 创建Matcher对象
		Matcher matcher = regex.matcher(input);

		// 查找匹配
		if (matcher.find()) {
			// 找到匹配项的结束位置
			int end = matcher.end();

			// 截取字符串
			return input.substring(end);
		} else {
			// 如果没有找到匹配项，返回原字符串
			return input;
		}
	}

	public static final String hasSetUpAdmin = "isSetUpAdmin";
	public String collectErrorInfo(Context context, String msg) {
		// Builds a plain-text report: local and UTC time, package details, every Build field, the
		// message and the customer id.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		try {
			Date curDate = new Date();
			String time = StringUtil.DateToStr(curDate);
			printWriter.append("Date  : " + time +"\n");
			time = StringUtil.DateToStr(StringUtil.LocalDateToUTC(curDate));
			printWriter.append("Date UTC : " + time +"\n");

			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				printWriter.append("AppName : ");
				printWriter.append(pi.packageName + "\n");
				printWriter.append("ApiLevel : ");
				printWriter.append(Build.VERSION.SDK_INT +"\n");
				printWriter.append("versionName : ");
				String versionName = pi.versionName == null ? "not set" : pi.versionName;
				printWriter.append(versionName +"\n");
				printWriter.append("versionCode : ");
				printWriter.append(pi.versionCode +"\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("collectErrorInfo", "Error while collect package info", e);
		}
		// Reads every declared field of Build by reflection; a field that cannot be read is logged
		// and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for(Field field : fields) {
			try {
				field.setAccessible(true);
				printWriter.append(field.getName() + " : " +field.get(null)+"\n");
			} catch (Exception e) {
				Log.e("collectErrorInfo", "Error while collect crash info", e);
			}
		}
		printWriter.append("\n----------------------------------------\n" + "Error : ");
		printWriter.append(msg);
		// Writes 0 when no customer is signed in.
		printWriter.append("\n----------------------------------------\n" + "CustomerID : "+(ApplicationBase.getInstance().Customer!=null? ApplicationBase.getInstance().Customer.CustomerID:0));

		String result = stringWriter.toString();
		printWriter.close();
		return result;
	}
}
