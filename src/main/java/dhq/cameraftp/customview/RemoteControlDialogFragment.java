/*
 * Runs a remote-control panel for one camera. On opening, it asks the camera for its properties
 * through APPSuperBase.signalRSession and builds rows for camera state, recording, flashlight and
 * a camera selector from the JSON reply. Each user change is sent as a setCamProperty command from
 * a worker thread, while mainHandler shows a progress text and arms dismissRunnable as a timeout;
 * unless a matching reply cancels it first, the timeout rolls the switch back and posts a failure
 * message. The session obtains mainHandler through the callback that onResume registers and
 * onPause removes. mainHandler parses each Message it receives, drops those for other cameras or
 * types, redraws the rows and reports the result. doControlMsgType, startRequestStr and
 * dismissRunnable carry state between the sender, the reply handler and the timeout.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import dhq.browserrtcbase.control.SignalRSession;
import dhq.browserrtcbase.core.APPSuperBase;
import dhq.browserrtcbase.data.ControlMsgType;
import dhq.cameraftp.customview.tagview.TagView;
import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.LoadingInfo;
import dhq.cameraftp.viewer.R;
import dhq.common.data.FuncResult;
import dhq.common.data.ProgressDataItem;
import dhq.common.ui.IconTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.xlog.AndroidBase64Util;
import dhq.common.util.xlog.XLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the shared OnCheckedChangeListener for the three switches. Code that sets a
 * switch from camera data detaches this listener first, so the change is not sent back as a new
 * command.
 */
