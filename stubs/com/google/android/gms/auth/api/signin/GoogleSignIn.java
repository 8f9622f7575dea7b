// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services auth, an AAR): no
// sign-in service here, so there is no account unless a test sets one with setSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Play services keeps SIGN_IN_REQUIRED (4) in CommonStatusCodes, not in this class.
 */
public final class GoogleSignIn {
    /** Status code of a sign-in that needs the user (no account). */
    public static final int SIGN_IN_REQUIRED = 4;

    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** For tests: the account a sign-in result carries from now on (null: none). */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final GoogleSignInAccount account = data == null ? null : signedInAccount;
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account != null) {
                    return account;
                }
                ApiException failure = new ApiException(SIGN_IN_REQUIRED, "Sign in required");
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new RuntimeException(failure);
            }
        };
    }
}
