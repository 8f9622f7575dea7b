// Stand-in for androidx.credentials.CredentialOption (AndroidX credentials, an AAR): what kind of
// credential a request asks for.
package androidx.credentials;

public abstract class CredentialOption {
}
