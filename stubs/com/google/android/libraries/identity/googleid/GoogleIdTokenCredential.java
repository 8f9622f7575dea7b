// Stand-in for com.google.android.libraries.identity.googleid.GoogleIdTokenCredential (Google ID
// library, an AAR): a Google account (its e-mail as id) with the ID token issued for the app.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "idToken";

    public GoogleIdTokenCredential(String id, String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(id, idToken));
    }

    private static Bundle toBundle(String id, String idToken) {
        Bundle b = new Bundle();
        b.putString(KEY_ID, id);
        b.putString(KEY_ID_TOKEN, idToken);
        return b;
    }

    /**
     * A missing key gives a null id or token here; the library's createFrom throws a parsing
     * exception when the bundle lacks them.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(KEY_ID), data.getString(KEY_ID_TOKEN));
    }

    public String getId() {
        return getData().getString(KEY_ID);
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }
}
