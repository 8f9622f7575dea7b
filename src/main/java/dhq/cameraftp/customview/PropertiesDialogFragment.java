/*
 * Shows a bottom-anchored dialog with the details of the device held in ApplicationBase's
 * pickedDeviceProperties. onCreateDialog builds the window, wires the back controls and password
 * toggle, then calls initViews, which finds each view by resource name through LocalResource and
 * fills it from that shared object. The FTP password starts masked, and toViewpassword swaps it
 * with the real value on each tap. The live URL comes from getLiveUrl: it tries up to four stored
 * candidates in order, and each one is base64-decoded, decrypted with the saved login password and
 * cut at a marker. onAttach demands a callback-implementing host and stores the context that
 * colour lookups need; onResume then sizes the window.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import dhq.cameraftp.customview.tagview.TagView;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.R;
import dhq.common.data.DeviceProperties;
import dhq.common.ui.IconTextView;
import dhq.common.ui.VerdanaTextView;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.fileencryption.EncryManager;
import dhq.common.util.sunbase64.BASE64Decoder;
import dhq.common.util.xlog.XLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PropertiesDialogFragment extends DialogFragment {

    /**
     * View references filled once by initViews; all are looked up on the dialog, so they are valid
     * only after onCreateDialog has set the content view.
     */
    VerdanaTextView propertyTitle=null;
    VerdanaTextView propertyProperty = null;
    ConstraintLayout onlineImgLL = null;
    ImageView onlineImg = null;
    TagView statusDes = null;
    TextView deviceName = null;
    TextView devicePath = null;
    TextView deviceIpAddress=null;
    TextView deviceResolution=null;
    TextView deviceFrameRate=null;
    TextView deviceRetention=null;
    TextView deviceLastUpload=null;
    TextView deviceFtpServer = null;
    TextView deviceFtpPort = null;
    TextView deviceFtpModel = null;
    TextView deviceFtpUser = null;
    TextView deviceFtpPassword = null;
    TextView liveurlValue = null;
    LinearLayout liveurlTitle = null;
    ImageView viewPasswordImageView = null;
    /**
     * Set in onAttach and read by getColorIDByStatus, so colour lookups only work once the
     * fragment is attached.
     */
    Context mCotext;

    private void initViews(Dialog dialog) {

        propertyTitle =(VerdanaTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("propertyTitle"));
        propertyProperty = (VerdanaTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("propertydes"));

        onlineImgLL = (ConstraintLayout) dialog.findViewById(LocalResource.getInstance().GetIDID("onlineImgLL"));
        onlineImg = (ImageView) dialog.findViewById(LocalResource.getInstance().GetIDID("onlineImg"));
        statusDes = (TagView) dialog.findViewById(LocalResource.getInstance().GetIDID("camerastatusDes"));
        deviceName = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewNameValue"));
        devicePath = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewPathValue"));
        deviceIpAddress = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewIpValue"));
        deviceResolution = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewResolutionValue"));
        deviceFrameRate = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewRateValue"));
        deviceRetention = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewRetentionDeviceValue"));
        deviceLastUpload = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewLastUploadValue"));
        deviceFtpServer = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewFTPValue"));
        deviceFtpPort = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewPortValue"));
        deviceFtpModel = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewModelValue"));
        deviceFtpUser = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewFTPUserValue"));
        deviceFtpPassword=(TextView)dialog.findViewById(LocalResource.getInstance().GetIDID("txtViewPasswordValue"));
        viewPasswordImageView = (ImageView) dialog.findViewById(LocalResource.getInstance().GetIDID("viewPassword"));

        liveurlValue = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("liveurlValue"));
        liveurlTitle = (LinearLayout) dialog.findViewById(LocalResource.getInstance().GetIDID("liveurlTitle"));

        // Precondition: pickedDeviceProperties must be set before the dialog is created, because
        // these lines read it without a null check.
        propertyTitle.setText(ApplicationBase.getInstance().pickedDeviceProperties.deviceName);
        propertyProperty.setText(ApplicationBase.getInstance().pickedDeviceProperties.description);
        deviceName.setText(ApplicationBase.getInstance().pickedDeviceProperties.deviceName);
        devicePath.setText(ApplicationBase.getInstance().pickedDeviceProperties.devicePath);
        deviceIpAddress.setText(ApplicationBase.getInstance().pickedDeviceProperties.ipAddress);
        deviceResolution.setText(ApplicationBase.getInstance().pickedDeviceProperties.resolution);
        deviceFrameRate.setText(ApplicationBase.getInstance().pickedDeviceProperties.frameRate);
        // The suffix is appended with no space, so a retention of 7 shows as "7day(s)".
        deviceRetention.setText(ApplicationBase.getInstance().pickedDeviceProperties.retention+"day(s)");
        deviceLastUpload.setText(ApplicationBase.getInstance().pickedDeviceProperties.lastUploadTimeString);
        deviceFtpServer.setText(ApplicationBase.getInstance().pickedDeviceProperties.ftpAddresString);
        deviceFtpPort.setText(ApplicationBase.getInstance().pickedDeviceProperties.ftpPort);
        deviceFtpModel.setText(ApplicationBase.getInstance().pickedDeviceProperties.ftpModel);
        deviceFtpUser.setText(ApplicationBase.getInstance().pickedDeviceProperties.ftpUser);
        String liveurl = getLiveUrl();
        // With no usable live URL the whole live-URL row is hidden rather than shown empty.
        if (TextUtils.isEmpty(liveurl)) {
            liveurlTitle.setVisibility(View.GONE);
        } else {
            liveurlValue.setText(liveurl);
        }

        viewPasswordImageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("viewpassword"));
        // The six asterisks are the masked state; toViewpassword detects it by the leading "***",
        // so this text and that check must stay in step.
        deviceFtpPassword.setText("******");
        // The status tag is shown only when camStatus is non-empty, which also keeps
        // getColorIDByStatus from getting a null; otherwise the layout's default visibility stays.
        if(!TextUtils.isEmpty(ApplicationBase.getInstance().pickedDeviceProperties.camStatus)) {
            onlineImgLL.setVisibility(View.VISIBLE);
            onlineImg.setVisibility(View.GONE);
            statusDes.setVisibility(View.VISIBLE);
            statusDes.setText(ApplicationBase.getInstance().pickedDeviceProperties.statusDes);
            statusDes.setTagColor(getColorIDByStatus(ApplicationBase.getInstance().pickedDeviceProperties.camStatus));
        }
    }

    /**
     * Maps a status code to a colour: "3" and "10" give descr_live; "1", "2", "4", "5", "9", "11"
     * and "12" give descr_local; any other code, such as "7", keeps the descr_other default.
     * status must not be null, since equals is called on it.
     */
    protected int getColorIDByStatus(String status)
    {
        int colorInt = ContextCompat.getColor(mCotext, LocalResource.getInstance().GetColorID("descr_other"));
        if(status.equals("3")||status.equals("10"))
            colorInt = ContextCompat.getColor(mCotext, LocalResource.getInstance().GetColorID("descr_live"));
        else if(status.equals("1")||status.equals("2")||status.equals("4")||status.equals("5")||status.equals("9")||status.equals("11")||status.equals("12"))
            colorInt = ContextCompat.getColor(mCotext, LocalResource.getInstance().GetColorID("descr_local"));
        return colorInt;

    }

    /**
     * Toggles on each tap by reading the current text: a leading "***" means masked, so the stored
     * password and the "zhengyan" icon are shown; any other text means revealed, so the mask and
     * "viewpassword" icon are put back.
     */
    public void toViewpassword() {

        if(deviceFtpPassword.getText().toString().startsWith("***")) {
            viewPasswordImageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("zhengyan"));
            deviceFtpPassword.setText(ApplicationBase.getInstance().pickedDeviceProperties.ftpPassWordString);
        }
        else{viewPasswordImageView.setBackgroundResource(LocalResource.getInstance().GetDrawableID("viewpassword"));
            deviceFtpPassword.setText("******");}
    }

    @Override
    public void onAttach(Context context) {
        // Fails fast with IllegalStateException when the host activity does not implement
        // DialogFragmentDataCallbackWithActions, before any state is stored.
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        // Stored before super.onAttach so the context is ready for getColorIDByStatus when
        // initViews runs.
        this.mCotext=context;
        super.onAttach(context);
    }
    @Override
    public void onResume() {


        // store the dimensions of the display into a DisplayMetrics Object
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Uses the full display size in pixels, not the window's, as the basis for the dialog
        // size.
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = width;
        // Replaces the MATCH_PARENT width from onCreateDialog with the display's pixel width, and
        // caps the height at 80%: a 2000-pixel-tall display gives a 1600-pixel dialog.
        lp.height = (int) (height *0.8);

        getDialog().getWindow().setAttributes(lp);

        // call super onResume after sizing
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built by hand with the BottomDialog style instead of inflating a fragment
        // view, so every view lookup goes through this Dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_properties_layout"));
        dialog.setCanceledOnTouchOutside(true); //外部点击取消
        //设置Dialog的Gravity
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;  //可设置dialog的位置
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        // Both the back icon and its outer row dismiss the dialog, so a tap anywhere in the header
        // row closes it.
        LinearLayout propertiesfragmenttopLL = (LinearLayout) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back_outer"));
        IconTextView backIconTextView = (IconTextView) dialog.findViewById(LocalResource.getInstance().GetIDID("image_btn_back"));

        backIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        propertiesfragmenttopLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must run after setContentView, or every findViewById in initViews returns null.
        initViews(dialog);

        // The container row and the eye icon both toggle the password; the icon uses the same id
        // as the viewPasswordImageView field.
        RelativeLayout viewPasswordRelativeLayout = (RelativeLayout) dialog.findViewById(LocalResource.getInstance().GetIDID("viewPasswordValue"));
        ImageView viewPasswordImageViewlayout = (ImageView) dialog.findViewById(LocalResource.getInstance().GetIDID("viewPassword"));
        viewPasswordRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewpassword();

            }
        });

        viewPasswordImageViewlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toViewpassword();

            }
        });


        // Returning true marks the key as handled; back returns false, so the dialog's default
        // back handling still closes it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // consume every key except back
                return keyCode != KeyEvent.KEYCODE_BACK;

            }

        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Tries liveurl1 to liveurl4 in order and keeps the first that decodes to a non-empty result;
     * a candidate that is empty, fails to decode or lacks the marker yields "", so the next one is
     * tried. No device gives "".
     */
    private String getLiveUrl() {
        DeviceProperties deviceproperties = ApplicationBase.getInstance().pickedDeviceProperties;
        String url = "";
        if (deviceproperties == null)
            return "";
        if (!TextUtils.isEmpty(deviceproperties.liveurl1)) {
            url = getLiveUrl(deviceproperties.liveurl1);
        }

        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(deviceproperties.liveurl2)) {
            url = getLiveUrl(deviceproperties.liveurl2);
        }

        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(deviceproperties.liveurl3)) {
            url = getLiveUrl(deviceproperties.liveurl3);
        }

        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(deviceproperties.liveurl4)) {
            url = getLiveUrl(deviceproperties.liveurl4);
        }

        return url;
    }

    /**
     * Decodes one candidate: strips a leading "01-", base64-decodes the rest, decrypts it with the
     * password saved under "PASSWORD" in private preferences, reads it as UTF-8, and keeps only
     * the part before "?uniquekeycftp=". Decrypted text "abc?uniquekeycftp=xyz" gives "abc".
     */
    private String getLiveUrl(String url) {
        BASE64Decoder base64Decoder = new BASE64Decoder();

        SharedPreferences getSharePre = this.getActivity().getSharedPreferences("CameraFTPViewer", Context.MODE_PRIVATE);
        String userPassWord = getSharePre.getString("PASSWORD", "");


        byte[] bt = new byte[0];
        try {
            if (url.startsWith("01-"))
                url = url.replaceFirst("01-", "");
            bt = base64Decoder.decodeBuffer(url); //原始的数据
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        boolean dec = EncryManager.DecryptBuffer(bt, bt.length, userPassWord);

        // If decryption reports false, url keeps the prefix-stripped base64 text, which then goes
        // through the marker check unchanged.
        if (dec) {
            try {
                url = new String(bt, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        }

        // The marker decides success: text without "?uniquekeycftp=" gives "", which makes
        // getLiveUrl() move on to the next candidate.
        if (url.contains("?uniquekeycftp=")) {
            url = url.substring(0, url.indexOf("?uniquekeycftp="));

            XLog.logINFOToFile("MainTab", url);
            return url;
        } else {
            return "";
        }
    }

}
