package com.ldf.lamosel.voting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.ldf.clubandroid.dialog.DialogVotingApplication;
import com.ldf.lamosel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chronomètre du temps d'utilisation, cumulé dans les préférences "version" (enable, time,
 * nombre, date). Une fois assez de temps cumulé, invite à noter l'application
 * (DialogVotingApplication, qui remet les compteurs à zéro ou désactive l'invitation).
 */
public class VotingApplication {

	// 15 minutes d'utilisation
	private static final long TEMPS_MIN = 15 * 60 * 1000L;

	private static VotingApplication instance;

	private long mDebut = SystemClock.elapsedRealtime();
	private CharSequence mTitle;
	private CharSequence mMsg;
	private String mMarketLink;

	public static VotingApplication getInstance() {
		if (instance == null) {
			instance = new VotingApplication();
		}
		return instance;
	}

	public void restartChrono() {
		mDebut = SystemClock.elapsedRealtime();
	}

	/**
	 * L'application passe en arrière-plan : ajoute la durée de la session.
	 */
	public void pauseChrono(FragmentActivity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("version", Activity.MODE_PRIVATE);
		if (mDebut == 0 || !prefs.getBoolean("enable", true))
			return;
		long time = prefs.getLong("time", 0) + SystemClock.elapsedRealtime() - mDebut;
		mDebut = 0;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("time", time);
		editor.putInt("nombre", prefs.getInt("nombre", 0) + 1);
		if (!prefs.contains("date")) {
			editor.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		}
		editor.commit();

		if (time < TEMPS_MIN)
			return;
		mTitle = activity.getString(R.string.VOTING_title);
		mMsg = activity.getString(R.string.VOTING_text);
		mMarketLink = "market://details?id=" + activity.getPackageName();
		DialogVotingApplication dialog = DialogVotingApplication.newInstance();
		if (dialog != null) {
			dialog.show(activity.getSupportFragmentManager(), "DialogVoting");
		}
	}

	public CharSequence getmTitle() {
		return mTitle;
	}

	public CharSequence getmMsg() {
		return mMsg;
	}

	public String getmMarketLink() {
		return mMarketLink;
	}
}
