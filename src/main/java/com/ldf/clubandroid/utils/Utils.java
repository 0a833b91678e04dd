/*
 * Static helpers over SharedPreferences files opened in private mode, plus the isLarge resource
 * flag and a ten-minute timing check. The writers use apply, so the in-memory value changes at
 * once and the disk write happens in the background. For a null context, the String and int
 * helpers skip the write or return the given default, and getPrefsLong returns its default by
 * catching NullPointerException.
 */
package com.ldf.clubandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ldf.clubcara.view.R;

import java.util.Date;

public class Utils {

	public static void addPrefString(Context context, String file, String key,
			String value) {

		// A null context makes the write a silent no-op.
		if (context == null)
			return;

		SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putString(key, value);
		// apply returns immediately; a read right after sees the new value even before it reaches
		// disk.
		prefsEditor.apply();
	}

	public static String getPrefString(Context context, String file, String key,
			String valueDefault) {

		if (context == null)
			return valueDefault;

		SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);

		return settings.getString(key, valueDefault);
	}

	public static void addPrefInt(Context context, String file, String key,
			int value) {

		if (context == null)
			return;

		SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.apply();
	}
	
	public static void addPrefsLong(Context context, String file, String key,
			long value) {

		SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putLong(key, value);
		prefsEditor.apply();
	}

	public static int getPrefInt(Context context, String file, String key,
			int valueDefault) {
		
		if (context == null)
			return valueDefault;
		
		SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);

		return settings.getInt(key, valueDefault);
	}

	/**
	 * Reads a boolean resource, so the answer follows the resource qualifiers Android picks for
	 * the current configuration.
	 */
	public static boolean isLarge(Context activity){
		 return  activity.getResources().getBoolean(R.bool.isLarge);

	}
	
	public static long getPrefsLong(Context context, String file, String key,
			long valueDefault) {
		// A null context throws at getSharedPreferences; the catch turns that into the default.
		try{
			SharedPreferences settings = context.getSharedPreferences(file, Context.MODE_PRIVATE);
			return settings.getLong(key, valueDefault);
		}
		catch (NullPointerException e)
		{
			return valueDefault;
		}
	}
	
	/**
	 * True when more than 10 minutes have passed since "lastTimeLoaded".
	 */
	public static boolean isInterTimingOk(Context context)
	{
		// A missing key reads as 0, so the check is true on first run: current epoch milliseconds
		// minus 0 is far above 600000.
		long lastTime = Utils.getPrefsLong(context, "Global", "lastTimeLoaded", 0);
		long currentTime = new Date().getTime();
		
		// 10*60*1000 = 600000 ms. The comparison is strict, so exactly ten minutes is not enough.
		return ((currentTime - lastTime) > 10*60*1000);
	}
}
