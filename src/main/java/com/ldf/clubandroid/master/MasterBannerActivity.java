package com.ldf.clubandroid.master;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.utils.StringOperation;
import com.ldf.clubcara.view.R;
import com.ldf.conf.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * L'activité Mère.
 *
 */
public class MasterBannerActivity extends MasterApplication {

	/**
	 * These flags block a new load while the previous one for the same slot is pending. The ad
	 * object clears them through callBack and callBack2.
	 */
	protected boolean isLoading;
	protected boolean isLoading2;
	private LinearLayout pubLayout = null;
	private LinearLayout pubLayout2 = null;
	private MasterBannerInterface adObject = null;
	private MasterBannerInterface adObject2 = null;

	/**
	 * Interface vers les publicités.
	 */
	private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(final boolean loading) {
			isLoading = loading;
		}
	};
	private MasterBannerInterface.AdLoadingCallBack callBack2 = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(final boolean loading) {
			isLoading2 = loading;
		}
	};

	// Tagger les pubs
	private String dynamicTag = "";
	private String webUrl = "";
	private Map<String, String> keyword = new HashMap<>();
	private boolean isPubVisible = true;
	private String customTagKey = null;

	public boolean isPubVisible() {
		return isPubVisible;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Queued on the handler, so the reload runs after this callback has returned.
		this.refreshPub.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Either slot is null when its setup failed.
		if (adObject != null) {
			adObject.destroyAd();
		}
		if (adObject2 != null) {
			adObject2.destroyAd();
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Each banner is set up in its own try. A missing layout or a failing init leaves only
		// that slot null, and reloadPub skips it while the other slot still works.
		try {
			// Initialiser le callBack
			isLoading = false;

			// Layout de pub
			pubLayout = (LinearLayout) findViewById(R.id.pubLayout);

			// Init banner
			switch (Constant.AD_TYPE) {
				case DFP:
					adObject = new DfpBannerInterface();
					break;
				case SMART_AD:
					adObject = new SmartAdBannerInterface();
					break;
				default:
					adObject = new DfpBannerInterface();
					break;
			}
			adObject.init(this, pubLayout, callBack);
		} catch (final Exception e) {
			pubLayout = null;
			adObject = null;
		}

		try {
			// Initialiser le callBack pour la deuxième publicité
			isLoading2 = false;
			pubLayout2 = (LinearLayout) findViewById(R.id.pubLayout2);
			// Init banner
			switch (Constant.AD_TYPE) {
				case DFP:
					adObject2 = new DfpBannerInterface();
					break;
				case SMART_AD:
					adObject2 = new SmartAdBannerInterface();
					break;
				default:
					adObject2 = new DfpBannerInterface();
					break;
			}
			adObject2.init(this, pubLayout2, callBack2);
		} catch (Exception e) {
			pubLayout2 = null;
			adObject2 = null;
		}
	}

	/**
	 * Lancement de l'interstitial via l'activité mère {@link MasterApplication}.
	 */
	public void prepareInterstitial() {
		// Vérifier que l'on est dans que le défini via les constantes
		if (Constant.INTER_ON_RESUME) {
			// Targeted by the activity class name, the current dynamic tag and the stored
			// keywords.
			prepareInterstitialMaster(this.getClass().getName(), this.dynamicTag, this.keyword);
		}
	}

	/**
	 * Recharger les pubs.
	 */
	public void reloadPub() {
		// The flag is set right after the request, so repeated calls before the callback do not
		// load twice.
		if (pubLayout != null && adObject != null && !isLoading) {
			adObject.loadAd(this.getClass().getName(), dynamicTag, keyword, this.webUrl);
			isLoading = true;
		}

		// Here customTagKey starts as null, so the second slot loads only after setCustomTagKey
		// has supplied a key.
		if (pubLayout2 != null && adObject2 != null && !isLoading2 && this.customTagKey != null) {
			adObject2.loadAd(this.customTagKey);
			isLoading2 = true;
		}
	}

	/**
	 * Pour la deuxième publicité.
	 * Cf. {@link MasterBannerActivity#setDynamicTag(String)}
	 * @param tagKey
	 */
	public void setCustomTagKey(final String tagKey) {
		// A null value keeps the previous key.
		if (tagKey == null) {
			return;
		}
		this.customTagKey = tagKey;
	}

	/**
	 * Configurer le dynamic tag pour les publicités.
	 * @param dynamicTag
	 */
	public void setDynamicTag(final String dynamicTag) {
		if (dynamicTag == null) {
			return;
		}
		// Example: "Mode & Beauté" becomes "modebeauté" before StringOperation.sansAccentEspace is
		// applied.
		this.dynamicTag = StringOperation.sansAccentEspace(dynamicTag.replace("&", "").replace(" ", "").toLowerCase());
	}

	/**
	 * Configurer les keywords pour les publicités.
	 * @param keyword
	 */
	public void setKeyword(final Map<String, String> keyword) {
		this.keyword = keyword;
	}

	/**
	 * Montrer ou cacher la pub.
	 * @param visible
	 */
	public void setPubVisible(boolean visible) {
		this.isPubVisible = visible;
		// Either slot is null when its setup failed.
		if (adObject != null) {
			adObject.setPubVisible(visible);
		}
		if (adObject2 != null) {
			adObject2.setPubVisible(visible);
		}
	}

	/**
	 * Configurer l'url de la page pour les publicités.
	 * @param webUrl
	 */
	public void setWebUrl(final String webUrl) {
		if (webUrl == null) {
			return;
		}
		this.webUrl = webUrl;
	}

	/**
	 * Lancement de l'interstitial via l'activité mère {@link MasterApplication}.
	 * @param extraKeywords - Extra keywords if wanted
	 */
	public void prepareInterstitial(final Map<String, String> extraKeywords) {
		// Vérifier que l'on est dans que le défini via les constantes
		if (Constant.INTER_ON_RESUME) {
			// Uses the given map instead of the stored keyword map.
			prepareInterstitialMaster(this.getClass().getName(), this.dynamicTag, extraKeywords);
		}
	}

	/**
	 * Handler pour rafraichir la pub.
	 */
	private Handler refreshPub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reloadPub();
		}
	};
}
