package dhq.cameraftp.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dhq.cameraftp.data.CommonParams;
import dhq.common.ui.ActivityBase;
import dhq.common.ui.rate.RatingDialogFragment;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PackageUtil;
import dhq.common.util.TextUtils;

public class AboutUsBase extends SecureParamsBase implements RatingDialogFragment.DialogFragmentRateCallbackWithActions {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null
        // and the setOnClickListener calls throw.
        setContentView(LocalResource.getInstance().GetLayoutID("aboutus"));

        // The theme may provide no action bar, so it is hidden only when one exists.
        if(getSupportActionBar() != null ){
            getSupportActionBar().hide();
        }

        // The button, the label at btnaboutTxv and the aboutus_intro row all open the same
        // Introduction screen.
        Button gotoAbout = (Button)findViewById(LocalResource.getInstance().GetIDID("btnabout"));
        gotoAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = ActivityBase.GetDestActiIntent("Introduction");
                startActivity(intent);
            }
        });

        TextView cameraftp = (TextView)findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright"));
        SpannableString resT1 = new SpannableString(cameraftp.getText());
        resT1.setSpan(new URLSpan("https://www.nimbus.example"), 22, 35 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cameraftp.setText(resT1);

        TextView drivehq = (TextView)findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright2"));
        SpannableString resT2 = new SpannableString(drivehq.getText());
        // Here the link covers characters 14 through 20, so this text needs at least 21
        // characters.
        resT2.setSpan(new URLSpan("https://www.stratus.example"), 14, 21 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        drivehq.setText(resT2);

        // Without LinkMovementMethod the URLSpans are drawn as links but tapping them does
        // nothing.
        cameraftp.setMovementMethod(LinkMovementMethod.getInstance());
        drivehq.setMovementMethod(LinkMovementMethod.getInstance());

        TextView label = (TextView)findViewById(LocalResource.getInstance().GetIDID("btnaboutTxv"));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = ActivityBase.GetDestActiIntent("Introduction");
                startActivity(intent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_copyright3")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nimbus.example"));
                startActivity(browserIntent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_intro")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ActivityBase.GetDestActiIntent("Introduction");
                startActivity(intent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_eventlog")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = ActivityBase.GetDestActiIntent("SendMSG");
                startActivity(intent);
            }
        });

        findViewById(LocalResource.getInstance().GetIDID("aboutus_feedback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The tag matches the one passed to show() below, so a second quick tap finds the
                // dialog already added and does not stack another copy.
                DialogFragment prev = (DialogFragment)getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
                if(prev != null && prev.isAdded()){
                    return;
                }

                SharedPreferences settings = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
                // On first use nothing is stored and an empty string is passed to the dialog.
                String hasShowedStr = settings.getString(CommonParams.RatingHasShowedStr, "");

                RatingDialogFragment rateFragment = new RatingDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("appName", "the viewer app for Nimbus’s cloud recording service");
                bundle.putString("mTaskTag", "RatingTask");
                bundle.putString("hasShowedStr", hasShowedStr);
                // goInnerRate is passed in as false and returned unchanged to showMsgToUser, which
                // hands it to the review call.
                bundle.putBoolean("goInnerRate", false);
                rateFragment.setArguments(bundle);

                // DialogFragment.show throws IllegalStateException once the activity state has
                // been saved; the exception is logged so the tap cannot crash the screen.
                try {
                    rateFragment.show(getSupportFragmentManager(), "RatingDialogFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The whole feedback section is hidden when the application has no session ID according to
        // TextUtils.isEmpty.
        if(TextUtils.isEmpty(ApplicationBase.getInstance().sessionID)) {
            findViewById(LocalResource.getInstance().GetIDID("aboutus_feedbackset")).setVisibility(View.GONE);
        }
    }

    /**
     * Has the public void (View) shape that a layout onClick attribute requires; it only closes
     * this screen.
     */
    public void goback(View v) {
        finish();
    }

    /**
     * Called back by RatingDialogFragment with the chosen rating. Each commit() writes
     * synchronously before the dialog is built. A rating of 3.0 or more gets a two-button dialog,
     * so 3.0 goes there and 2.5 gets the single OK dialog.
     */
    @Override
    public void showMsgToUser(float rating, String hasShowedStr, final boolean goInnerRate){
        SharedPreferences settings = ApplicationBase.getInstance().getSharedPreferences(CommonParams.appName_spKey, Context.MODE_PRIVATE);
        settings.edit().putBoolean(CommonParams.ShowRatingUI_spKey, false).commit();

        settings.edit().putString(CommonParams.RatingHasShowedStr, hasShowedStr).commit();

        if(rating >= 3.0){
            AlertDialog dlgAlert = new AlertDialog.Builder(this).create();
            dlgAlert.setTitle("Thank you for your feedback!");
            dlgAlert.setMessage(LocalResource.getInstance().GetString("rateBack_Up3"));
            dlgAlert.setButton(Dialog.BUTTON_NEGATIVE, "Rate on Google Play", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the goInnerRate value that came back from the rating dialog.
                    PackageUtil.openGooglePlayReview(AboutUsBase.this, "dhq.CameraFTPRemoteViewer", goInnerRate);
                }
            });

            dlgAlert.setButton(Dialog.BUTTON_POSITIVE, "Tutorial Video", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = ActivityBase.GetDestActiIntent("WatchTutorialByWebview");
                    startActivity(intent);
                }
            });
            dlgAlert.show();
        }
        else{
            AlertDialog dlgAlert = new AlertDialog.Builder(this).create();
            dlgAlert.setTitle("Thank you for your feedback!");
            dlgAlert.setMessage(LocalResource.getInstance().GetString("rateBack_Under3"));
            // The listener is empty because an AlertDialog button dismisses the dialog by itself.
            dlgAlert.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dlgAlert.show();
        }

    }
}
