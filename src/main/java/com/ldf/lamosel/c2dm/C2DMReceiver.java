/*
 * Receives registration-service replies and routes them. An error reply is forwarded to
 * PushSetupActivity as ERROR_STATUS, while an unregistered reply and a new registration id are
 * handed to PushDeviceRegistrar, which reports its own outcome.
 */
package com.ldf.lamosel.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Réponses du service C2DM (com.google.android.c2dm.intent.REGISTRATION) : nouvel id,
 * désinscription ou erreur.
 */
public class C2DMReceiver extends BroadcastReceiver {

	public static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!REGISTRATION_ACTION.equals(intent.getAction()))
			return;
		String registrationId = intent.getStringExtra("registration_id");
		// The error extra is checked first, so a reply carrying both an error and an id counts as
		// an error; with none of the three extras nothing is sent.
		if (intent.getStringExtra("error") != null) {
			context.sendBroadcast(new Intent(PushSetupActivity.UPDATE_UI_ACTION)
					.putExtra(PushDeviceRegistrar.STATUS_EXTRA, PushDeviceRegistrar.ERROR_STATUS));
		} else if (intent.getStringExtra("unregistered") != null) {
			// The id sent for unregistration is the one saved in PushPrefs after a successful
			// registration, not one from the intent; it is null if none was saved.
			PushDeviceRegistrar.unregisterWithServer(context, PushPrefs.get(context).getString("deviceRegistrationID", null));
		} else if (registrationId != null) {
			PushDeviceRegistrar.registerWithServer(context, registrationId);
		}
	}
}
