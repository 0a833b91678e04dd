/*
 * Drives the launcher activity through background and foreground cycles with a fake clock to check
 * what happens on return. It covers the update dialog from the version endpoint, the rating
 * invitation once 15 minutes of use have built up in the "version" preferences, CustomApp's
 * background detection across two activities, and the ten-minute spacing of interstitial requests.
 * Each test starts from reset CustomApp flags and a restarted use chronometer.
 */
package com.ldf.clubandroid.master;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.lamosel.voting.VotingApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MasterApplicationTest extends ServerTest {

	/**
	 * Version endpoint path; when a test gives it no answer, it gets the base class's 404.
	 */
	private static final String VERSION = "/admin/version/infos/21583/(bundle)/com.ldf.clubandroid.view";

	private ActivityController<GlobalClubDrawer> app;

	@Before
	public void launch() {
		// l'app se ferme : CustomApp repart de zéro
		CustomApp.setVisible(this);
		CustomApp.setAppFinishing();
		CustomApp.checkIfAppJustGoInBackground(this);
		// Restarting the chronometer here makes the fake clock advances below the only counted use
		// time.
		VotingApplication.getInstance().restartChrono();
		app = Robolectric.buildActivity(GlobalClubDrawer.class).setup();
	}

	/** Home puis retour dans l'app après ces minutes d'utilisation */
	private void backAfter(int minutes) {
		// The clock moves before the pause, so the session lasts exactly these minutes;
		// backAfter(10) stores ten minutes.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		app.pause().stop();
		app.restart().start().resume();
	}

	private static AlertDialog dialog() throws Exception {
		Start.run(300);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so only one still showing is returned,
		// otherwise null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void choose(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences votes() {
		return context.getSharedPreferences("version", 0);
	}

	@Test
	public void comingBackProposesTheNewVersionThenTheRating() throws Exception {
		// Version 6 is above the installed code, so coming back shows the update dialog, while
		// launching alone shows none.
		answer("GET", VERSION, "{\"version_code\":6,\"title\":\"Nouvelle version\",\"text\":\"A jour ?\",\"market_link\":\"market://details?id=v6\"}");
		assertNull(dialog());
		backAfter(0);
		AlertDialog version = dialog();
		assertEquals("Nouvelle version", shadowOf(version).getTitle());
		choose(version, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=v6", shadowOf(app.get()).getNextStartedActivity().getDataString());

		// Version 5 is no longer above it, so after 16 minutes the dialog that appears is the
		// rating invitation.
		answer("GET", VERSION, "{\"version_code\":5}");
		backAfter(16);
		AlertDialog vote = dialog();
		assertEquals("Votre avis compte", shadowOf(vote).getTitle());
		choose(vote, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ldf.clubcara.view", shadowOf(app.get()).getNextStartedActivity().getDataString());
		// Accepting the rating turns the invitation off for good.
		assertFalse(votes().getBoolean("enable", true));
		assertNull(dialog());
	}

	@Test
	public void useTimeAddsUpUntilFifteenMinutesAndTheChoiceIsKept() throws Exception {
		backAfter(10);
		assertNull(dialog());
		// Ten minutes are stored, which is below the 15-minute threshold, so no dialog appears; 10
		// + 6 = 16 reaches it.
		assertEquals(10, votes().getLong("time", 0) / 60000);
		backAfter(6);
		choose(dialog(), DialogInterface.BUTTON_NEUTRAL);
		// The neutral choice resets time and count, so another full 15 minutes is needed.
		assertEquals(0, votes().getLong("time", -1));
		assertEquals(0, votes().getInt("nombre", -1));

		backAfter(15);
		choose(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative choice disables counting. The later 30 minutes are not added, and the
		// stored time stays at 15.
		assertFalse(votes().getBoolean("enable", true));
		backAfter(30);
		assertNull(dialog());
		assertEquals(15, votes().getLong("time", 0) / 60000);
	}

	@Test
	public void onlyLeavingTheAppIsGoingToTheBackground() {
		// The second activity starts before the first stops, as in navigation inside the app, so
		// that stop must not count as leaving.
		ActivityController<GlobalClubDrawer> other = Robolectric.buildActivity(GlobalClubDrawer.class);
		app.pause();
		other.setup();
		app.stop();
		assertFalse(CustomApp.isInBackground());
		other.pause().stop();
		assertTrue(CustomApp.isInBackground());
		other.restart().start().resume();
		assertFalse(CustomApp.isInBackground());
		// Stopping a finishing activity is not counted as going to the background, and the
		// finishing flag ends up cleared.
		other.get().finish();
		other.pause().stop();
		assertFalse(CustomApp.isInBackground());
		assertFalse(CustomApp.isAppFinishing());
	}

	@Test
	public void theInterstitialIsAskedAgainOnlyTenMinutesAfterTheLastOne() throws Exception {
		// The last interstitial was 9 minutes ago, under ten, so no request is made; at 11 minutes
		// one is launched.
		Utils.addPrefsLong(context, "Global", "lastTimeLoaded", new Date().getTime() - 9 * 60000);
		backAfter(0);
		assertFalse(CustomApp.isInterstitialLaunched());
		Utils.addPrefsLong(context, "Global", "lastTimeLoaded", new Date().getTime() - 11 * 60000);
		backAfter(0);
		assertTrue(CustomApp.isInterstitialLaunched());
		Start.run(100);
		// pas de publicité : la demande s'arrête, l'écran reste
		assertFalse(CustomApp.isInterstitialLaunched());
		assertTrue(app.get().findViewById(com.ldf.clubandroid.view.R.id.content_frame).isShown());
	}
}
