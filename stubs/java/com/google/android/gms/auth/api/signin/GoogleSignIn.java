// Stand-in for Google Sign-In (play-services-auth), which cannot work here: called members only; it answers with the Google account (type com.google) the device holds in AccountManager, else an error.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

	private static final int SIGN_IN_FAILED = 12500;
	private static final int SIGN_IN_CANCELLED = 12501;

	private static Context context;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		context = activity.getApplicationContext();
		return new GoogleSignInClient(activity);
	}

	/** Stand-in: no result data = cancelled; else the device's first Google account, or a failure. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null)
			return new StandInTask<>(null, new ApiException(SIGN_IN_CANCELLED));
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length == 0)
			return new StandInTask<>(null, new ApiException(SIGN_IN_FAILED));
		String name = accounts[0].name;
		String local = name.split("@")[0];
		String[] names = local.split("\\.", 2);
		return new StandInTask<>(new GoogleSignInAccount(String.valueOf(Math.abs((long) name.hashCode())), name, local,
				names[0], names.length > 1 ? names[1] : ""), null);
	}

	static final class StandInTask<T> extends Task<T> {
		private final T result;
		private final Exception exception;

		StandInTask(T result, Exception exception) {
			this.result = result;
			this.exception = exception;
		}

		@Override
		public boolean isSuccessful() {
			return exception == null;
		}

		@Override
		public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
			if (exception == null)
				return result;
			if (exceptionType.isInstance(exception))
				throw exceptionType.cast(exception);
			throw new IllegalStateException(exception);
		}
	}
}
