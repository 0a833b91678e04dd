/*
 * Small Android helpers: running AsyncTasks concurrently, checking connectivity, hashing bytes to
 * lowercase hex, and building image URLs for the resize service from Config templates, converting
 * dp to pixels where needed.
 */
package com.ldf.forummodule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ldf.forummodule.config.Config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	public enum HashType {
		MD5("MD5");

		/**
		 * Algorithm name passed to MessageDigest.getInstance.
		 */
		private final String algorithm;

		HashType(String algorithm) {
			this.algorithm = algorithm;
		}
	}

	/**
	 * Lance la tâche en parallèle des autres (pool de threads)
	 */
	@SafeVarargs
	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		// The shared thread pool runs tasks side by side instead of one after another on the
		// default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static boolean hasWebConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, and so does a network that exists but is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * @return l'empreinte en hexadécimal minuscule
	 */
	public static String getHash(byte[] data, HashType type) {
		try {
			byte[] digest = MessageDigest.getInstance(type.algorithm).digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes to 0–255, and %02x pads each one to two
				// digits, so an MD5 digest yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Url de l'image redimensionnée (largeur et hauteur en pixels)
	 */
	public static String getUrlResize(String url, int width, int height) {
		if (url == null)
			return null;
		// Each placeholder is filled by plain string replacement, and the image url is inserted as
		// given, without encoding.
		return Config.URL_RESIZE.replace("__TYPE__", Config.RESIZE_TYPE).replace("__W__", String.valueOf(width)).replace("__H__", String.valueOf(height))
				.replace("__PARAM__", Config.RESIZE_PARAM).replace("__IMG__", url);
	}

	/**
	 * Url de l'image redimensionnée (largeur et hauteur en dp)
	 */
	public static String getUrlResizeDip(String url, int widthDp, int heightDp, Context context) {
		return getUrlResize(url, convertDpToPixel(widthDp, context), convertDpToPixel(heightDp, context));
	}

	public static int convertDpToPixel(float dp, Context context) {
		// densityDpi / 160 is the dp scale: 48dp at 480dpi gives 144 pixels, and the cast drops
		// any fraction.
		return (int) (dp * context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
}
