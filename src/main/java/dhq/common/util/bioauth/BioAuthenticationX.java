/*
 * Runs AndroidX biometric authentication for a context that must be both a FragmentActivity and a
 * BioAuthCallback. setupAuthentication builds the prompt and its callback. startBioAuthentication
 * first maps BiometricManager.canAuthenticate to internal codes: 0 ready, 1 hardware unavailable,
 * 11 none enrolled, 12 other. On API 29 and above, it shows the prompt only for code 0 and
 * otherwise reports the problem. Below API 29 it ignores the code and tries the prompt directly.
 * Outcomes reach the callback as ProcessAction values with string parameters.
 */
package dhq.common.util.bioauth;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BioAuthenticationX {
    private Context mContext;
    private BiometricPrompt mBiometricPrompt;

    public enum ProcessAction {
        showToastIncenter,
        showMsgDialog,
        refreshRetryTimes,
        timesExhaustAction,
        errorAction, // may include cancell button action
        successedAction,
        failedAction,
        dialogBtnAction,
    }

    private final String Tag = "biolockActivity";
    private BioAuthCallback authCallback;
    private BiometricPrompt.AuthenticationCallback mAuthenticationCallback;
    private CancellationSignal mCancellationSignal;

    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Message for the most recent availability code; it is set by checkBiometric and read by
     * startBioAuthentication.
     */
    private String errorMSG="";

    public BioAuthenticationX(Context context) {
        mContext = context;
        // This cast throws ClassCastException if the context does not implement BioAuthCallback.
        authCallback=(BioAuthCallback)mContext;
    }


    public void setupAuthentication(String title,String subtitle,String negativebutt) {

        mCancellationSignal = new CancellationSignal();
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });


        mAuthenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                if(null==errString){
                    errString="";
                }
                super.onAuthenticationError(errorCode, errString);
                Log.e(Tag, "Error");
                // params[0] is the error code as a decimal string and params[1] is the message,
                // which is empty when the system gave none.
                authCallback.doAction(ProcessAction.errorAction, ""+errorCode,errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.e(Tag, "Succeeded");
                authCallback.doAction(ProcessAction.successedAction);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.e(Tag, "Failed");
                authCallback.doAction(ProcessAction.failedAction);
            }
        };
        Executor executor = ContextCompat.getMainExecutor(mContext);
        // The cast requires a FragmentActivity, and results are delivered on the main thread.
        mBiometricPrompt = new androidx.biometric.BiometricPrompt((FragmentActivity)mContext, executor, mAuthenticationCallback);

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText("Cancel")
                .build();

    }

    /**
     * Returns 0, 1, 11 or 12. The default case sets only the code, so errorMSG keeps the text from
     * an earlier call, or stays empty on the first call.
     */
    private int checkBiometric(){

        BiometricManager biometricManager= BiometricManager.from(mContext);


        int ret_code;
        ret_code=biometricManager.canAuthenticate();
        switch (ret_code) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                errorMSG="";
                ret_code=0;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                errorMSG="No biometric features available on this device";
                // Missing hardware shares code 12 with unrecognised results, so callers cannot
                // tell the two apart.
                ret_code=12;
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                errorMSG="Biometric features are currently unavailable.";
                ret_code=1;
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                errorMSG="The user hasn't associated any biometric credentials with their account.";
                ret_code=11;
                break;
            default:
                ret_code=12;
                break;
        }
        return ret_code;
    }

    public void startBioAuthentication() {
        int retcode=checkBiometric();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only code 0 opens the prompt; an exception thrown while opening it is reported the
            // same way as "no biometrics enrolled", with code "11" and an empty message.
            if(0==retcode){
                try{
                    if(mBiometricPrompt!=null){
                        mBiometricPrompt.authenticate(promptInfo);
                    }
                }catch (Exception w){
                    if(authCallback!=null){
                        authCallback.doAction(ProcessAction.errorAction, "11","");
                    }
                }
            }else if(11==retcode){
                if(authCallback!=null){
                    // The enrolment message is not passed on; the callback gets code "11" with an
                    // empty message.
                    authCallback.doAction(ProcessAction.errorAction, "11","");
                }
            }else if(1==retcode){
                // Hardware that is temporarily unavailable shows a long toast and sends no
                // callback.
                Toast.makeText(mContext,
                        errorMSG,
                        Toast.LENGTH_LONG).show();
            }else if(authCallback!=null){
                // The remaining case is code 12, which is sent with the current errorMSG; for the
                // default case that is the text left from an earlier call.
                authCallback.doAction(ProcessAction.errorAction, ""+retcode,errorMSG);
            }
        }else {
            try{

                // Below API 29 the availability result is not checked, so failures show up only as
                // exceptions or through the prompt's own error callback.
                if(mBiometricPrompt!=null){
                    mBiometricPrompt.authenticate(promptInfo);
                }
            }catch (Exception w){
                if(authCallback!=null){
                    authCallback.doAction(ProcessAction.errorAction, "11","");
                }
            }
        }

    }

    public interface BioAuthCallback {
        public void doAction(ProcessAction action, String... params);
    }
}
