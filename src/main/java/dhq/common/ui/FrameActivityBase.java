/*
 * Base activity holding UI helpers shared by subclasses: one progress dialog at a time, toasts
 * shown twice to last longer, a lazily built CustomMenu, confirm dialogs for logoff and quit, and
 * background work. onCreate copies the customer and API helper from the ApplicationBase singleton
 * and creates a Handler on the main thread. AsyncRun posts the progress dialog through that
 * handler and starts a thread that it records in threadContainer; interruptThread, reached from
 * the back key, interrupts and forgets those threads. TrylogOff chains these pieces: it clears the
 * login flag, cancels tasks through the static ilogoff, runs the API logoff on a worker thread,
 * and then either calls the LogoffApp hook or posts an error toast.
 */
package dhq.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import dhq.common.api.APIUtil;
import dhq.common.data.Customers;
import dhq.common.data.FuncResult;
import dhq.common.data.ILogOff;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameActivityBase extends FragmentActivity implements CustomMenu.OnMenuItemSelectedListener {
    protected Customers customer = null;
    public APIUtil apiUtil = null;// apiserver interface
    protected ProgressDialog popMessageHandler = null; // popup message, can be destroyed
    /**
     * Static, so one value is shared by every activity; when it is set, TrylogOff calls
     * cancelAllTask on it before the logoff request starts.
     */
    public static ILogOff ilogoff; // the message itreator which was responsible of cancel all tasks  that send data to loggoff purpose

    /**
     * AsyncRun appends each thread it starts; only interruptThread removes them, and it clears the
     * whole list at once.
     */
    public List<Thread> threadContainer = new ArrayList<Thread>();//这里放置的是需要监听取消的线程
    /**
     * Built with the no-argument constructor in onCreate, so it is bound to the main thread's
     * looper; worker threads post dialog and toast work through it.
     */
    protected Handler myUIHandler = null;
    /**
     * Holds the timer of the latest toast only; each showToast replaces it, and onPause and
     * onDestroy cancel it so no delayed re-show fires later.
     */
    private Timer toastTimer = null;
    //cache menu
    protected CustomMenu mMenu = null;

    /**
     * Settings key that TrylogOff reads: a value of "0" or an empty value means the saved password
     * under keep_pwd is erased at logoff.
     */
    public final static String keep_tag = "KEEP_INFO"; //记录是否启用初始化记录
    public final static String keep_user = "KEEP_USER"; //记录那个用户启用了记住密码功能
    public final static String keep_pwd = "KEEP_USER_PWD"; //记录密码信息


    /**
     * 异步执行
     */
    private java.lang.Runnable mRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The references are read once, so if the singleton's fields are later given new objects
        // this activity keeps the old ones.
        this.customer = ApplicationBase.getInstance().Customer;
        this.apiUtil = ApplicationBase.getInstance().apiUtil;
        this.myUIHandler = new Handler();
    }


    /**
     * Show the ProgressBar
     *
     * @param msg With the display information
     */
    protected void ShowProgressBar(String msg) {
        // The empty title and the style 0 have no effect, because the three-argument overload
        // never sets a title and always uses a spinner.
        ShowProgressBar("", 0, msg);
    }

    /**
     * Display the ProgressDialog
     *
     * @param title
     * @param progressStyle the style of ProgressDialog
     * @param msg
     */
    public void ShowProgressBar(String title, int progressStyle, String msg) {
        // Dismisses any previous dialog first so that only one is on screen; the field then refers
        // only to the new one.
        DestoryProgressBar(); // Firstly, to cancel the old ProgressDialog
        popMessageHandler = new FCustDialog(this);
        popMessageHandler.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Settings for progress is spinner type

        // Because it can't be cancelled, it stays up until DestoryProgressBar runs, so every path
        // that shows it has to dismiss it, as the failure branch of TrylogOff does.
        popMessageHandler.setCancelable(false); // Settings does not allow users to click the back key off the ProgressDialog

        popMessageHandler.setMessage(msg);
        popMessageHandler.show();
    }

    /**
     * destroy the ProgressDialog
     */
    public void DestoryProgressBar() {
        // Nothing is dismissed while the activity is finishing; the field keeps its reference, so
        // a second call just dismisses the same dialog again.
        if (popMessageHandler != null && !isFinishing()) {
            popMessageHandler.dismiss();
        }
    }

    /**
     * show message using broadcasting toast
     *
     * @param msgId Resource id of toast message's text
     */
    protected void showToast(int msgId) {
        String msg = getString(msgId);
        showToast(msg);
    }

    /**
     * Popup the  broadcast mode prompt box
     *
     * @param msg broadcast information
     */
    public void showToast(final String msg) {
        // Null or empty text is ignored, so showToast(int) with a resource that resolves to ""
        // shows nothing.
        if (msg == null || msg.equals(""))
            return;

        try {

            // Cancelling the old timer drops the pending re-show of the previous message, so an
            // older toast can't come back after a newer one.
            if (toastTimer != null)
                toastTimer.cancel(); // Settings of the old time the TOAST Cancel broadcasts
            this.toastTimer = new Timer();
            final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();

            //使用定时来进行重复Toast显示
            this.toastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toast.show();

                }
            }, 2000);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any focus change, gained or lost, closes an open custom menu.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.hide();
        }
    }

    /**
     * 终止线程
     * */
    public void interruptThread() {

        if (threadContainer != null && threadContainer.size() > 0) {
            for (Thread t : threadContainer) {
                try {
                    // interrupt only sets the thread's interrupt flag; a runnable that never
                    // checks it keeps running until it finishes.
                    t.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // After clearing, the threads are no longer tracked, so a second call does nothing to
            // them.
            threadContainer.clear();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the menu open, Back only closes the menu and returns without calling super,
                // so the activity stays.
                if (mMenu != null && mMenu.isShowing()) {
                    mMenu.hide();
                    return false;
                } else {
                    // Otherwise the tracked background threads are interrupted before the default
                    // Back handling runs.
                    interruptThread();
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Empty handler for CustomMenu item selections; subclasses override it to react to items.
     */
    public void MenuItemSelectedEvent(CustomMenuItem item) {

    }

    /**
     * show menu
     */
    protected void showMenu(View showViewArchor, ArrayList<CustomMenuItem> menuItems) {
        // The menu is built on first use and reused: it hides when an item is picked and lays out
        // 4 items per row in portrait and 10 in landscape.
        if (mMenu == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenu = new CustomMenu(this, this, inflater);

            mMenu.setHideOnSelect(true);
            mMenu.setItemsPerLineInPortraitOrientation(4);
            mMenu.setItemsPerLineInLandscapeOrientation(10);
        }
        try {
            // Works as a toggle: calling it while the menu is open closes the menu and leaves the
            // items unchanged.
            if (mMenu.isShowing()) {
                //press the menu button and menu is open.Closed menu
                mMenu.hide();
            } else {
                try {
                    mMenu.setMenuItems(menuItems);
                } catch (Exception ex) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
                    alert.setTitle("Egads!");
                    alert.setMessage(ex.getMessage());
                    alert.show();
                }

                mMenu.show(showViewArchor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * hide menu
     */
    public void hideMenu() {
        if (mMenu != null && mMenu.isShowing())
            mMenu.hide();

    }

    /**
     * popup logoff window, set kep history
     */
    public void Logoff() {
        // Confirmation dialog; only the Yes button goes on to TrylogOff, and Cancel just closes
        // the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        alert.setTitle(getString(LocalResource.getInstance().GetStringID("myaccount_logofftitle")));
        alert.setMessage(LocalResource.getInstance().GetStringID("myaccount_logofftip"));
        alert.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrylogOff();
                    }
                });
        alert.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void TrylogOff() {

        SystemSettings ss = new SystemSettings(getApplicationContext());
        // The login flag is cleared and the keep flag is read before the settings object is
        // closed, because keepFlg is needed after the logoff starts.
        ss.UpdateKey("ISLOGIN", "0", 0);
        String keepFlg = ss.GetValue(keep_tag, 0);//此处是为了得到密码是否需要记住，值为0，表示不记住
        ss.Close();
        if (ilogoff != null) {
            LogUtil.logBackUpInfoToFile("cancelAllTask 21");
            ilogoff.cancelAllTask();
        }
        // AsyncRun posts the "processing" dialog and runs the API logoff on a new thread, so this
        // method returns before the server replies.
        AsyncRun(LocalResource.getInstance().GetString("sys_info_processing"), new Runnable() {
            @Override
            public void run() {
                final FuncResult result = apiUtil.LogOff();
                // On success LogoffApp runs on the worker thread and the progress dialog is left
                // open, so an override has to dismiss it and post any view work to the UI thread.
                if (result.Result) {
                    LogoffApp();
                } else {
                    // On failure, dismissing the dialog and showing the server's description are
                    // posted to the main thread, since this code runs on the worker.
                    myUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DestoryProgressBar();
                            showToast(result.Description);
                        }
                    });
                }
            }
        });
        // This runs right after the worker starts, not after the reply, so the saved password is
        // erased even when the server logoff fails.
        if (keepFlg.equals("0") ||
                keepFlg.equals("")) {
            SystemSettings ss2 = new SystemSettings(getApplicationContext());
            ss2.SetValueByKeyWithNoUserID(keep_pwd, "");
            ss2.Close();
        }
    }

    /**
     * Empty hook called from TrylogOff's worker thread after a successful server logoff.
     */
    protected void LogoffApp() {

    }


    protected void QuitApp() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        alert.setTitle(getString(LocalResource.getInstance().GetStringID("quit_title")));
        alert.setMessage(LocalResource.getInstance().GetStringID("quit_message"));
        alert.setPositiveButton(LocalResource.getInstance().GetStringID("button_yes"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Yes starts the home screen as a new task, which moves the app to the
                        // background without finishing this activity.
                        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                });
        alert.setNegativeButton(LocalResource.getInstance().GetStringID("button_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();

    }


    /**
     * Open performs asynchronous processing  （在新线程中运行runnable，同时显示PopupMsg中的消息）
     *
     * @param PopupMsg Information
     * @param runnable need to deal with the code
     */
    public void AsyncRun(final String PopupMsg, Runnable runnable) {

        // Kept in a field so that onPause and onDestroy can remove a post that hasn't run yet;
        // each call overwrites it, so only the latest post can be removed.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                ShowProgressBar(PopupMsg);
            }
        };

        // An empty message means no progress dialog at all; the runnable still runs on its own
        // thread.
        if (!PopupMsg.equalsIgnoreCase("")) {
            if (Looper.getMainLooper() == null)
            Looper.prepare();
            // Posting instead of calling ShowProgressBar directly lets AsyncRun be called from any
            // thread, since the dialog is always created on the handler's thread.
            myUIHandler.post(mRunnable);

        }
        // The thread starts before it is added to the list, so a very short task may already be
        // done when interruptThread reaches it.
        Thread thread = new Thread(runnable);
        thread.start();

        threadContainer.add(thread);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the repeat-toast timer and drops a progress-dialog post that hasn't run,
        // so the dialog doesn't appear over another screen.
        if (toastTimer != null)
            toastTimer.cancel();

        if (myUIHandler != null)
            myUIHandler.removeCallbacks(mRunnable);


    }


    /**
     * Informational alert with one OK button that only dismisses it.
     */
    public void PopupMsg(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(LocalResource.getInstance().GetDrawableID("icon"));
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(LocalResource.getInstance().GetStringID("button_ok"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * pop up soft keyboard manually
     *
     * @param edtTxt edit text object which you want to pop up the keyboard
     */
    public void ShowKeyboard(View edtTxt) {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no target view the keyboard is toggled in forced mode; otherwise it is requested
        // implicitly for that view.
        if (edtTxt == null) {
            m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Popup keyboard
            m.showSoftInput(edtTxt, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toastTimer != null)
            toastTimer.cancel();

        if (myUIHandler != null)
            myUIHandler.removeCallbacks(mRunnable);
    }

    /**
     * hidden away the software keyboard
     */
    public void HideKeyboard() {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token and HIDE_IMPLICIT_ONLY, so a keyboard the user opened
        // explicitly stays open.
        if (m != null)
            m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
