/*
 * Signs a member in with Facebook and turns the profile into a User for the login callback.
 * onCreate must run first, since it initialises the SDK, creates the callback manager and
 * registers the login callback. startSignIn opens the login flow, and the host forwards the result
 * to onActivityResult. A successful login triggers an asynchronous /me request whose JSON fills
 * the User passed to onCompleted. Once the API has used it, sendToApiDone logs out of Facebook.
 */
package com.ldf.clubandroid.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ldf.forummodule.dao.User;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FacebookConnect extends GenericConnect {

	// Valeurs envoyées dans "sex"
	private static final int GENRE_INCONNU = 0;
	private static final int GENRE_HOMME = 1;
	private static final int GENRE_FEMME = 2;

	private CallbackManager mCallbackManager;

	@Override
	public void onCreate(FragmentActivity activity, Bundle savedInstanceState, LoginCallBackInterface callBack,
			List<Permissions> permissions) {
		super.onCreate(activity, savedInstanceState, callBack, permissions);
		// The SDK is initialised before the callback manager and the login manager are used below.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				demanderProfil(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				// A cancelled login is reported through onError, so the caller sees a single
				// failure path.
				mCallBack.onError("Facebook : annulé");
			}

			@Override
			public void onError(FacebookException error) {
				mCallBack.onError("Facebook : " + error.getMessage());
			}
		});
	}

	@Override
	public void startSignIn() {
		List<String> lecture = new ArrayList<>();
		lecture.add("public_profile");
		lecture.add("email");
		// Birthday access is asked for only when the caller listed that permission.
		if (mPermissions != null && mPermissions.contains(Permissions.PERMISSION_BIRTHDATE)) {
			lecture.add("user_birthday");
		}
		LoginManager.getInstance().logInWithReadPermissions(mActivity, lecture);
	}

	@Override
	public void sendToApiDone() {
		LoginManager.getInstance().logOut();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forward, the login callback registered in onCreate never fires.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lit le profil (/me) puis rend le membre avec son jeton Facebook.
	 */
	private void demanderProfil(final AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// A failed profile request gives no object, which is reported as an error and
				// produces no User.
				if (object == null) {
					mCallBack.onError("Facebook : profil indisponible");
					return;
				}
				User user = new User();
				user.setUid(object.optString("id"));
				user.setEmail(object.optString("email"));
				user.setFirstName(object.optString("first_name"));
				user.setLastName(object.optString("last_name"));
				user.setPseudoDisplay(object.optString("name"));
				String genre = object.optString("gender");
				// "male" gives 1, "female" gives 2, and anything else, including a missing field,
				// gives 0.
				user.setGender("male".equals(genre) ? GENRE_HOMME : "female".equals(genre) ? GENRE_FEMME : GENRE_INCONNU);
				user.setFbAccessToken(token.getToken());
				mCallBack.onCompleted(user);
			}
		});
		Bundle parameters = new Bundle();
		// Requests exactly the fields read in the callback, and fields the profile omits come back
		// as optString's default.
		parameters.putString("fields", "id,name,email,first_name,last_name,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}
}
