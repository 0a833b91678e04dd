// Stand-in for Google Sign-In (play-services-auth), which cannot work here: called members only; it answers with the Google account (type com.google) the device holds in AccountManager, else an error.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	/** Same intent as the real one (SignInHubActivity of the app's package); its result goes to getSignedInAccountFromIntent. */
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
	}

	public Task<Void> signOut() {
		return new GoogleSignIn.StandInTask<Void>(null, null);
	}
}
