// Stand-in for androidx.credentials.exceptions.GetCredentialCancellationException (AndroidX
// credentials, an AAR): the user closed the account picker.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
