/*
 * Shows a bottom-anchored dialog that follows a server-side clear or delete of one camera's
 * footage, polling its progress in the background and showing the percentage on a progress bar.
 * onCreateDialog reads the camera from the fragment arguments, wires the close controls, and
 * starts an AsyncTask unless the device is offline. The task polls by a key built from the camera
 * ID and name, then turns the final poll into a success flag and a message. isDoingInBack is
 * shared between the task and the UI listeners: while it is true, closing asks for confirmation
 * and the back key is swallowed. On success the hosting activity, which onAttach requires to
 * implement DialogFragmentDataCallbackWithActions, is notified and the dialog closes about a
 * second later.
 */
package dhq.cameraftp.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.R;
import dhq.common.api.APIGetProgressByKey;
import dhq.common.data.FuncResult;
import dhq.common.data.ProgressDataItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.LocalResource;
import dhq.common.util.NetworkManager;
import dhq.common.util.StringUtil;
import dhq.common.util.numprogress.NumberProgressBar;

public class EmptyDialogFragmentWithoutAuth extends DialogFragment {
    private Context mContext;
    /**
     * True only while the polling task is working; the close controls, the back key handler and
     * the confirmation prompt all read it.
     */
    private boolean isDoingInBack = false;
    /**
     * Confirmation text shown when the user tries to close during polling; chosen in the
     * constructor by the action type.
     */
    private String quitTips = "";

    /**
     * Camera ID, name and position come from the fragment arguments in onCreateDialog; ID and name
     * also build the progress key.
     */
    long cameraID = 0L;
    int position = 0;
    String cameraName = "";

    /**
     * Null when the dialog was created offline, because no task is started then; onCancel and the
     * close handlers test for null.
     */
    private AsyncTask<Void, Integer, FuncResult<ProgressDataItem>> mAsyncTask;

    private final String actionType;
    private final String titleName;


    /**
     * Any type other than "empty" or "delete" (ignoring case), including null, becomes "empty".
     * Later choices compare with case-sensitive equals("empty"), so any kept value other than
     * exactly "empty" picks the delete strings.
     */
    public EmptyDialogFragmentWithoutAuth(String Type) {
        actionType = (Type == null || (!Type.equalsIgnoreCase("empty") && !Type.equalsIgnoreCase("delete")))
                ? "empty" : Type;

        quitTips = actionType.equals("empty") ? LocalResource.getInstance().GetString("clearforlongtimemsg") : LocalResource.getInstance().GetString("deleteforlongtimemsg");

        titleName = actionType.equals("empty") ? LocalResource.getInstance().GetString("clearcamerafootage") : LocalResource.getInstance().GetString("deletecamerafootage");
    }

    @Override
    public void onAttach(Context context) {
        // The callback is read from getActivity() when polling succeeds, so a host without the
        // interface fails here, at attach time.
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException(
                    "DialogFragment of activity implements DialogFragmentDataCallback");
        }

