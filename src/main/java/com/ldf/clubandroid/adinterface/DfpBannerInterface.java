/*
 * Serves banners through Google's publisher ad view. Both loadAd forms build a request and pass it
 * to charger, which creates the view on first use, adds it to the slot and reloads it on later
 * calls. Load success or failure reaches finChargement, which shows or hides the slot.
 */
package com.ldf.clubandroid.adinterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ldf.conf.DfpManager;

import java.util.Map;

/**
 * Bannière Google Ad Manager (DFP) : unité et taille lues dans DfpManager par la clé.
 */
public class DfpBannerInterface extends MasterBannerInterface {

	private PublisherAdView mAdView;

	@Override
	public void loadAd(String name, String dynamicTag, Map<String, String> keyword, String webUrl) {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		// The dynamic tag goes in under the "tag" key, followed by each keyword pair from the map.
		builder.addCustomTargeting("tag", dynamicTag);
		if (keyword != null) {
			for (Map.Entry<String, String> entry : keyword.entrySet()) {
				builder.addCustomTargeting(entry.getKey(), entry.getValue());
			}
		}
		if (webUrl != null && webUrl.length() > 0) {
			builder.setContentUrl(webUrl);
		}
		charger(name, builder.build());
	}

	@Override
	public void loadAd(String tagKey) {
		charger(tagKey, new PublisherAdRequest.Builder().build());
	}

	@Override
	public void destroyAd() {
		if (mAdView != null) {
			mAdView.destroy();
			// Clearing the field lets a later load build and attach a fresh view.
			mLayout.removeView(mAdView);
			mAdView = null;
		}
	}

	// L'unité et la taille ne se fixent qu'une fois par vue : la vue est créée au premier chargement.
	private void charger(String cle, PublisherAdRequest request) {
		if (mAdView == null) {
			AdSize size = DfpManager.listSizeMob.get(cle);
			mAdView = new PublisherAdView(mActivity);
			mAdView.setAdUnitId(DfpManager.listTagMob.get(cle));
			// Keys with no configured size fall back to the standard banner size.
			mAdView.setAdSizes(size != null ? size : AdSize.BANNER);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					finChargement(true);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					finChargement(false);
				}
			});
			mLayout.addView(mAdView);
		}
		mAdView.loadAd(request);
	}
}
