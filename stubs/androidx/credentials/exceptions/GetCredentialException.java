// Stand-in for androidx.credentials.exceptions.GetCredentialException (AndroidX credentials, an AAR).
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    GetCredentialException(String message) {
        super(message);
    }
}
