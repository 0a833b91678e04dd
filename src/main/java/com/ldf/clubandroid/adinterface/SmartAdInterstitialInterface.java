/*
 * Loads a Smart AdServer interstitial for the opening key, optionally suffixed with the screen
 * name, and relays its lifecycle to the callback from init. Load results and the hidden-view state
 * change come from the ad library and are posted to the UI thread before the callback runs.
 */
package com.ldf.clubandroid.adinterface;

import com.ldf.conf.MbrandManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASInterstitialView;

import java.util.Map;

/**
 * Interstitiel Smart AdServer : la vue s'affiche d'elle-même une fois chargée.
 */
public class SmartAdInterstitialInterface extends MasterInterstitialInterface {

	private SASInterstitialView mInterstitial;

	@Override
	public void loadAd() {
		charger(CLE_OUVERTURE, "");
	}

	@Override
	public void loadAd(String name, String subCat1, Map<String, String> extraKeyword) {
		// Targeting reuses the banner's format, with subCat1 in the tag slot.
		charger(CLE_OUVERTURE + "." + name, SmartAdBannerInterface.cible(subCat1, extraKeyword));
	}

	private void charger(String cle, String target) {
		if (!MbrandManager.listFormatId.containsKey(cle)) {
			// Unlike the banner, a missing key is reported as a failure, so the caller is told
			// even when nothing loads.
			mCallBack.adFailed();
			return;
		}
		mInterstitial = new SASInterstitialView(mActivity);
		mInterstitial.addStateChangeListener(new SASAdView.OnStateChangeListener() {
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
				// Only the hidden event counts as closing, and other state changes are ignored.
				if (stateChangeEvent.getType() == SASAdView.StateChangeEvent.VIEW_HIDDEN) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mCallBack.adClosed();
						}
					});
				}
			}
		});
		mInterstitial.loadAd(MbrandManager.listSiteId.get(cle), MbrandManager.listPageId.get(cle),
				MbrandManager.listFormatId.get(cle), true, target, new SASAdView.AdResponseHandler() {
					@Override
					public void adLoadingCompleted(SASAdElement adElement) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCallBack.adLoaded();
							}
						});
					}

					@Override
					public void adLoadingFailed(Exception e) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCallBack.adFailed();
							}
						});
					}
				});
	}
}
