/*
 * Builds a bottom-aligned dialog for one camera from its fragment arguments and wires every action
 * row through bind. Each bound row closes the dialog and calls the host's doAction with the
 * action, the card position and an extra string; the cancel button only closes it. onAttach must
 * run first, because it stores the host callback that bind's listeners use.
 */
package dhq.cameraftp.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import dhq.cameraftp.data.MenuActionTypes;
import dhq.cameraftp.intface.DialogFragmentDataCallbackWithActions;
import dhq.cameraftp.viewer.R;
import dhq.common.util.LocalResource;

/**
 * Bottom sheet with the actions of one camera card: properties, remote control (only when the
 * camera supports it), publish or the published URL, empty the recordings and delete the camera.
 * Each entry closes the sheet and hands the action to the host activity's doAction.
 */
public class ActionsDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the host activity; bound rows call it after the dialog is dismissed.
     */
    private DialogFragmentDataCallbackWithActions dataCallback;
    private long cameraID = 0;
    private boolean isPublished = false;
    private int position = 0;
    private String cameraStatus = "";
    private boolean supportRemoteControl = false;

    public ActionsDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement the callback interface, because every entry is passed
        // to it.
        if (!(getActivity() instanceof DialogFragmentDataCallbackWithActions)) {
            throw new IllegalStateException("DialogFragment of activity implements DialogFragmentDataCallback");
        }
        dataCallback = (DialogFragmentDataCallbackWithActions) getActivity();
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give the Bundle defaults of 0 and false; with no arguments at all, the
            // field initialisers stay.
            cameraID = args.getLong("cameraID");
            isPublished = args.getBoolean("isPublished");
            position = args.getInt("position");
            cameraStatus = args.getString("cameraStatus", "");
            supportRemoteControl = args.getBoolean("supportRemoteControl");
        }

        // BottomDialog style, and the window attributes below put it at the bottom edge at full
        // width.
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LocalResource.getInstance().GetLayoutID("dialog_fragment_actions_layout"));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        bind(dialog, "property_ll", MenuActionTypes.property, "");

        View remote = dialog.findViewById(LocalResource.getInstance().GetIDID("remoteControl"));
        // A hidden remote-control row is still bound; its extra is the camera status from the
        // arguments.
        remote.setVisibility(supportRemoteControl ? View.VISIBLE : View.GONE);
        bind(dialog, "remoteControl", MenuActionTypes.remoteControl, cameraStatus);

        // A published camera offers its URL instead of a second publish.
        TextView publish = (TextView) dialog.findViewById(LocalResource.getInstance().GetIDID("publish_ll"));
        publish.setText(LocalResource.getInstance().GetString(isPublished ? "toPublished" : "publishcam_title"));
        bind(dialog, "publish_ll", isPublished ? MenuActionTypes.getPublishedUrl : MenuActionTypes.publish, "");

        bind(dialog, "camera_empty", MenuActionTypes.empty, "");
        bind(dialog, "camera_delete", MenuActionTypes.deleteCam, "");

        // Cancel only closes the dialog and reports nothing to the host.
        dialog.findViewById(LocalResource.getInstance().GetIDID("btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Looks the view up by its resource id name, so each name must exist in the layout or
     * findViewById returns null.
     */
    private void bind(Dialog dialog, String idName, final MenuActionTypes action, final String extra) {
        dialog.findViewById(LocalResource.getInstance().GetIDID(idName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position from the arguments tells the host which card the action belongs to.
                dismiss();
                dataCallback.doAction(action, position, extra);
            }
        });
    }
}
