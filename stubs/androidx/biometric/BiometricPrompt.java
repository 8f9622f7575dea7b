// Stand-in for androidx.biometric.BiometricPrompt (AndroidX biometric, an AAR): no sensor here, so
// authenticate answers at once through the executor - success when BiometricManager says a
// biometric can be used, else the "no biometrics enrolled" error.
package androidx.biometric;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricPrompt {
    public static final int ERROR_NO_BIOMETRICS = 11;

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {
        AuthenticationResult() {
        }
    }

    public static class PromptInfo {
        PromptInfo() {
        }

        public static class Builder {
            private CharSequence title;
            private CharSequence subtitle;
            private CharSequence negativeButtonText;

            public Builder() {
            }

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            /**
             * The subtitle is kept but never read, since no prompt is drawn here.
             */
            public Builder setSubtitle(CharSequence subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                this.negativeButtonText = text;
                return this;
            }

            public PromptInfo build() {
                if (title == null || title.length() == 0) {
                    throw new IllegalArgumentException("Title must be set and non-empty.");
                }
                if (negativeButtonText == null || negativeButtonText.length() == 0) {
                    throw new IllegalArgumentException("Negative text must be set and non-empty.");
                }
                return new PromptInfo();
            }
        }
    }

    private final FragmentActivity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        if (activity == null || executor == null || callback == null) {
            throw new IllegalArgumentException("activity, executor and callback must be non-null");
        }
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("PromptInfo cannot be null.");
        }
        // Enrollment is read once when authenticate is called, so a setCanAuthenticateResult call
        // made after this has no effect on this answer.
        final boolean usable = BiometricManager.from(activity)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (usable) {
                    // onAuthenticationFailed is never called here, whereas the AndroidX prompt
                    // calls it for each rejected attempt.
                    callback.onAuthenticationSucceeded(new AuthenticationResult());
                } else {
                    callback.onAuthenticationError(ERROR_NO_BIOMETRICS, "No biometrics enrolled.");
                }
            }
        });
    }
}
