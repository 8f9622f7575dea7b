// Stand-in for androidx.credentials.exceptions.NoCredentialException (AndroidX credentials, an AAR):
// no credential on the device matches the request.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
