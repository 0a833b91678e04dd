// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Stand-in: /me built from the device's Facebook account (null if it is gone). */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				Account account = FacebookSdk.standInAccount(FacebookSdk.getApplicationContext());
				if (account != null && FacebookSdk.standInUserId(account).equals(accessToken.getUserId())) {
					String local = account.name.split("@")[0];
					String[] names = local.split("\\.", 2);
					try {
						me = new JSONObject().put("id", accessToken.getUserId()).put("name", local)
								.put("email", account.name.contains("@") ? account.name : "")
								.put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : "");
					} catch (JSONException e) {
						me = null;
					}
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
