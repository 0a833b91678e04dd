/*
 * Wraps the Batch SDK. init sets the API key configuration and the activity lifecycle callbacks;
 * sendCustomerId, tagScreen and tagEvent then report the member id, screen views and custom
 * events. Every method returns at once when Constant.BATCH_ENABLED is false.
 */
package com.ldf.clubandroid.utils;

import android.app.Application;
import android.content.Context;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.BatchEventData;
import com.batch.android.Config;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Map;

/**
 * Envois vers Batch ; rien n'est envoyé tant que Constant.BATCH_ENABLED vaut false.
 */
public class BatchHelper {

	private static final String EVENT_SCREEN = "SCREEN";

	public static void init(Application application, Context appContext) {
		if (!Constant.BATCH_ENABLED)
			return;
		Batch.setConfig(new Config(Constant.BATCH_API_KEY));
		application.registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
	}

	/**
	 * Identifie l'installation par l'id du membre connecté (aucun si déconnecté).
	 */
	public static void sendCustomerId() {
		if (!Constant.BATCH_ENABLED)
			return;
		User user = ConnexionManager.getUser();
		// With no signed-in user, null is passed as the identifier.
		Batch.User.editor().setIdentifier(user == null ? null : String.valueOf(user.getIdUser())).save();
	}

	public static void tagScreen(String screen) {
		if (!Constant.BATCH_ENABLED)
			return;
		// A screen view is sent as a SCREEN event whose label is the screen name.
		Batch.User.trackEvent(EVENT_SCREEN, screen);
	}

	public static void tagEvent(String event, Map<String, String> data) {
		if (!Constant.BATCH_ENABLED)
			return;
		BatchEventData eventData = new BatchEventData();
		// data must not be null; each of its entries is copied into the Batch event data.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			eventData.put(entry.getKey(), entry.getValue());
		}
		// The event is sent with no label, carrying only the copied data.
		Batch.User.trackEvent(event, null, eventData);
	}
}
