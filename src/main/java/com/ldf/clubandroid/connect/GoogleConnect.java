/*
 * Signs a member in with a Google account and converts the account into a User for the login
 * callback. onCreate builds a sign-in client that asks for the email address, and startSignIn
 * launches its intent for a result. The host must pass results to onActivityResult, which reads
 * the account or reports the API status code. sendToApiDone signs the client out.
 */
package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.ldf.forummodule.dao.User;

import java.util.List;

public class GoogleConnect extends GenericConnect {

	/**
	 * Request code that ties the launched sign-in intent to its result.
	 */
	private static final int RC_SIGN_IN = 9001;

	private GoogleSignInClient mGoogleSignInClient;

	@Override
	public void onCreate(FragmentActivity activity, Bundle savedInstanceState, LoginCallBackInterface callBack,
			List<Permissions> permissions) {
		super.onCreate(activity, savedInstanceState, callBack, permissions);
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
	}

	@Override
	public void startSignIn() {
		mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	@Override
	public void sendToApiDone() {
		mGoogleSignInClient.signOut();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other requests are left alone.
		if (requestCode != RC_SIGN_IN)
			return;
		try {
			// getResult throws ApiException when sign-in did not succeed, and that lands in the
			// catch below with its status code.
			GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
			User user = new User();
			user.setUid(account.getId());
			user.setEmail(account.getEmail());
			user.setFirstName(account.getGivenName());
			user.setLastName(account.getFamilyName());
			user.setPseudoDisplay(account.getDisplayName());
			mCallBack.onCompleted(user);
		} catch (ApiException e) {
			mCallBack.onError("Google : " + e.getStatusCode());
		}
	}
}
