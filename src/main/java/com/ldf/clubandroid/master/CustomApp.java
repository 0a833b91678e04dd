/*
 * Holds process-wide static state that the base activities use to tell when the whole app goes to
 * the background, comes back from it, or is finishing, along with the flags for the interstitial
 * lifecycle. Activities call setVisible from onResume, setInvisible from onPause and
 * checkIfAppJustGoInBackground from onStop. setAppFinishing marks the last finish, so the next
 * check resets the flags instead of reporting a background move. On creation it sets the bitmap
 * cache limits, starts the tagging, messaging and crash-reporting helpers, and it builds one
 * shared Tracker on first request.
 */
package com.ldf.clubandroid.master;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.androidquery.callback.BitmapAjaxCallback;
import com.atinternet.tracker.Tracker;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubandroid.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class CustomApp extends Application {

	public static final String TAG = "AppCycle";
	public static final boolean LOG_ENABLED = false;
	
	private static Application mInstance;
	private static Tracker mAtTracker;
	private static boolean isInBackground = false;
	private static boolean isVisible = false;
	private static boolean isAppFinishing = false;
	private static boolean isNextStopDisabled = false;
	private static boolean isInterstitialAsked = false;
	private static boolean isInterstitialShown = false;
	/**
	 * Last activity passed to setVisible; only a stop of that activity can change the background
	 * state, so stopping an activity left behind during in-app navigation is ignored.
	 */
	private static Object currentActivity = null;
	private static boolean isInterstitialShowned = false;



	public enum AdType {
		DFP, SMART_AD
	}

	/**
	 * Returns true only on the first stop after the app left the foreground. Example:
	 * setVisible(A), then setInvisible, then A stops: visible and background are both false, so it
	 * returns true and sets background; a second call then returns false. After setAppFinishing it
	 * resets the flags instead and returns false.
	 */
	public static boolean checkIfAppJustGoInBackground(Object activity) {
		if (activity == currentActivity) {
			if (!isAppFinishing) {
				boolean justGoInBackground = (!isInBackground && !isVisible);
				isInBackground = !isVisible;
				return justGoInBackground;
			} else {
				closeApp();
			}
		}
		return false;
	}

	/**
	 * Resets every flag but leaves currentActivity and the cached tracker as they are.
	 */
	private static void closeApp() {
		isAppFinishing = false;
		isVisible = false;
		isInBackground = false;
		isInterstitialShown = false;
		isInterstitialShowned = false;
		isInterstitialAsked = false;
		isNextStopDisabled = false;
	}

	public static void disableNextPause(boolean disable) {
		isNextStopDisabled = disable;
	}

	public static Tracker getAtTracker(final Context context) {
		// Built once from the "AT" preferences, with their defaults; later calls return the same
		// instance and ignore their context. Using the application context keeps the cached
		// tracker from holding an activity.
		if (mAtTracker == null) {
			mAtTracker = new Tracker(context.getApplicationContext(), new HashMap<String, Object>() {
				{
					put("site", Utils.getPrefString(context, "AT", "idSite", "YOUR_AT_SITE_ID"));
					put("log", Utils.getPrefString(context, "AT", "logServer", "logi11"));
					put("logSSL", Utils.getPrefString(context, "AT", "logServerSSL", "logi11"));
					put("campaignLastPersistence", true);
					put("campaignLifetime", Utils.getPrefInt(context, "AT", "campaignLifetime", 3));
				}
			});
		}
		return mAtTracker;
	}

	public static Application getInstance() {
		return mInstance;
	}

	public static boolean isAppFinishing() {
		return isAppFinishing;
	}

	public static boolean isInBackground() {
		return isInBackground;
	}

	public static boolean isInterstitialLaunched() {
		return isInterstitialAsked;
	}

	public static boolean isInterstitialShown() {
		return isInterstitialShown;
	}

	public static boolean isInterstitialShowned() {
		return isInterstitialShowned;
	}

	public static boolean isNextPauseDisabled() {
		return isNextStopDisabled;
	}

	public static void log(String msg) {
	}

	public static void setAppFinishing() {
		isAppFinishing = true;
	}

	public static void setInterstitialAsked(boolean asked) {
		isInterstitialAsked = asked;
	}

	public static void setInterstitialShown(boolean shown) {
		isInterstitialShown = shown;
	}

	public static void setInterstitialShowned(boolean shown) {
		isInterstitialShowned = shown;
	}

	public static void setInvisible() {
		isVisible = false;
	}

	public static void setVisible(Object activity) {
		currentActivity = activity;
		isVisible = true;
		isInBackground = false;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Runs right after super so classes in secondary dex files can be loaded before any other
		// code uses them.
		MultiDex.install(newBase);
	}

	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public void onCreate() {

		getExternalCacheDir();
		BitmapAjaxCallback.setIconCacheLimit(80);
		BitmapAjaxCallback.setCacheLimit(80);

		super.onCreate();
		mInstance = this;
		
		TagHelper.init(this);

		FirebaseApp.initializeApp(this);
		BatchHelper.init(this, getApplicationContext());
		Fabric.with(this, new Crashlytics());
	}

	@Override
	public void onLowMemory() {
		BitmapAjaxCallback.clearCache();
		super.onLowMemory();
	}
}
