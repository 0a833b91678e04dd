/*
 * Sends the device registration id to the push server on behalf of the chosen account and
 * broadcasts the outcome to PushSetupActivity on UPDATE_UI_ACTION. Both public entry points run
 * the same background sequence. It fetches an auth token for the accountName stored in PushPrefs,
 * posts a JSON form to the push URL with the action filled in, then saves or clears
 * deviceRegistrationID and broadcasts a status. A permission request goes out on
 * AUTH_PERMISSION_ACTION instead and ends the attempt with no status.
 */
package com.ldf.lamosel.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ldf.forummodule.manager.ApiManager;

import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Inscrit (ou désinscrit) l'id C2DM de l'appareil auprès du serveur de push, au nom du compte
 * Google choisi, et en informe PushSetupActivity par UPDATE_UI ("Status").
 */
public class PushDeviceRegistrar {

	/**
	 * Extra key that carries one of the four status codes below in UPDATE_UI broadcasts.
	 */
	public static final String STATUS_EXTRA = "Status";
	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;

	/**
	 * __ACTION__ is replaced by "register" or "unregister" before each call.
	 */
	private static final String URL_PUSH = "http://mobiles.publisher.example/admin/push/__ACTION__/21583/(bundle)/com.ldf.clubandroid.view";
	private static final String AUTH_TOKEN_TYPE = "ah";

	public static void registerWithServer(Context context, String registrationId) {
		envoyer(context, registrationId, "register", REGISTERED_STATUS);
	}

	public static void unregisterWithServer(Context context, String registrationId) {
		envoyer(context, registrationId, "unregister", UNREGISTERED_STATUS);
	}

	/**
	 * Runs on a new thread because getResult() on the token future and the HTTP call both block.
	 * statusOk is the code broadcast on success, and it also decides whether the id is stored or
	 * cleared.
	 */
	private static void envoyer(final Context context, final String registrationId, final String action, final int statusOk) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent updateUIIntent = new Intent(PushSetupActivity.UPDATE_UI_ACTION);
				SharedPreferences prefs = PushPrefs.get(context);
				String accountName = prefs.getString("accountName", null);
				String token;
				try {
					// Le jeton du compte ; s'il faut l'accord de l'utilisateur, PushSetupActivity le demande puis relance.
					Bundle bundle = AccountManager.get(context).getAuthToken(new Account(accountName, "com.google"),
							AUTH_TOKEN_TYPE, null, false, null, null).getResult();
					// A KEY_INTENT entry means the user must approve access first, so the whole
					// bundle is passed on to the screen and no status is broadcast.
					if (bundle.containsKey(AccountManager.KEY_INTENT)) {
						context.sendBroadcast(new Intent(PushSetupActivity.AUTH_PERMISSION_ACTION).putExtra("AccountManagerBundle", bundle));
						return;
					}
					token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				} catch (Exception e) {
					context.sendBroadcast(updateUIIntent.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS));
					return;
				}

				JSONObject reponse = null;
				try {
					JSONObject json = new JSONObject();
					json.put("registration_id", registrationId);
					json.put("account", accountName);
					json.put("auth_token", token);
					json.put("platform", "android");
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).build();
					// The single "content" form field holds the JSON, for example
					// {"registration_id":…,"account":…,"auth_token":…,"platform":"android"}.
					reponse = ApiManager.callAPIPostWithUrl(URL_PUSH.replace("__ACTION__", action), formBody, false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null response, whether from an exception or returned by the call, or one with
				// an "error" key counts as failure and leaves the stored id untouched.
				if (reponse != null && !reponse.has("error")) {
					// Registering stores the new id, and unregistering stores null.
					prefs.edit().putString("deviceRegistrationID", statusOk == REGISTERED_STATUS ? registrationId : null).commit();
					updateUIIntent.putExtra(STATUS_EXTRA, statusOk);
				} else {
					updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
				}
				context.sendBroadcast(updateUIIntent);
			}
		}).start();
	}
}