        mContext = context;
        // Cleared on every attach so that closing is not blocked before a task has started.
        isDoingInBack = false;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Width is the shorter screen side, so a 1080x1920 screen gets 1080 pixels in either
        // orientation; this replaces the MATCH_PARENT width set in onCreateDialog.
        lp.width = screenHeight < screenWidth ? screenHeight : screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_empty_layout_progressbar"));
        // Touches outside cannot close the dialog; the only ways out are the close controls, the
        // back key when idle, and the confirmation dialog.
        mDialog.setCanceledOnTouchOutside(false);
        Window w = mDialog.getWindow();
        if(w!=null){
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
        }
        final LinearLayout setting_dialog_layout_outer_layout = (LinearLayout) mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back_outer"));
        IconTextView image_btn_empty_back = (IconTextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_empty_back"));
        TextView title_ = (TextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("titleName"));
        title_.setText(titleName);

        // Both the back icon and its outer layout act the same: during polling they ask for
        // confirmation, otherwise they dismiss at once.
        image_btn_empty_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAsyncTask != null && isDoingInBack) {
                    showMessageDialog(quitTips);
                } else {
                    dismiss();
                }
            }
        });

        setting_dialog_layout_outer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAsyncTask != null && isDoingInBack) {
                    showMessageDialog(quitTips);
                } else {
                    dismiss();
                }
            }
        });

        final TextView title = (TextView) mDialog.findViewById(LocalResource.getInstance().GetIDID("title"));
        final NumberProgressBar pbBar = (NumberProgressBar) mDialog.findViewById(LocalResource.getInstance().GetIDID("progress"));

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed while polling; when idle the event falls
                // through and the dialog closes normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When the return key is pressed, it cannot be completed when the asynctask is not finished
                    if (isDoingInBack) {
                        return true;
                    }
                }
                return false;
            }
        });

        Bundle args = getArguments();
        // Without arguments the ID stays 0 and the name stays empty, so the progress key becomes
        // "0" followed by the empty string's hash code 0, that is "00".
        if (args != null) {
            cameraID = args.getLong("cameraID");
            cameraName = args.getString("cameraname");
            position = args.getInt("position");

            title.setText(String.format(
                    actionType.equals("empty") ? LocalResource.getInstance().GetString("cleartitle") : LocalResource.getInstance().GetString("deletetitle")
                    , cameraName));
        }


        // When offline, a snackbar is shown and no task is created, so mAsyncTask stays null and
        // the close controls dismiss directly.
        if (!NetworkManager.GetInternetState()) {
            Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), LocalResource.getInstance().GetString("API_Descr_NetworkError"), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return mDialog;
        }

        mAsyncTask = new AsyncTask<Void, Integer, FuncResult<ProgressDataItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected FuncResult<ProgressDataItem> doInBackground(Void... voids) {
                isDoingInBack = true;
                StringBuilder sb = new StringBuilder();
                // The key is the decimal ID followed by the name's hash code, so ID 42 with a hash
                // of -123 gives "42-123"; it must match the key under which the operation's
                // progress is queried.
                sb.append(cameraID).append(cameraName.hashCode());
                String progrssKey = String.valueOf(sb);

                // Request progress immediately
                FuncResult<ProgressDataItem> emptyResult = new APIGetProgressByKey(progrssKey).StartRequest();

                // Then request after every sleep
                while (!emptyResult.Result && !isCancelled()) {
                    // A failed poll (no progress object) ends polling.
                    if (emptyResult.ObjValue != null) {
                        if (!StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.progressTotal)) {
                            // Percent is value over total times 100, cast down: total "250" and
                            // value "100" give 0.4 and thus 40; an empty value counts as 0.
                            double total = Double.parseDouble(emptyResult.ObjValue.progressTotal);
                            double value = StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.progressValue) ? 0 : Double.parseDouble(emptyResult.ObjValue.progressValue);
                            double percent = value / total;
                            publishProgress((int) (percent * 100));
                        }

                        if (!StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.progressstatus) && (emptyResult.ObjValue.progressstatus.equalsIgnoreCase("Finished")
                                || emptyResult.ObjValue.progressstatus.equalsIgnoreCase("Stopped"))) {
                            isDoingInBack = false;
                            emptyResult.Result = true;
                            break;
                        }
                    } else {
                        break;
                    }

                    // cancel(true) interrupts this sleep; the exception is caught and one more
                    // request is made before the loop condition sees isCancelled().
                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emptyResult = new APIGetProgressByKey(progrssKey).StartRequest();
                }


                // The loop only exits with Result false when the task was cancelled or a poll
                // failed; ObjValue is cleared so callers see only the flag and Description.
                if (!emptyResult.Result) {
                    emptyResult.ObjValue = null;
                    isDoingInBack = false;
                    return emptyResult;
                } else {
                    // A successful result with no progress object means the very first request
                    // already succeeded, so the loop never ran; a description containing
                    // "operation does not exist." is reported as success.
                    if (emptyResult.ObjValue == null) {
                        if (emptyResult.Description.contains("operation does not exist.")) {
                            isDoingInBack = false;
                            emptyResult.Description = "Successfully!";
                            emptyResult.ObjValue = null;
                            return emptyResult;
                        }
                        isDoingInBack = false;
                        emptyResult.Description = "Operation maybe cancelled!";
                        emptyResult.ObjValue = null;
                        return emptyResult;
                    } else {
                        // Every exit sets isDoingInBack to false first, so the back key and the
                        // close controls work again once the message is shown.
                        if (!StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.progressstatus) && emptyResult.ObjValue.progressstatus.equalsIgnoreCase("Finished")) {
                            isDoingInBack = false;
                            emptyResult.Description = "Successfully!";
                            emptyResult.ObjValue = null;
                            return emptyResult;
                        }
                        if (!StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.progressstatus) && (emptyResult.ObjValue.progressstatus.equalsIgnoreCase("Stopped")
                                || emptyResult.ObjValue.progressstatus.equalsIgnoreCase("NotInitialized"))) {
                            isDoingInBack = false;
                            emptyResult.Description = "Operation maybe cancelled!";
                            emptyResult.ObjValue = null;
                            return emptyResult;
                        }
                        // When folder or file totals are reported, the server's own Description is
                        // kept as the message instead of "Successfully!".
                        if (!StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.totalFolders) || !StringUtil.strIs_Zero_NUll_Empty(emptyResult.ObjValue.totalFiles)) {
                            isDoingInBack = false;
                            emptyResult.ObjValue = null;
                            return emptyResult;
                        }
                        isDoingInBack = false;
                        emptyResult.Description = "Successfully!";
                        emptyResult.ObjValue = null;
                        return emptyResult;
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Runs on the UI thread with the integer percentage published by the loop above.
                pbBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(FuncResult<ProgressDataItem> result) {
                if (result == null) {
                    Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), "Some error happened on server.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    if (!result.Result) {
                        Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        // Any result with Result true reaches here, including those described as
                        // "Operation maybe cancelled!", so the activity is notified with that text
                        // too.
                        Snackbar.make(mDialog.findViewById(LocalResource.getInstance().GetIDID("outer")), result.Description, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                        DialogFragmentDataCallbackWithActions dataCallback = (DialogFragmentDataCallbackWithActions) getActivity();
                        // The ID is passed as a string, along with the final description and the
                        // normalized action type.
                        dataCallback.deleteEmptyAction(cameraName, String.valueOf(cameraID), result.Description,actionType);

                        // This second task only sleeps for one second on the default serial
                        // executor, so dismiss() runs about a second after the snackbar appears.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                dismiss();
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();

                    }
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation from the dialog is passed on only when there is no task or it has already
        // been cancelled; otherwise the cancel event is dropped.
        if (mAsyncTask == null || mAsyncTask.isCancelled()) {
            super.onCancel(dialog);
        }
    }

    /**
     * Confirmation shown when the user tries to close during polling; OK interrupts the task and
     * dismisses the fragment, while Cancel only closes this alert.
     */
    public void showMessageDialog(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("CameraFTP Viewer");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the task is null or already cancelled, OK closes only this alert and leaves
                // the fragment open.
                if (mAsyncTask != null && !mAsyncTask.isCancelled()) {
                    mAsyncTask.cancel(true);
                    dismiss();
                }
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

}
