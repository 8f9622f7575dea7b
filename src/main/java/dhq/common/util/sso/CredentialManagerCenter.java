package dhq.common.util.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.provider.Settings;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import dhq.common.util.xlog.XLog;

/**
 * Google sign-in through the device's credential manager: asks for a Google ID token issued for
 * the service's server client and hands it, with the account's e-mail, to the SignInCallBack,
 * which then signs in to the service with it. Failures come back through showAlert.
 */
public class CredentialManagerCenter {

	/** The services the token can be issued for, each with its server (web) client ID. */
	public enum ApiSet {
		CameraFTP("YOUR_GOOGLE_SERVER_CLIENT_ID");

		final String serverClientId;

		ApiSet(String serverClientId) {
			this.serverClientId = serverClientId;
		}
	}

	public interface SignInCallBack {
		void trySignIn(String message, String credential, String email);

		void hideProgressMessage();

		void showAlert(String message, boolean isGoogleAccountNotIn, boolean isUserCanceled, boolean isUserDisabled);
	}

	// The answers come on this thread; the callbacks move to the UI thread themselves.
	private static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

	private final Activity activity;
	private SignInCallBack signInCallBack;

	public CredentialManagerCenter(Activity activity) {
		this.activity = activity;
	}

	public void setSignInCallBack(SignInCallBack signInCallBack) {
		this.signInCallBack = signInCallBack;
	}

	/**
	 * Lets the user pick a Google account on the device (any account, not only those that signed in
	 * before, so that it serves sign-up too); autoSelect skips the picker when only one fits.
	 */
	public void signInViaGoogle(ApiSet apiSet, boolean autoSelect) {
		// The token is issued for the server client ID, so the server must check its audience
		// against that same ID.
		GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
				.setFilterByAuthorizedAccounts(false)
				.setServerClientId(apiSet.serverClientId)
				.setAutoSelectEnabled(autoSelect)
				.build();
		GetCredentialRequest request = new GetCredentialRequest.Builder()
				.addCredentialOption(googleIdOption)
				.build();
		// The CancellationSignal is not kept, so nothing here cancels the request. It ends when
		// the user picks an account or dismisses the picker.
		CredentialManager.create(activity).getCredentialAsync(activity, request, new CancellationSignal(),
				callbackExecutor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
					@Override
					public void onResult(GetCredentialResponse result) {
						handleSignIn(result);
					}

					@Override
					public void onError(GetCredentialException e) {
						handleFailure(e);
					}
				});
	}

	private void handleSignIn(GetCredentialResponse response) {
		// The callback is read once, so clearing it from another thread cannot null it after the
		// check. With no callback the result is dropped.
		SignInCallBack callBack = signInCallBack;
		if (callBack == null)
			return;
		// The progress goes first: trySignIn shows its own.
		callBack.hideProgressMessage();
		Credential credential = response.getCredential();
		// A Google ID token arrives as a CustomCredential of this type. Any other credential ends
		// in the alert.
		if (credential instanceof CustomCredential
				&& GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
			// getId is the account's e-mail, passed as trySignIn's third argument next to the
			// token.
			GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(credential.getData());
			callBack.trySignIn("Logon...", googleCredential.getIdToken(), googleCredential.getId());
		} else {
			XLog.logINFOToFile("CredentialManager", "unexpected credential type " + credential.getType());
			callBack.showAlert("Unexpected type of credential.", false, false, false);
		}
	}

	private void handleFailure(GetCredentialException e) {
		// The failure is logged before the callback check, so it is recorded even when nobody is
		// listening.
		XLog.logINFOToFile("CredentialManager", e.getClass().getSimpleName() + ": " + e.getMessage());
		SignInCallBack callBack = signInCallBack;
		if (callBack == null)
			return;
		callBack.hideProgressMessage();
		// The three flags follow the exception type, in this order: no matching account on the
		// device, picker dismissed by the user, and a credential provider configuration failure.
		callBack.showAlert(e.getMessage(),
				e instanceof NoCredentialException,
				e instanceof GetCredentialCancellationException,
				e instanceof GetCredentialProviderConfigurationException);
	}

	/**
	 * No Google account on the device: opens the system page that adds one; the result comes back
	 * to the activity's onActivityResult with requestCode.
	 */
	public static void startGoogleSignUp(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
		// This limits the add-account page to Google accounts.
		intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
		activity.startActivityForResult(intent, requestCode);
	}
}
