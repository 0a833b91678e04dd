/*
 * Base activity that feeds its lifecycle into CustomApp's static flags so the app can react when
 * it goes to or comes back from the background. onStop asks CustomApp whether this stop sent the
 * app to the background and, if so, pauses the voting chrono and sends the customer id. The next
 * onResume sees the background flag, checks the version, restarts the chrono, reconnects and may
 * request an interstitial. The interstitial callback keeps the asked and shown flags in step, so a
 * pending ad blocks a second request and a displayed ad does not count as leaving the app.
 */
package com.ldf.clubandroid.master;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

/**
 * L'activité Mère.
 * 
 */
public class MasterApplication extends AppCompatActivity{

	private MasterInterstitialInterface adObjectInter;
	
	/**
	 * Interface vers les publicités.
	 */
	private MasterInterstitialInterface.AdInterstitialCallBack callBackInter = new MasterInterstitialInterface.AdInterstitialCallBack() {
		
		// A loaded ad is treated as shown, so the stop its display causes is not taken as leaving
		// the app.
		@Override
		public void adLoaded() {
			CustomApp.setInterstitialShown(true);
			CustomApp.setInterstitialShowned(true);
			
			Utils.addPrefsLong(MasterApplication.this, "Global", "lastTimeLoaded", new Date().getTime());
		}
		
		@Override
		public void adFailed() {
			CustomApp.setInterstitialAsked(false);
			CustomApp.setInterstitialShowned(false);
		}

		// Clearing asked lets the next return from the background request a new interstitial.
		@Override
		public void adClosed() {
			CustomApp.setInterstitialShown(false);
			CustomApp.setInterstitialAsked(false);
			
		}


	};

	@Override
	public void finish() {
		// Only the last activity of the task marks the app as finishing, so CustomApp resets its
		// flags on the next stop instead of reporting a background move.
		if (isTaskRoot()) {
			BatchHelper.sendCustomerId();
			CustomApp.setAppFinishing();
		}
		super.finish();
	}

	/**
	 * Les broadcasts des écrans ne viennent que de l'application : leurs récepteurs (ceux des fragments compris)
	 * ne sont pas exportés, et avant Android 13 seul un émetteur qui a la permission de signature les atteint.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		}
		return super.registerReceiver(receiver, filter, getPackageName() + ".permission.RECEIVER_NOT_EXPORTED", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CustomApp.setInvisible();
	}

	@Override
	protected void onPostResume() {
		CustomApp.setInterstitialShowned(false);

		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only if an earlier onStop reported that the app went to the background.
		if (CustomApp.isInBackground()) {
			CustomApp.log("---VERSION check");
			VersionApplication.getInstance().checkVersion(this, this,
					"http://mobiles.publisher.example/admin/version/infos/21583/(bundle)/com.ldf.clubandroid.view",
					true);

			CustomApp.log("---CHRONO restart");
			VotingApplication.getInstance().restartChrono();
			
			ConnexionManager.getInstance(this).connect();

			// InterstitialInterface
			if (!CustomApp.isInterstitialLaunched() && Constant.INTER_FROM_BACKGROUND) {
				CustomApp.setInterstitialAsked(true);
				prepareInterstitialMaster();
			}
		}

		// Must come after the check above, because it clears the background flag.
		CustomApp.setVisible(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A disabled stop is skipped once and the flag is set back to false, so only the next stop
		// is ignored.
		if (CustomApp.isNextPauseDisabled()) {
			CustomApp.disableNextPause(false);
		} else {
			// InterstitialInterface
			// Si ce n'est pas l'interstitial qui nous mets en pause
			if (!CustomApp.isInterstitialShown()) {
				if (CustomApp.checkIfAppJustGoInBackground(this)) {
					CustomApp.log("---CHRONO pause");
					VotingApplication.getInstance().pauseChrono(this);

					BatchHelper.sendCustomerId();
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


		// When the timing check fails the asked flag is cleared, so a later resume can try again.
		if (!Utils.isInterTimingOk(this)) {
			CustomApp.setInterstitialAsked(false);
			return;
		}
		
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
		// A null name means no targeting: the plain load is used and the sub-category and keywords
		// are ignored.
		if (name == null) {
			adObjectInter.loadAd();
		} else {
			adObjectInter.loadAd(name, subCat1, extraKeyword);
		}
	}
}
