// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services auth, an AAR).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final long expirationTimeMillis;

    /**
     * Public here so tests can make accounts; the real Play services class offers no public
     * constructor like this.
     */
    public GoogleSignInAccount(String email, long expirationTimeMillis) {
        this.email = email;
        this.expirationTimeMillis = expirationTimeMillis;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expirationTimeMillis;
    }
}
