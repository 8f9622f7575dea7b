// Stand-in for androidx.biometric.BiometricManager (AndroidX biometric, an AAR): a device without an
// enrolled biometric unless a test sets another answer with setCanAuthenticateResult.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;
    public static final int BIOMETRIC_ERROR_NONE_ENROLLED = 11;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;

    public interface Authenticators {
        int BIOMETRIC_WEAK = 0x00FF;
    }

    private static volatile int canAuthenticateResult = BIOMETRIC_ERROR_NONE_ENROLLED;

    private BiometricManager() {
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager();
    }

    /** For tests: what every canAuthenticate call answers from now on. */
    public static void setCanAuthenticateResult(int result) {
        canAuthenticateResult = result;
    }

    @Deprecated
    public int canAuthenticate() {
        return canAuthenticateResult;
    }

    /**
     * The authenticators mask is ignored; AndroidX answers for the requested type.
     */
    public int canAuthenticate(int authenticators) {
        return canAuthenticateResult;
    }
}
