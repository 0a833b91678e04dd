/*
 * Loads a full-screen publisher ad for the opening key and shows it as soon as it arrives. Each
 * load builds a new interstitial from the unit configured for the key. Its listener relays loaded,
 * failed and closed events to the callback set by init.
 */
package com.ldf.clubandroid.adinterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ldf.conf.DfpManager;

import java.util.Map;

public class DfpInterstitialInterface extends MasterInterstitialInterface {

	private PublisherInterstitialAd mInterstitial;

	@Override
	public void loadAd() {
		charger(CLE_OUVERTURE, new PublisherAdRequest.Builder().build());
	}

	@Override
	public void loadAd(String name, String subCat1, Map<String, String> extraKeyword) {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if (subCat1 != null) {
			builder.addCustomTargeting("tag", subCat1);
		}
		if (extraKeyword != null) {
			for (Map.Entry<String, String> entry : extraKeyword.entrySet()) {
				builder.addCustomTargeting(entry.getKey(), entry.getValue());
			}
		}
		// A screen name "forum" reads the unit configured under "Ouverture.forum", while the plain
		// loadAd uses "Ouverture".
		charger(CLE_OUVERTURE + "." + name, builder.build());
	}

	private void charger(String cle, PublisherAdRequest request) {
		mInterstitial = new PublisherInterstitialAd(mActivity);
		mInterstitial.setAdUnitId(DfpManager.listTagMob.get(cle));
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The callback hears adLoaded before the ad is shown.
				mCallBack.adLoaded();
				mInterstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mCallBack.adFailed();
			}

			@Override
			public void onAdClosed() {
				mCallBack.adClosed();
			}
		});
		mInterstitial.loadAd(request);
	}
}
