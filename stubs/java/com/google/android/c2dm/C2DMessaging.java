// Stand-in for Google's C2DM client library (com.google.android.c2dm), never published and its
// service shut down. It answers the way the C2DM service did: a broadcast, restricted to the app's
// package, with action com.google.android.c2dm.intent.REGISTRATION and the extra registration_id
// (register) or unregistered (unregister). The id is stored where the library kept it.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {

	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REGISTRATION_KEY = "dm_registration";
	private static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_UNREGISTERED = "unregistered";

	public static void register(Context context, String senderId) {
		String registrationId = getRegistrationId(context);
		if ("".equals(registrationId)) {
			registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString(REGISTRATION_KEY, registrationId).commit();
		}
		deliver(context, EXTRA_REGISTRATION_ID, registrationId);
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(REGISTRATION_KEY).commit();
		deliver(context, EXTRA_UNREGISTERED, context.getPackageName());
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_KEY, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	private static void deliver(Context context, String extra, String value) {
		Intent intent = new Intent(REGISTRATION_CALLBACK_INTENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(extra, value);
		context.sendBroadcast(intent);
	}
}
