/*
 * Opens the one preferences file, in private mode 0, that the push classes share.
 */
package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Préférences du push : savedScreenIdGCM, accountName, deviceRegistrationID.
 */
public class PushPrefs {

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("LAMOSEL_PUSH_PREFS", 0);
	}
}
