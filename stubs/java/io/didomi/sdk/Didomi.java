// Stand-in for the Didomi consent SDK 1.x (io.didomi.sdk:android), which can't be had here: ready as
// soon as initialize is called, with no vendor or purpose needing consent, so there is never a
// consent to collect and no notice or preferences screen to show (no events are fired).
package io.didomi.sdk;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import java.util.ArrayList;
import java.util.List;

public class Didomi {

	private static final String LOG_TAG = "Didomi";
	private static Didomi instance;

	private boolean ready;
	private final List<DidomiCallable> readyCallables = new ArrayList<DidomiCallable>();
	private final List<EventListener> eventListeners = new ArrayList<EventListener>();

	private Didomi() {
	}

	public static Didomi getInstance() {
		if (instance == null)
			instance = new Didomi();
		return instance;
	}

	public void initialize(Application application, String apiKey, String localConfigurationPath,
			String remoteConfigurationURL, String providerId, boolean disableDidomiRemoteConfig) {
		ready = true;
		for (DidomiCallable callable : readyCallables)
			call(callable);
		readyCallables.clear();
	}

	public void onReady(DidomiCallable callable) {
		if (ready)
			call(callable);
		else
			readyCallables.add(callable);
	}

	private void call(DidomiCallable callable) {
		try {
			callable.call();
		} catch (Exception e) {
			Log.e(LOG_TAG, "onReady callback failed", e);
		}
	}

	public void addEventListener(EventListener listener) {
		eventListeners.add(listener);
	}

	public boolean isReady() {
		return ready;
	}

	public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
		if (!ready)
			throw new DidomiNotReadyException();
		return false;
	}

	public void reset() {
		Log.d(LOG_TAG, "reset: no consent stored");
	}

	public void setupUI(AppCompatActivity activity) {
		Log.d(LOG_TAG, "setupUI: no notice to show");
	}

	public void showPreferences() throws DidomiNotReadyException {
		if (!ready)
			throw new DidomiNotReadyException();
		Log.d(LOG_TAG, "showPreferences: no purpose or vendor to show");
	}
}
