/*
 * Wraps the platform BiometricPrompt and reports each outcome to a BioAuthCallback as a
 * ProcessAction, with optional string parameters. setupAuthentication must run first; otherwise
 * the prompt is null and startBioAuthentication does nothing. An error passes its code and
 * message, while success, failure and the negative button pass no parameters.
 */
package dhq.common.util.bioauth;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Log;

public class BioAuthentication {
    private Context mContext;
    private BiometricPrompt mBiometricPrompt;

    /**
     * Action set shared with callers; this class only ever emits errorAction, successedAction,
     * failedAction and dialogBtnAction.
     */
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

    public BioAuthentication(Context context) {
        mContext = context;
        // The context itself must implement BioAuthCallback, or this cast throws
        // ClassCastException.
        authCallback=(BioAuthCallback)mContext;
    }
    public BioAuthentication(Context context,BioAuthCallback callback) {
        mContext = context;
        this.authCallback=callback;
    }

    /**
     * Builds the prompt, the cancellation signal and the result callback that
     * startBioAuthentication hands to authenticate together.
     */
    public void setupAuthentication(String title,String subtitle,String negativebutt) {

        mBiometricPrompt = new BiometricPrompt.Builder(mContext)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButton(negativebutt, mContext.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Pressing the negative button is reported as dialogBtnAction and
                                // not as an error.
                                authCallback.doAction(ProcessAction.dialogBtnAction);
                            }
                        }
                )
                .build();

        // Passed to authenticate; its cancel listener does nothing, so cancellation reaches
        // callers only through onAuthenticationError.
        mCancellationSignal = new android.os.CancellationSignal();
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });


        mAuthenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                // A null message becomes an empty string so that toString below cannot throw.
                if(null==errString){
                    errString="";
                }
                super.onAuthenticationError(errorCode, errString);
                Log.e(Tag, "Error");
                // params[0] is the error code as a decimal string (code 10 gives "10") and
                // params[1] is the message.
                authCallback.doAction(ProcessAction.errorAction, ""+errorCode,errString.toString());
            }

            @Override
            public void onAuthenticationHelp(int helpCode,
                                             CharSequence helpString) {
                // Help messages are only passed to the superclass and never reach authCallback.
                super.onAuthenticationHelp(helpCode, helpString);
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


    }

    public void startBioAuthentication() {
        try{
            // Any exception from authenticate is swallowed, so the caller gets no callback in that
            // case.
            if(mBiometricPrompt!=null){
                mBiometricPrompt.authenticate(mCancellationSignal, mContext.getMainExecutor(),
                        mAuthenticationCallback);
            }
        }catch (Exception e){

        }

    }

    public interface BioAuthCallback {
        public void doAction(ProcessAction action, String... params);
    }
}
