/*
 * Serves banners through a Smart AdServer banner view placed in the slot. Both loadAd forms go to
 * charger with a targeting string, and the richer form builds that string with cible. charger
 * creates and attaches the view once, then asks it to load with the site, page and format
 * configured for the key. One shared handler reports the outcome to finChargement.
 */
package com.ldf.clubandroid.adinterface;

import com.ldf.conf.MbrandManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASBannerView;

import java.util.Map;

/**
 * Bannière Smart AdServer : site, page et format lus dans MbrandManager par la clé. Une clé sans
 * configuration n'a pas d'emplacement : rien n'est chargé.
 */
public class SmartAdBannerInterface extends MasterBannerInterface {

	private SASBannerView mBanner;

	/**
	 * Results are posted to the UI thread because finChargement changes the slot's visibility.
	 */
	private SASAdView.AdResponseHandler mHandler = new SASAdView.AdResponseHandler() {
		@Override
		public void adLoadingCompleted(SASAdElement adElement) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finChargement(true);
				}
			});
		}

		@Override
		public void adLoadingFailed(Exception e) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finChargement(false);
				}
			});
		}
	};

	@Override
	public void loadAd(String name, String dynamicTag, Map<String, String> keyword, String webUrl) {
		charger(name, cible(dynamicTag, keyword));
	}

	@Override
	public void loadAd(String tagKey) {
		charger(tagKey, "");
	}

	@Override
	public void destroyAd() {
		if (mBanner != null) {
			mBanner.onDestroy();
			mLayout.removeView(mBanner);
			mBanner = null;
		}
	}

	private void charger(String cle, String target) {
		// Returning here makes no callback, and the slot keeps its current visibility.
		if (!MbrandManager.listFormatId.containsKey(cle))
			return;
		if (mBanner == null) {
			mBanner = new SASBannerView(mActivity);
			mLayout.addView(mBanner);
		}
		mBanner.loadAd(MbrandManager.listSiteId.get(cle), MbrandManager.listPageId.get(cle),
				MbrandManager.listFormatId.get(cle), true, target, mHandler);
	}

	/**
	 * Ciblage Smart : "tag=<dynamicTag>;clé=valeur;...".
	 */
	static String cible(String dynamicTag, Map<String, String> keyword) {
		// Entries are joined with ";" and there is no leading separator. Tag "auto" with
		// {couleur=rouge} gives "tag=auto;couleur=rouge", and a null tag with the same map gives
		// "couleur=rouge". Pairs follow the map's iteration order.
		StringBuilder target = new StringBuilder();
		if (dynamicTag != null && dynamicTag.length() > 0) {
			target.append("tag=").append(dynamicTag);
		}
		if (keyword != null) {
			for (Map.Entry<String, String> entry : keyword.entrySet()) {
				if (target.length() > 0)
					target.append(';');
				target.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return target.toString();
	}
}
