// Stand-in for androidx.credentials.exceptions.GetCredentialProviderConfigurationException (AndroidX
// credentials, an AAR): no credential provider is enabled on the device.
package androidx.credentials.exceptions;

public class GetCredentialProviderConfigurationException extends GetCredentialException {
    public GetCredentialProviderConfigurationException(String message) {
        super(message);
    }
}
