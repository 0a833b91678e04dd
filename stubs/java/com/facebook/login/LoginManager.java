// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook.login;

import android.accounts.Account;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Stand-in: answers at once with the device's Facebook account, else an error. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final Account account = FacebookSdk.standInAccount(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null)
					return;
				if (account == null) {
					callback.onError(new FacebookException("No Facebook account on this device"));
				} else {
					String userId = FacebookSdk.standInUserId(account);
					callback.onSuccess(new LoginResult(new AccessToken("standin-" + userId, "standin", userId)));
				}
			}
		});
	}

	public void logOut() {
	}
}
