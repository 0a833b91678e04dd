/*
 * Fetches the server's version info off the main thread. When its version_code is above the
 * installed one, the title, text and market link are kept in the shared instance for
 * DialogVersionApplication to read through the getters, and that dialog is optionally shown on the
 * UI thread.
 */
package com.ldf.lamosel.version;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.ldf.clubandroid.dialog.DialogVersionApplication;
import com.ldf.forummodule.manager.ApiManager;

import org.json.JSONObject;

/**
 * Vérifie s'il existe une version plus récente de l'application.
 * Réponse attendue : {"version_code": int, "title": ..., "text": ..., "market_link": ...}.
 */
public class VersionApplication {

	/**
	 * Lazily created single instance; the getters return what the latest newer-version check
	 * stored, or null before any.
	 */
	private static VersionApplication instance;

	private CharSequence mAlertTitle;
	private CharSequence mAlertText;
	private String mMarketLink;

	public static VersionApplication getInstance() {
		if (instance == null) {
			instance = new VersionApplication();
		}
		return instance;
	}

	/**
	 * Si le version_code du serveur dépasse celui de l'application, garde titre, texte et lien,
	 * et affiche DialogVersionApplication quand showDialog.
	 */
	public void checkVersion(final Context context, final FragmentActivity activity, final String url, final boolean showDialog) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = ApiManager.callAPI(url, false, false);
				if (json == null)
					return;
				int versionCode;
				try {
					versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return;
				}
				// A missing version_code reads as 0 and never triggers. For example, server 6
				// against installed 5 continues, while 5 against 5 stops and keeps the previous
				// fields.
				if (json.optInt("version_code", 0) <= versionCode)
					return;
				mAlertTitle = json.optString("title");
				mAlertText = json.optString("text");
				// Without market_link, the link defaults to this app's store page.
				mMarketLink = json.optString("market_link", "market://details?id=" + context.getPackageName());
				if (!showDialog)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogVersionApplication dialog = DialogVersionApplication.newInstance();
						// The activity may have finished while the request ran, so the dialog is
						// shown only if it is still running.
						if (dialog != null && !activity.isFinishing()) {
							dialog.show(activity.getSupportFragmentManager(), "DialogVersion");
						}
					}
				});
			}
		}).start();
	}

	public CharSequence getmAlertTitle() {
		return mAlertTitle;
	}

	public CharSequence getmAlertText() {
		return mAlertText;
	}

	public String getmMarketLink() {
		return mMarketLink;
	}
}
