/*
 * Same lifecycle bookkeeping as MasterApplication for activities built on FragmentActivity: it
 * updates CustomApp's visibility, background and finishing flags and requests an interstitial on
 * return from the background. Unlike MasterApplication, it does not send the customer id on finish
 * or when the app goes to the background, and it does not reconnect on resume.
 */
package com.ldf.clubandroid.master;

import android.support.v4.app.FragmentActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

/**
 * L'activité Mère.
 *
 */
public class MasterApplicationActivity extends FragmentActivity {

	private MasterInterstitialInterface adObjectInter;
	private MasterInterstitialInterface.AdInterstitialCallBack callBackInter = new MasterInterstitialInterface.AdInterstitialCallBack() {

		@Override
		public void adLoaded() {
			CustomApp.setInterstitialShown(true);
			CustomApp.setInterstitialShowned(true);

			Utils.addPrefsLong(MasterApplicationActivity.this, "Global", "lastTimeLoaded", new Date().getTime());
		}

		@Override
		public void adFailed() {
			CustomApp.setInterstitialAsked(false);
			CustomApp.setInterstitialShowned(false);
		}

		@Override
		public void adClosed() {
			CustomApp.setInterstitialShown(false);
			CustomApp.setInterstitialAsked(false);

		}
	};

	@Override
	public void finish() {
		if (isTaskRoot()) {
			// Marking the app as finishing makes the next stop of the current activity reset
			// CustomApp's flags rather than report a background move.
			CustomApp.setAppFinishing();
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomApp.setInvisible();
	}

	@Override
	protected void onPostResume() {
		// Cleared on every resume, so the Showned flag set by adLoaded lasts only until an
		// activity resumes.
		CustomApp.setInterstitialShowned(false);

		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Si passage depuis le background
		if (CustomApp.isInBackground()) {
			CustomApp.log("---VERSION check");
			VersionApplication.getInstance().checkVersion(this, this,
					"http://mobiles.publisher.example/admin/version/infos/21583/(bundle)/com.ldf.clubandroid.view",
					true);

			CustomApp.log("---CHRONO restart");
			VotingApplication.getInstance().restartChrono();

			// InterstitialInterface
			if (!CustomApp.isInterstitialLaunched() && Constant.INTER_FROM_BACKGROUND) {
				CustomApp.setInterstitialAsked(true);
				prepareInterstitialMaster();
			}
		}

		// Kept last: setVisible clears the background flag that the check above depends on.
		CustomApp.setVisible(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (CustomApp.isNextPauseDisabled()) {
			CustomApp.disableNextPause(false);
		} else {
			// InterstitialInterface
			// Si ce n'est pas l'interstitial qui nous mets en pause
			if (!CustomApp.isInterstitialShown()) {
				// Returns false when another activity of this app has already resumed, since only
				// the activity last set visible is checked.
				if (CustomApp.checkIfAppJustGoInBackground(this)) {
					CustomApp.log("---CHRONO pause");
					VotingApplication.getInstance().pauseChrono(this);
				}
			}
		}
	}

	/**
	 * Préparer l'interstitial
	 */
	public void prepareInterstitialMaster() {
		prepareInterstitialMaster(null, null, null);
	}

	/**
	 * Préparer l'interstitial
	 */
	public void prepareInterstitialMaster(String name, String subCat1, Map<String, String> extraKeyword) {

		// Clearing asked here keeps a failed timing check from blocking later requests from
		// onResume.
		if (!Utils.isInterTimingOk(this)) {
			CustomApp.setInterstitialAsked(false);
			return;
		}

		// Any other AdType falls back to the DFP interface.
		switch (Constant.AD_TYPE) {
			case DFP:
				adObjectInter = new DfpInterstitialInterface();
				break;
			case SMART_AD:
				adObjectInter = new SmartAdInterstitialInterface();
				break;
			default:
				adObjectInter = new DfpInterstitialInterface();
				break;
		}
		adObjectInter.init(this, callBackInter);
		if (name == null) {
			adObjectInter.loadAd();
		} else {
			adObjectInter.loadAd(name, subCat1, extraKeyword);
		}
	}
}