public class RemoteControlDialogFragment extends DialogFragment implements
        CompoundButton.OnCheckedChangeListener {


    private FrameLayout outerFL;
    private DialogFragmentDataCallbackWithActions dataCallback;
    private FrameLayout disabled_overlay;
    private SwitchCompat myCheckbox_cameraState, myCheckbox_Record, myCheckbox_flashlight;
    private TextView status_cameraState, status_Record, status_flashlight, recordStateTxt;
    /**
     * Checked only in onCancel: while it is non-null and not cancelled, cancelling the dialog
     * skips the default cancel handling.
     */
    private AsyncTask<Void, String, FuncResult<ProgressDataItem>> mAsyncTask;
    private Context mContext;
    /**
     * Static, so one value is shared by every instance of this fragment. Set from the "cameraID"
     * argument, it addresses outgoing commands and is the prefix a reply must carry to be
     * accepted.
     */
    private static long cameraID;
    boolean testSession = true;
    private TagView statusDes;
    private ImageView onlineImg;
    private View divider;
    private Spinner camSelectSpinner;
    /**
     * List position of this camera in the host activity, passed back with refreshStatusAtPos after
     * a status reload.
     */
    private int position = 0;
    /**
     * Camera status code as a string: "1" to "12" choose the icon, and "7" and "8" make
     * onCreateDialog inject a synthetic reply instead of querying. Several checks call
     * equalsIgnoreCase on it, so a supplied bundle must contain a non-null "status".
     */
    private String status = "";
    private String shortDes = "";
    private String cameraName = "";
    private LinearLayout messageContainer;
    private CardView messageCard;
    private LinearLayout panel_content;
    /**
     * Path handed to CameraGetCameraDeviceInfo when refreshCamStatus() reloads the device status.
     */
    private String cameraPath = "";
    private LoadingInfo mLoadingInfo;
    /**
     * onCreateDialog replaces this with a subclass that parses camera replies. Until then the
     * field holds a plain main-looper handler with no message handling.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Timeout action shared by all requests. It is posted with a 30 s delay for property requests
     * and 12 s for set commands, removed when a matching camproperty reply arrives, and set to
     * null in onDismiss.
     */
    private Runnable dismissRunnable;
    /**
     * Type of the last command sent. dismissRunnable reads it to decide which switch to roll back
     * when no reply arrives in time.
     */
    private ControlMsgType doControlMsgType;
    /**
     * Progress text of the last set command. The reply handler reuses it when a setResult of -1
     * carries no setDes.
     */
    private String startRequestStr = "";

    public RemoteControlDialogFragment(String resource_tag, boolean dontDismiss) {
    }


    /**
     * Rejects a host activity that does not implement DialogFragmentDataCallbackWithActions by
     * throwing IllegalStateException, so later casts of getActivity() to that interface hold.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        this.mContext = context;
        dataCallback = (DialogFragmentDataCallbackWithActions) getActivity(); // get the data interface of Activity
        super.onAttach(context);
    }

    /**
     * Builds the dialog, wires every control and installs the reply handler, then either injects a
     * synthetic reply (status 7 or 8) or sends the first property request. The handler and
     * dismissRunnable must exist before any request or injected Message is processed, which fixes
     * this order.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), R.style.BottomDialog2);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(LocalResource.getInstance().GetLayoutID("activity_camera_control"));
        // Outside taps do not close the panel; the two back controls below call dismiss().
        mDialog.setCanceledOnTouchOutside(false);

        // Set the title and description from the arguments
        TextView navTitle = mDialog.findViewById(LocalResource.getInstance().GetIDID("title"));
        TextView navDes = mDialog.findViewById(LocalResource.getInstance().GetIDID("des"));
        // Without arguments the fields keep their defaults and the title views keep their layout
        // text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            cameraID = bundle.getLong("cameraID");
            cameraName = bundle.getString("cameraname");
            cameraPath = bundle.getString("camerapath");
            position = bundle.getInt("position");
            status = bundle.getString("status");
            shortDes = bundle.getString("statusDes");

            navTitle.setText(LocalResource.getInstance().GetString("remoteControl"));
            navDes.setText(cameraName);
        }

        LinearLayout imgBackFrameLayoutOuter = mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back_outer"));
        IconTextView imgBtnBack = mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back"));
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        imgBackFrameLayoutOuter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Refresh re-requests the whole property set with status -1. The retry button of
        // button-type messages and the automatic click at the end of this method issue the same
        // request.
        LinearLayout imageBtnRefreshOuter = mDialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_refresh_outer"));
        imageBtnRefreshOuter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMsgToCamera(ControlMsgType.GetProperties, -1, "");
            }
        });
        mLoadingInfo = mDialog.findViewById(LocalResource.getInstance().GetIDID("empty_loading"));
        // Runs when no reply cancels it in time. Property requests and connecting states become an
        // error with a retry button; set commands are rolled back on the switch that sent them and
        // reported as failed.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (mLoadingInfo != null) {
                    mLoadingInfo.hide();
                    clearMessages();
                    // "Loading..." is the text sendMsgToCamera shows for GetProperties, so this
                    // branch covers a timed-out property request as well as any progress text
                    // mentioning connecting or turning on.
                    if (mLoadingInfo.getMessage().startsWith("Loading")
                            ||
                            mLoadingInfo.getMessage().contains("Connecting to")
                            ||
                            mLoadingInfo.getMessage().contains("Turning on")
                    ) {
                        // Example: "Loading..." contains neither phrase, so the message is
                        // requestPropertiesFailed; a text containing "Turning on" yields
                        // cameraInConnecting2 instead.
                        String errorTxt = !mLoadingInfo.getMessage().contains("Connecting to") && !mLoadingInfo.getMessage().contains("Turning on") ? LocalResource.getInstance().GetString("requestPropertiesFailed") : LocalResource.getInstance().GetString("cameraInConnecting2");
                        addMessage(IconType.error, errorTxt, MsgType.button);
                    } else {
                        String txt = LocalResource.getInstance().GetString("defaultSetPropertyFailed");
                        // Rollback inverts the switch, because the user already flipped it before
                        // the command went out. Example: camera state switched off with no reply
                        // gives isChecked = true, the label shows "on", and the message is
                        // set_camera_state_off_failed.
                        if (doControlMsgType == ControlMsgType.cameraState) {
                            //rollback
                            myCheckbox_cameraState.setOnCheckedChangeListener(null);
                            boolean isChecked = !myCheckbox_cameraState.isChecked();
                            myCheckbox_cameraState.setChecked(isChecked);
                            status_cameraState.setText(isChecked ? "on" : "off");
                            myCheckbox_cameraState.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            txt = !isChecked ? LocalResource.getInstance().GetString("set_camera_state_on_failed") : LocalResource.getInstance().GetString("set_camera_state_off_failed");
                        }
                        // The recording rollback also restores recordStateTxt to recordingOnTxt or
                        // recordingOffTxt to match the restored switch.
                        if (doControlMsgType == ControlMsgType.record) {
                            //rollback
                            myCheckbox_Record.setOnCheckedChangeListener(null);
                            boolean isChecked = !myCheckbox_Record.isChecked();
                            myCheckbox_Record.setChecked(isChecked);
                            status_Record.setText(isChecked ? "on" : "off");
                            recordStateTxt.setText(isChecked ? LocalResource.getInstance().GetString("recordingOnTxt") : LocalResource.getInstance().GetString("recordingOffTxt"));
                            myCheckbox_Record.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            txt = !isChecked ? LocalResource.getInstance().GetString("set_rec_start_failed") : LocalResource.getInstance().GetString("set_rec_stop_failed");

                        }
                        // Example: flashlight turned on with no reply within 12 s gives isChecked
                        // = false. The switch returns to off and the message is
                        // set_light_on_failed; the listener is detached meanwhile, so restoring
                        // the switch sends nothing.
                        if (doControlMsgType == ControlMsgType.flashlight) {
                            //rollback
                            myCheckbox_flashlight.setOnCheckedChangeListener(null);
                            boolean isChecked = !myCheckbox_flashlight.isChecked();
                            myCheckbox_flashlight.setChecked(isChecked);
                            status_flashlight.setText(isChecked ? "on" : "off");
                            myCheckbox_flashlight.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            txt = !isChecked ? LocalResource.getInstance().GetString("set_light_on_failed") : LocalResource.getInstance().GetString("set_light_off_failed");
                        }
                        // A camera selection has no rollback: the spinner keeps the user's choice
                        // and only the failure message is shown.
                        if (doControlMsgType == ControlMsgType.SetCamSelect) {
                            txt = LocalResource.getInstance().GetString("camera_select_failed");
                        }

                        addMessage(IconType.failed, txt, MsgType.simple);
                    }


                }
            }
        };

        outerFL = mDialog.findViewById(LocalResource.getInstance().GetIDID("coreSectionOuter"));
        // A single-element array lets the anonymous spinner listener and the reply handler, which
        // can capture only effectively final locals, both read and write it. It holds the
        // camSelect value from the latest reply, or -1 before any reply.
        int[] lastSelectedPosition = new int[]{-1};
        camSelectSpinner = mDialog.findViewById(LocalResource.getInstance().GetIDID("myCheckbox_camselect"));
        camSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the item the camera already reports is ignored, so the handler's
                // setSelection(camSelect) does not send a SetCamSelect back. Example: reply
                // camSelect 1 sets the value to 1, and setSelection(1) lands here and returns; a
                // user pick of item 2 sends SetCamSelect with status 2 and that item's label.
                if (lastSelectedPosition[0] == position) {
                    return;
                }
                String selectedItem = (String) parent.getItemAtPosition(position);
                sendMsgToCamera(ControlMsgType.SetCamSelect, position, selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        myCheckbox_cameraState = mDialog.findViewById(LocalResource.getInstance().GetIDID("myCheckbox_cameraState"));
        // Each switch must carry a String tag that onCheckedChanged matches against "cameraState",
        // "record" or "light".
        myCheckbox_cameraState.setOnCheckedChangeListener(this);
        status_cameraState = mDialog.findViewById(LocalResource.getInstance().GetIDID("status_cameraState"));

        myCheckbox_Record = mDialog.findViewById(LocalResource.getInstance().GetIDID("myCheckbox_Record"));
        myCheckbox_Record.setOnCheckedChangeListener(this);
        status_Record = mDialog.findViewById(LocalResource.getInstance().GetIDID("status_Record"));
        recordStateTxt = mDialog.findViewById(LocalResource.getInstance().GetIDID("recordStateTxt"));


        myCheckbox_flashlight = mDialog.findViewById(LocalResource.getInstance().GetIDID("myCheckbox_flashlight"));
        myCheckbox_flashlight.setOnCheckedChangeListener(this);
        status_flashlight = mDialog.findViewById(LocalResource.getInstance().GetIDID("status_flashlight"));


        disabled_overlay = mDialog.findViewById(LocalResource.getInstance().GetIDID("disabled_overlay"));

        statusDes = mDialog.findViewById(LocalResource.getInstance().GetIDID("camerastatusDes"));
        onlineImg = mDialog.findViewById(LocalResource.getInstance().GetIDID("onlineImg"));
        divider = mDialog.findViewById(LocalResource.getInstance().GetIDID("divider"));
        messageContainer = mDialog.findViewById(LocalResource.getInstance().GetIDID("messageContainer"));
        messageCard = mDialog.findViewById(LocalResource.getInstance().GetIDID("messageCard"));
        panel_content = mDialog.findViewById(LocalResource.getInstance().GetIDID("panel_content"));
        // Draws the status icon and description from the arguments before any camera reply
        // arrives.
        refreshCamStatus(status, shortDes);
        // From here on mainHandler parses camera replies. defineMsgCallBack reads this field on
        // each getUIHandler call, so the session receives this instance.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                try {
                    // Message format: "<cameraID><-:-><json>"
                    String s = (String) (inputMessage.obj);
                    // A JSON body containing the delimiter splits into more than two parts and is
                    // dropped. Example: "42<-:->{...}" is accepted only while cameraID is 42; a
                    // non-numeric prefix throws, and the outer catch logs it.
                    String[] ss = s.split("<-:->");
                    if (ss.length != 2 || Long.parseLong(ss[0]) != cameraID || !ss[0].equalsIgnoreCase(cameraID + ""))
                        return;
                    s = ss[1];
                    // Cheap text check before parsing: messages of other types are ignored and
                    // leave any pending timeout running.
                    if (!s.contains("\"type\":\"camproperty\"")) {
                        return;
                    }
                    // A matching reply ends the wait before the JSON is parsed. Even a reply that
                    // then fails to parse has already cancelled the rollback.
                    mLoadingInfo.hide();
                    mainHandler.removeCallbacks(dismissRunnable);

                    try {
                        JSONObject jsonResult = new JSONObject(s);
                        // extract from json
                        clearMessages();
                        // supportControl and callable are parsed from strings. A non-numeric value
                        // throws NumberFormatException, which the inner catch logs, leaving the
                        // rows untouched after the messages were cleared.
                        int supportControl = Integer.parseInt(jsonResult.optString("supportControl", "0"));
                        // Any non-zero value covers the controls with disabled_overlay and adds an
                        // explanation: status 7 and 8 get their own texts, and every other status
                        // gets remote_block_feature. The injected reply for 7 and 8 uses -3 to
                        // land here.
                        if (supportControl != 0) {

                            disabled_overlay.setVisibility(View.VISIBLE);
                            if (status.equalsIgnoreCase("7")) {
                                addMessage(IconType.error, LocalResource.getInstance().GetString("status7_cameraIsError"), MsgType.simple);

                            } else if (status.equalsIgnoreCase("8")) {
                                addMessage(IconType.error, LocalResource.getInstance().GetString("status8_AppIsOff"), MsgType.simple);
                            } else {
                                addMessage(IconType.error, LocalResource.getInstance().GetString("remote_block_feature"), MsgType.simple);
                            }
                        } else {
                            disabled_overlay.setVisibility(View.GONE);
                        }
                        String type = jsonResult.optString("type", "");
                        String ver = jsonResult.optString("ver", "");
                        String clientType = jsonResult.optString("clientType", "");
                        // With a null fallback, optString returns null when the key is absent; the
                        // TextUtils.isEmpty check further down treats that as no set operation.
                        String setCamPropertyName = jsonResult.optString("setCamPropertyName", null);
                        String setDes = jsonResult.optString("setDes", null);
                        int callable = Integer.parseInt(jsonResult.optString("callable", "0"));
                        int his_direct = optIntSmart(jsonResult, "his_direct", 0);
                        int flashState = optIntSmart(jsonResult, "flashState", 0);
                        int recordState = optIntSmart(jsonResult, "recordState", 0);
                        int screenState = optIntSmart(jsonResult, "screenState", 0);
                        int camState = optIntSmart(jsonResult, "camState", 0);
                        String flashStateDes = jsonResult.optString("flashStateDes", "");
                        String recordStateDes = jsonResult.optString("recordStateDes", "");
                        String camSelectDes = jsonResult.optString("camSelectDes", "");
                        String camStateDes = jsonResult.optString("camStateDes", "");

                        // Defaults to -1, so a reply that names setCamPropertyName without
                        // setResult is treated as still in progress and re-arms the timeout.
                        int setResult = optIntSmart(jsonResult, "setResult", -1);
                        int camSelect = optIntSmart(jsonResult, "camSelect", 0);

                        LinearLayout camSelectContainer = mDialog.findViewById(LocalResource.getInstance().GetIDID("camSelect_container"));
                        View line_camSelect = mDialog.findViewById(LocalResource.getInstance().GetIDID("camSelect_line"));
                        LinearLayout cameraState_container = mDialog.findViewById(LocalResource.getInstance().GetIDID("cameraState_container"));
                        View camState_line = mDialog.findViewById(LocalResource.getInstance().GetIDID("camState_line"));
                        LinearLayout recordState_container = mDialog.findViewById(LocalResource.getInstance().GetIDID("recordState_container"));
                        LinearLayout flashlight_container = mDialog.findViewById(LocalResource.getInstance().GetIDID("flash_container"));
                        CardView coreSectionCard = (CardView) mDialog.findViewById(LocalResource.getInstance().GetIDID("coreSection2"));

                        //disabled message
                        TextView camState_disabled_txt = mDialog.findViewById(LocalResource.getInstance().GetIDID("camState_disabled_txt"));
                        TextView camselect_disabled_txt = mDialog.findViewById(LocalResource.getInstance().GetIDID("camSelect_disabled_txt"));
                        TextView recordstate_disabled_txt = mDialog.findViewById(LocalResource.getInstance().GetIDID("recordState_disabled_txt"));
                        TextView flashTxt_disabled_txt = mDialog.findViewById(LocalResource.getInstance().GetIDID("flashlight_disabled_txt"));


                        // camState -1 means the camera side is still connecting: a retry message
                        // is shown and no row is updated.
                        if (camState == -1) {
                            addMessage(IconType.error, LocalResource.getInstance().GetString("cameraInConnecting2"), MsgType.button);
                            return;
                        }
                        // Recorded before setAdapter and setSelection, so the selection events
                        // they trigger at this position are ignored by the spinner listener.
                        lastSelectedPosition[0] = camSelect;

                        // Each row follows the same rule: -3 keeps it visible but greyed and
                        // disabled, with its description if one is given; -2 hides it; any other
                        // value shows it enabled with its current state.
                        if (camSelect == -3) {
                            camSelectContainer.setVisibility(View.VISIBLE);
                            line_camSelect.setVisibility(View.VISIBLE);
                            camSelectContainer.setEnabled(false);
                            camSelectContainer.setAlpha(0.5f);
                            camSelectSpinner.setEnabled(false);
                            if (!TextUtils.isEmpty(camSelectDes)) {
                                camselect_disabled_txt.setVisibility(View.VISIBLE);
                                camselect_disabled_txt.setText(camSelectDes);
                            }
                        } else //code to show
                        {
                            camSelectContainer.setEnabled(true);
                            camSelectContainer.setAlpha(1.0f);
                            camSelectSpinner.setEnabled(true);
                            camselect_disabled_txt.setVisibility(View.GONE);
                            camselect_disabled_txt.setText("");

                            // Example: camSelect -2 hides the selector and its line, while 0 shows
                            // it and fills it from camSet.
                            int visible = camSelect != -2 ? View.VISIBLE : View.GONE;
                            camSelectContainer.setVisibility(visible);
                            line_camSelect.setVisibility(visible);
                            if (visible != View.GONE) {
                                try {
                                    // camSet entries are Base64-encoded labels, decoded as UTF-8.
                                    // A missing array or bad Base64 throws, and the catch below
                                    // logs it, leaving the previous adapter on the spinner.
                                    JSONArray camSet = jsonResult.getJSONArray("camSet");
                                    int length = camSet.length();
                                    String[] items = new String[length];

                                    for (int camSetIndex = 0; camSetIndex < camSet.length(); camSetIndex++) {
                                        byte[] decodedBytes = Base64.decode(camSet.getString(camSetIndex), Base64.DEFAULT);
                                        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                                        items[camSetIndex] = decodedString;
                                    }
                                    // 2. Create an ArrayAdapter using the string array and a default spinner layout
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                                            LocalResource.getInstance().GetLayoutID("spinner_item_right_aligned"), items) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = view.findViewById(LocalResource.getInstance().GetIDID("spinner_text"));
                                            tv.setTextColor(ContextCompat.getColor(getActivity(), LocalResource.getInstance().GetColorID("selected_text")));
                                            return view;
                                        }

                                        @Override
                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            if (position == camSelectSpinner.getSelectedItemPosition()) {
                                                tv.setTextColor(ContextCompat.getColor(getActivity(), LocalResource.getInstance().GetColorID("selected_text")));
                                            } else {
                                                tv.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                                            }
                                            return view;
                                        }
                                    };
                                    // 3. Specify the layout to use when the list of choices appears
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    // 4. Apply the adapter to the spinner
                                    camSelectSpinner.setAdapter(adapter);
                                    // When you need to set the spinner's selection programmatically
                                    if (camSelect >= 0 && camSelect < length) {
                                        camSelectSpinner.setSelection(camSelect);
                                    }
                                } catch (Exception e) {
                                    XLog.logINFOToFile("remote control-", e.getMessage());
                                }
                            }
                        }

                        if (camState == -3) {
                            cameraState_container.setVisibility(View.VISIBLE);
                            camState_line.setVisibility(View.VISIBLE);

                            cameraState_container.setEnabled(false);
                            cameraState_container.setAlpha(0.5f);
                            myCheckbox_cameraState.setEnabled(false);
                            if (!TextUtils.isEmpty(camStateDes)) {

                                camState_disabled_txt.setVisibility(View.VISIBLE);
                                camState_disabled_txt.setText(camStateDes);
                            }
                        } else //code to show
                        {
                            cameraState_container.setEnabled(true);
                            cameraState_container.setAlpha(1.0f);
                            myCheckbox_cameraState.setEnabled(true);

                            camState_disabled_txt.setVisibility(View.GONE);
                            camState_disabled_txt.setText("");

                            int visible = camState != -2 ? View.VISIBLE : View.GONE;
                            cameraState_container.setVisibility(visible);
                            camState_line.setVisibility(visible);
                            if (visible != View.GONE) {

                                // The listener is detached while the camera's state is applied, so
                                // setChecked does not send the same value back as a command.
                                myCheckbox_cameraState.setOnCheckedChangeListener(null);
                                myCheckbox_cameraState.setChecked(camState == 1);
                                status_cameraState.setText(camState == 1 ? "on" : "off");
                                myCheckbox_cameraState.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            }
                        }

                        if (recordState == -3) {
                            recordState_container.setVisibility(View.VISIBLE);
                            recordState_container.setEnabled(false);
                            recordState_container.setAlpha(0.5f);
                            myCheckbox_Record.setEnabled(false);
                            if (!TextUtils.isEmpty(recordStateDes)) {

                                recordstate_disabled_txt.setVisibility(View.VISIBLE);
                                recordstate_disabled_txt.setText(recordStateDes);
                            }
                        } else //code to show
                        {
                            recordState_container.setEnabled(true);
                            recordState_container.setAlpha(1.0f);
                            myCheckbox_Record.setEnabled(true);

                            recordstate_disabled_txt.setVisibility(View.GONE);
                            recordstate_disabled_txt.setText("");

                            // Besides the switch and its label, the recording row sets
                            // recordStateTxt to recordingOnTxt or recordingOffTxt. It has no
                            // separator line to toggle.
                            int visible = recordState != -2 ? View.VISIBLE : View.GONE;
                            recordState_container.setVisibility(visible);
                            if (visible != View.GONE) {
                                myCheckbox_Record.setOnCheckedChangeListener(null);
                                myCheckbox_Record.setChecked(recordState == 1);
                                status_Record.setText(recordState == 1 ? "on" : "off");
                                recordStateTxt.setText(recordState == 1 ? LocalResource.getInstance().GetString("recordingOnTxt") : LocalResource.getInstance().GetString("recordingOffTxt"));
                                myCheckbox_Record.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            }
                        }

                        if (flashState == -3) {
                            flashlight_container.setVisibility(View.VISIBLE);
                            flashlight_container.setEnabled(false);
                            flashlight_container.setAlpha(0.5f);
                            myCheckbox_flashlight.setEnabled(false);
                            if (!TextUtils.isEmpty(flashStateDes)) {
                                flashTxt_disabled_txt.setVisibility(View.VISIBLE);
                                flashTxt_disabled_txt.setText(flashStateDes);
                            }
                        } else //code to show
                        {
                            flashlight_container.setEnabled(true);
                            flashlight_container.setAlpha(1.0f);
                            myCheckbox_flashlight.setEnabled(true);
                            flashTxt_disabled_txt.setVisibility(View.GONE);
                            flashTxt_disabled_txt.setText("");

                            // flashState -2 also hides coreSectionCard together with the
                            // flashlight row.
                            int visible = flashState != -2 ? View.VISIBLE : View.GONE;
                            flashlight_container.setVisibility(visible);
                            coreSectionCard.setVisibility(visible);
                            if (visible != View.GONE) {
                                myCheckbox_flashlight.setOnCheckedChangeListener(null);
                                myCheckbox_flashlight.setChecked(flashState == 1);
                                status_flashlight.setText(flashState == 1 ? "on" : "off");
                                myCheckbox_flashlight.setOnCheckedChangeListener(RemoteControlDialogFragment.this);
                            }
                        }

                        // Rows become visible once a reply has been applied; a reply with camState
                        // -1 returns before reaching this point.
                        panel_content.setVisibility(View.VISIBLE);
                        // Plain property replies end here; the rest reports the outcome of a
                        // setCamProperty command.
                        if (TextUtils.isEmpty(setCamPropertyName))
                            return;
                        if (setResult == 1) { //0: success 1:failed -1: doing
                            if (!TextUtils.isEmpty(setDes)) {
                                addMessage(IconType.failed, setDes, MsgType.simple);
                            } else {
                                addMessage(IconType.failed, LocalResource.getInstance().GetString("defaultSetPropertyFailed"), MsgType.simple);

                            }

                            XLog.logINFOToFile("setCamPropertyName", "showSnackBar : ----" + " Failed" + setCamPropertyName);
                        }
                        // In progress: the progress text becomes setDes or, if there is none, the
                        // last command's text. The 12 s timeout cancelled above is armed again.
                        if (setResult == -1) {
                            final String tmp = setDes;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingInfo == null) {
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(tmp)) {
                                        mLoadingInfo.updateText(tmp);
                                    } else {
                                        mLoadingInfo.updateText(startRequestStr);
                                    }
                                    mainHandler.postDelayed(dismissRunnable, 12000);
                                }
                            });
                        }
                        // Success messages follow the state the camera reports, not the requested
                        // one; a value other than 0 or 1 produces no message.
                        if (setResult == 0) {
                            boolean refreshCamState = false;
                            if (setCamPropertyName.equals("flashState")) {
                                if (flashState == 1) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_light_on_ok"), MsgType.simple);
                                }
                                if (flashState == 0) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_light_off_ok"), MsgType.simple);
                                }
                            }
                            if (setCamPropertyName.equals("camSelect")) {
                                addMessage(IconType.success, LocalResource.getInstance().GetString("camera_select_ok"), MsgType.simple);
                            }
                            if (setCamPropertyName.equals("camState")) {
                                if (camState == 1) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_camera_state_on_ok"), MsgType.simple);
                                }
                                if (camState == 0) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_camera_state_off_ok"), MsgType.simple);
                                }
                                //点击更改信号后，需要刷新
                                refreshCamState = true;

                            }
                            if (setCamPropertyName.equals("recordState")) {
                                if (recordState == 1) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_rec_start_ok"), MsgType.simple);
                                }
                                if (recordState == 0) {
                                    addMessage(IconType.success, LocalResource.getInstance().GetString("set_rec_stop_ok"), MsgType.simple);
                                }
                                //点击更录制后，需要刷新
                                refreshCamStatus();
                            } else {
                                if (refreshCamState) {
                                    refreshCamStatus();
                                }
                            }
                            XLog.logINFOToFile(setCamPropertyName + "", "showSnackBar : ---- success" + setCamPropertyName);

                            //success
                        }

                    } catch (Exception e) {
                        XLog.logINFOToFile("remote control-", e.getMessage());
                    }
                } catch (Exception e) {
                    XLog.logINFOToFile("RemoteControlDialogFragment-mainHandler", e.getMessage());
                }

            }
        };
        // Created after mainHandler is replaced; onResume registers it with the session.
        msgCallBack = defineMsgCallBack();
        // Status 7 or 8 is not queried. A synthetic reply with this cameraID and supportControl -3
        // goes through the same handler, showing the overlay and the status message. The other
        // rows take their defaults because this JSON carries no further properties.
        if (status.equalsIgnoreCase("7") || status.equalsIgnoreCase("8")) {
            if (mainHandler == null) {
                return mDialog;
            }
            String injectMsg = cameraID + "<-:->" + "{\"type\":\"camproperty\",\"ver\":\"5.1.1700\",\"clientType\":\"android\",\"supportControl\":\"-3\"}";
            Message message = mainHandler.obtainMessage();
            message.what = Integer.parseInt(status);
            message.obj = injectMsg;
            mainHandler.sendMessage(message);
        } else {
            // Otherwise the refresh control is clicked, which sends the first GetProperties
            // request and starts the 30 s timeout.
            imageBtnRefreshOuter.performClick();
        }

        return mDialog;
    }

    SignalRSession.SendMsgToPlayerCallBack msgCallBack;

    /**
     * getUIHandler reads the mainHandler field on every call, so it returns the reply-parsing
     * handler installed in onCreateDialog.
     */
    private SignalRSession.SendMsgToPlayerCallBack defineMsgCallBack() {
        return new SignalRSession.SendMsgToPlayerCallBack() {
            @Override
            public Handler getUIHandler() {
                return mainHandler;
            }
        };
    }


    /**
     * Sizes the window to the shorter screen side minus 80 px, with content height, then registers
     * msgCallBack with the session after super.onResume. Example: a 1080 x 2340 display gives a
     * width of 1000 px.
     */
    @Override
    public void onResume() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Dialog width: the shorter screen side minus 80 pixels
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = Math.min(screenHeight, screenWidth) - 80;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
        APPSuperBase.signalRSession.setPlayerCallBack(msgCallBack);
    }

    /**
     * Unregisters before pausing so the dialog stops receiving replies. A timeout armed earlier is
     * not removed here and can still fire.
     */
    @Override
    public void onPause() {
        APPSuperBase.signalRSession.setPlayerCallBack(null);
        super.onPause();
    }

    /**
     * Cancels the pending timeout and hides the loading text. Both fields may already be null
     * after onDismiss, hence the checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissRunnable != null) {
            mainHandler.removeCallbacks(dismissRunnable);
        }
        if (mLoadingInfo != null) {
            mLoadingInfo.hide();
        }
    }

    /**
     * After super.onDismiss, the timeout is cancelled and both fields are cleared. The runnables
     * posted by sendMsgToCamera and by the setResult -1 branch check mLoadingInfo for null, so
     * late ones do nothing.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissRunnable != null) {
            mainHandler.removeCallbacks(dismissRunnable);
        }
        if (mLoadingInfo != null) {
            mLoadingInfo.hide();
        }
        dismissRunnable = null;
        mLoadingInfo = null;
    }

    /**
     * Default cancel handling runs when mAsyncTask is null or already cancelled; otherwise it is
     * skipped.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (mAsyncTask == null || mAsyncTask.isCancelled()) {
            super.onCancel(dialog);
        }
    }

    private void showToastBottom(String msg) {
        Snackbar snackbar = Snackbar.make(outerFL, msg, Snackbar.LENGTH_LONG);
        snackbar.setAction("Action", null).show();
    }

    /**
     * Records the command type, then builds and sends the JSON on a new thread; the progress text
     * and timeout are posted to mainHandler. The int parameter status shadows the field of the
     * same name and holds the requested value: 1 or 0 for switches, the list position for
     * SetCamSelect, -1 for GetProperties.
     */
    private void sendMsgToCamera(ControlMsgType msgType, int status, String statusDes) {
        doControlMsgType = msgType;
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    // A property request arms a 30 s timeout and a set command 12 s. Both post the
                    // progress update and skip it when the dialog has already been dismissed.
                    if (msgType == ControlMsgType.GetProperties) {
                        jsonObject.put("type", "requestCamProperties");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadingInfo == null) {
                                    return;
                                }
                                mLoadingInfo.updateText("Loading...");
                                mainHandler.postDelayed(dismissRunnable, 30000);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoadingInfo == null) {
                                    return;
                                }
                                // Stored so that a later setResult -1 reply without setDes can
                                // show the same text.
                                startRequestStr = getStartString(msgType, status);
                                mLoadingInfo.updateText(startRequestStr);
                                mainHandler.postDelayed(dismissRunnable, 12000);
                            }
                        });
                        String tmpStatusDes = statusDes;
                        jsonObject.put("type", "setCamProperty");

                        // The selected label is Base64-encoded again, mirroring how camSet is
                        // decoded, before it is sent as statusDes.
                        if (msgType == ControlMsgType.SetCamSelect) {
                            jsonObject.put("property", "camSelect");
                            if (!TextUtils.isEmpty(statusDes)) {
                                tmpStatusDes = AndroidBase64Util.encodeStringToBase64(statusDes);
                            }
                        } else if (msgType == ControlMsgType.cameraState) {
                            jsonObject.put("property", "camState");

                        } else if (msgType == ControlMsgType.record) {
                            jsonObject.put("property", "recordState");

                        } else if (msgType == ControlMsgType.flashlight) {
                            jsonObject.put("property", "flashState");

                        }
                        // Example: turning the flashlight on sends type setCamProperty, property
                        // flashState, status "1" and an empty statusDes.
                        jsonObject.put("status", status + "");
                        jsonObject.put("statusDes", tmpStatusDes);
                    }
                    // Addressed by cameraID as a string; the send runs on this worker thread, not
                    // the UI thread.
                    APPSuperBase.signalRSession.sendMSGToCamera2(String.valueOf(cameraID), jsonObject.toString());
                } catch (JSONException e) {
                    // A JSON error is rethrown unchecked on the worker thread, after the progress
                    // update and its timeout may already be posted.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }


    /**
     * Maps the switch's tag to a command, sending 1 for checked and 0 for unchecked. Tags other
     * than these three are ignored, and a switch without a tag throws on tag.equals.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = (String) buttonView.getTag();
        if (tag.equals("record")) {
            sendMsgToCamera(ControlMsgType.record, isChecked ? 1 : 0, "");
        }
        if (tag.equals("light")) {
            sendMsgToCamera(ControlMsgType.flashlight, isChecked ? 1 : 0, "");
        }
        if (tag.equals("cameraState")) {
            sendMsgToCamera(ControlMsgType.cameraState, isChecked ? 1 : 0, "");
        }
    }


    /**
     * Progress text for a set command, chosen by type and requested state; any other type gets the
     * fixed fallback below.
     */
    private String getStartString(ControlMsgType msgType, int state) {
        if (msgType == ControlMsgType.SetCamSelect) {
            if (state == 1)
                return LocalResource.getInstance().GetString("camera_select_request");
            else
                return LocalResource.getInstance().GetString("camera_select_request");
        } else if (msgType == ControlMsgType.cameraState) {
            if (state == 1)
                return LocalResource.getInstance().GetString("set_camera_state_on_request");
            else
                return LocalResource.getInstance().GetString("set_camera_state_off_request");
        } else if (msgType == ControlMsgType.flashlight) {
            if (state == 1)
                return LocalResource.getInstance().GetString("set_light_on_request");
            else
                return LocalResource.getInstance().GetString("set_light_off_request");

        } else if (msgType == ControlMsgType.record) {
            if (state == 1)
                return LocalResource.getInstance().GetString("set_rec_start_request");
            else
                return LocalResource.getInstance().GetString("set_rec_stop_request");

        }
        return "Applying settings…";
    }

    /**
     * Reads an int from a JSON field that may arrive as a number, a numeric string or a boolean
     * string. Examples: 1 and 1.9 give 1, " 7 " gives 7, and "TRUE" gives 1; "", "abc", JSON null
     * or a missing key give defaultValue.
     */
    public static int optIntSmart(JSONObject obj, String key, int defaultValue) {
        if (!obj.has(key) || obj.isNull(key)) {
            return defaultValue;
        }
        try {
            Object v = obj.get(key);

            // 1) 数字（Number）
            if (v instanceof Number) {
                return ((Number) v).intValue(); // 1 / 1.9(截断)
            }

            // 2) 字符串（尝试解析）
            if (v instanceof String) {
                String s = ((String) v).trim();
                if (s.isEmpty()) return defaultValue;

                // 常见布尔字符串
                if ("true".equalsIgnoreCase(s)) return 1;
                if ("false".equalsIgnoreCase(s)) return 0;

                // 解析整数
                try {
                    return Integer.parseInt(s);
                } catch (NumberFormatException ignore) {
                    return defaultValue;
                }
            }
        } catch (JSONException ignore) {
            return defaultValue;
        }
        // Reached for other stored types, such as a JSON boolean, object or array.
        // {"flashState":true} therefore yields the default, unlike the string "true".
        return defaultValue;
    }

    /**
     * Draws the status icon, description tag and divider from a status code and text. An empty
     * status hides all three, and codes 1 to 12 choose an icon. Code 0 or an unknown code hides
     * all three again after the text has been set.
     */
    protected void refreshCamStatus(String status, String statusText) {
        if (TextUtils.isEmpty(status)) {
            onlineImg.setVisibility(View.GONE);
            statusDes.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        } else {

            onlineImg.setVisibility(View.VISIBLE);
            statusDes.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            /*

                            <item>Poweron</item><!-- 1 -->
                            <item>Poweroff</item><!-- 2 -->
                            <item>Recording</item><!-- 3 -->
                            <item>Scheduled off</item><!-- 4 -->
                            <item>Local recording</item><!-- 5 -->
                            <item>Deleted</item><!-- 6 -->
                            <item>Error</item><!-- 7 -->

                            <item>App is off</item><!-- 8 -->
                            <item>Poweron -(Live disabled)</item><!-- 9 -->
                            <item>Recording -(Live disabled)</item><!-- 10 -->
                            <item>Scheduled off -(Live disabled)</item><!-- 11 -->
                            <item>Local recording -(Live disabled)</item><!-- 12 -->
                            */
            if (TextUtils.isEmpty(statusText)) {
                statusDes.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // The text "Test" hides the description but keeps its space. An empty text above hides
            // the description and divider while the icon stays.
            if ("Test".equalsIgnoreCase(statusText))
                statusDes.setVisibility(View.INVISIBLE);

            statusDes.setText(statusText);
            if (status.equalsIgnoreCase("0")) {
                onlineImg.setVisibility(View.GONE);
                statusDes.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else if (status.equalsIgnoreCase("1")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("live_poweron"));

            } else if (status.equalsIgnoreCase("2")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("poweroff"));

            } else if (status.equalsIgnoreCase("3")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("live_recording"));

            } else if (status.equalsIgnoreCase("4")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("live_scheduled_off"));


            } else if (status.equalsIgnoreCase("5")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("live_local_recording"));

            } else if (status.equalsIgnoreCase("6")) {

                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("cam_deleted"));

            } else if (status.equalsIgnoreCase("7")) {


                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("cam_error"));

            } else if (status.equalsIgnoreCase("8")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("app_is_off"));

            } else if (status.equalsIgnoreCase("9")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("poweron_livedisabled"));

            } else if (status.equalsIgnoreCase("10")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("recording_livedisabled"));


            } else if (status.equalsIgnoreCase("11")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("scheduled_off_livedisabled"));

            } else if (status.equalsIgnoreCase("12")) {
                onlineImg.setImageResource(LocalResource.getInstance().GetDrawableID("local_recording_livedisabled"));

            } else {
                onlineImg.setVisibility(View.GONE);
                statusDes.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            // The tag colour is set even when the branches above hid the description.
            statusDes.setTagColor(getColorIDByStatus(status));
        }
    }

    /**
     * Colour groups: 3 and 10 use descr_live; 1, 2, 4, 5, 9, 11 and 12 use descr_local; any other
     * code, such as 0, 6, 7 or 8, uses descr_other.
     */
    protected int getColorIDByStatus(String status) {

        if (status.equals("3") || status.equals("10")) //live
        {
            return ContextCompat.getColor(mContext, LocalResource.getInstance().GetColorID("descr_live"));
        } else if (status.equals("1") || status.equals("2") || status.equals("4") || status.equals("5") || status.equals("9") || status.equals("11") || status.equals("12")) {
            return ContextCompat.getColor(mContext, LocalResource.getInstance().GetColorID("descr_local"));
        } else {
            return ContextCompat.getColor(mContext, LocalResource.getInstance().GetColorID("descr_other"));
        }
    }


    /**
     * Reloads the device status after a successful camera state or recording change. A background
     * thread waits one second and queries CameraGetCameraDeviceInfo with cameraPath. On success it
     * redraws the status on the UI thread from pickedDeviceProperties and asks the host activity
     * to refresh the row at position.
     */
    protected void refreshCamStatus() {
        Thread tmp = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupted wait is logged, and the query still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    XLog.logINFOToFile("refreshCamStatus--1", e.getMessage());
                }
                try {
                    FuncResult ss = ApplicationBase.getInstance().apiUtil.CameraGetCameraDeviceInfo(cameraPath);
                    if (ss.Result) {
                        // If the fragment is detached, getActivity() is null here; the resulting
                        // exception is caught and logged below, and nothing is redrawn.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCamStatus(ApplicationBase.getInstance().pickedDeviceProperties.camStatus, ApplicationBase.getInstance().pickedDeviceProperties.shortStatusDes);

                                ((DialogFragmentDataCallbackWithActions) getActivity()).doAction(MenuActionTypes.refreshStatusAtPos, position, cameraName);
                            }
                        });
                    }
                } catch (Exception e) {
                    XLog.logINFOToFile("refreshCamStatus--2", e.getMessage());
                }

            }
        };
        tmp.setName("GetDeviceInfo2");
        tmp.start();
    }

    /**
     * Chooses the icon of a message: rc_success, rc_failed, or rc_error for error.
     */
    enum IconType {
        success,
        failed,
        error
    }

    /**
     * simple is text with an icon. button uses a second layout whose actionButton re-requests all
     * properties.
     */
    enum MsgType {
        simple,
        button
    }

    /**
     * Inflates one message row into messageContainer and shows messageCard. txtColor holds a
     * drawable resource ID, defaults to rc_error and becomes the row's icon.
     */
    public void addMessage(IconType iconType, String stringText, MsgType msgType) {

        int txtColor = LocalResource.getInstance().GetDrawableID("rc_error");
        if (iconType == IconType.success) {
            txtColor = LocalResource.getInstance().GetDrawableID("rc_success");
        }
        if (iconType == IconType.failed) {
            txtColor = LocalResource.getInstance().GetDrawableID("rc_failed");
        }

        int layoutID = msgType == MsgType.simple ? LocalResource.getInstance().GetLayoutID("remote_control_message") : LocalResource.getInstance().GetLayoutID("remote_control_message2");

        // Inflated against messageContainer for its layout parameters but not attached; addView
        // below attaches it.
        View msgView = LayoutInflater.from(getActivity()).inflate(layoutID, messageContainer, false);

        ImageView messageIcon = msgView.findViewById(LocalResource.getInstance().GetIDID("messageIcon"));
        TextView messageText = msgView.findViewById(LocalResource.getInstance().GetIDID("messageText"));
        messageIcon.setImageResource(txtColor);
        messageText.setText(stringText);
        if (msgType == MsgType.button) {
            Button btn = msgView.findViewById(LocalResource.getInstance().GetIDID("actionButton"));

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendMsgToCamera(ControlMsgType.GetProperties, -1, "");
                }
            });
        }
        messageContainer.addView(msgView, 0); // 从顶部添加
        messageCard.setVisibility(View.VISIBLE);
    }

    /**
     * Removes every message. The card becomes INVISIBLE rather than GONE, so it keeps its space in
     * the layout.
     */
    public void clearMessages() {
        messageContainer.removeAllViews();
        messageCard.setVisibility(View.INVISIBLE);
    }
}
