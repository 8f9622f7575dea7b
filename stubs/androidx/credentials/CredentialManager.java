// Stand-in for androidx.credentials.CredentialManager (AndroidX credentials, an AAR): there is no
// credential provider here, so a request finds no credential unless a test sets one with
// setAvailableCredential.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public class CredentialManager {
    private static volatile Credential availableCredential;

    private CredentialManager() {
    }

    /** For tests: the credential that requests get from now on (null: none). */
    public static void setAvailableCredential(Credential credential) {
        availableCredential = credential;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Request and cancellation signal are ignored; every request gets the set credential or
        // none.
        final Credential credential = availableCredential;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (credential == null)
                    callback.onError(new NoCredentialException("No credentials available"));
                else
                    callback.onResult(new GetCredentialResponse(credential));
            }
        });
    }
}
