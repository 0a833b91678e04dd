package com.ldf.clubandroid.master;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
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
 * Fragment de publicités.
 *
 */
public class MasterBannerFragment extends Fragment {

	protected boolean isLoading;
	protected boolean isLoading2;
	private LinearLayout pubLayout = null;
	private LinearLayout pubLayout2 = null;
	private MasterBannerInterface adObject = null;
	private MasterBannerInterface adObject2 = null;

	// Tagger les pubs
	private String dynamicTag = "";
	/**
	 * Starts as "", not null, so reloadPub loads the second slot even before setCustomTagKey is
	 * called.
	 */
	private String customTagKey = "";
	private Map<String, String> keyword = new HashMap<>();
	private boolean isPubVisible = true;
	private String webUrl = "";

	/**
	 * Interface vers les publicités *1
	 */
	private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(boolean loading) {
			isLoading = loading;
		}
	};

	private MasterBannerInterface.AdLoadingCallBack callBack2 = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(boolean loading) {
			isLoading2 = loading;
		}
	};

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
	public void onDestroyView() {
		// Banners are bound to this view's layouts, so they are destroyed with it. onViewCreated
		// builds new ones.
		if (adObject != null) {
			adObject.destroyAd();
		}
		if (adObject2 != null) {
			adObject2.destroyAd();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each slot is isolated. If its layout is missing or init throws, that slot is nulled and
		// skipped by reloadPub, while the other slot still loads.
		try {
			// Layout de pub
			pubLayout = (LinearLayout) getView().findViewById(R.id.pubLayout);
			// Initialiser le callBack
			isLoading = false;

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
			// The ad is bound to the hosting activity, not to the fragment.
			adObject.init(getActivity(), pubLayout, callBack);
		} catch (Exception e) {
			pubLayout = null;
			adObject = null;
			e.printStackTrace();
		}

		try {
			// Layout de pub2
			pubLayout2 = (LinearLayout) getView().findViewById(R.id.pubLayout2);
			// Initialiser le callBack
			isLoading2 = false;
			// Init banner 2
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
			adObject2.init(getActivity(), pubLayout2, callBack2);
		} catch (Exception e) {
			pubLayout2 = null;
			adObject2 = null;
			e.printStackTrace();
		}
	}

	/**
	 * Permet d'appeler un prepareInterstitial depuis l'exterieur
	 */
	public void prepareInterstitial() {
		// Vérifier que l'on est dans que le défini via les constantes
		if (Constant.INTER_ON_RESUME) {
			// Forwarded to whichever master base the host extends. Any other host does nothing.
			if (getActivity() instanceof MasterApplication) {
				((MasterApplication) getActivity()).prepareInterstitialMaster(this.getClass().getName(), dynamicTag,
						keyword);
			} else if (getActivity() instanceof MasterApplicationActivity) {
				((MasterApplicationActivity) getActivity()).prepareInterstitialMaster(this.getClass().getName(), dynamicTag,
						keyword);
			}
		}
	}

	public void reloadPub() {
		// Loads are targeted by this fragment's class name, not the activity's.
		if (pubLayout != null && adObject != null && !isLoading) {
				adObject.loadAd(this.getClass().getName(), dynamicTag, keyword, this.webUrl);
			// Set right after the request, so a second call before the callback does not load
			// twice.
			isLoading = true;
		}

		if (pubLayout2 != null && adObject2 != null && !isLoading2 && this.customTagKey != null) {
			adObject2.loadAd(this.customTagKey);
			isLoading2 = true;
		}
	}

	public void setCustomTagKey(String tagKey) {
		// A null value keeps the previous key.
		if (tagKey == null) {
			return;
		}
		this.customTagKey = tagKey;
	}

	/**
	 * Configurer le dynamic tag pour les publicités.
	 * 
	 * @param dynamicTag
	 */
	public void setDynamicTag(String dynamicTag) {
		// Example: "Mode & Beauté" becomes "modebeauté" before StringOperation.sansAccentEspace is
		// applied.
		this.dynamicTag = StringOperation.sansAccentEspace(dynamicTag.replace("&", "").replace(" ", "").toLowerCase());
	}

	/**
	 * Configurer les keywords pour les publicités.
	 * 
	 * @param keyword
	 */
	public void setKeyword(Map<String, String> keyword) {
		this.keyword = keyword;
	}

	/**
	 * Montrer ou cacher la pub.
	 * 
	 * @param visible
	 */
	public void setPubVisible(boolean visible) {
		this.isPubVisible = visible;
		// Both slots follow the same visibility. Either slot is null before the view is created or
		// when its setup failed.
		if (adObject != null) {
			adObject.setPubVisible(visible);
		}
		if (adObject2 != null) {
			adObject2.setPubVisible(visible);
		}
	}

	/**
	 * Configurer l'url de la page pour les publicités.
	 */
	public void setWebUrl(String webUrl) {
		if (webUrl == null) {
			return;
		}
		this.webUrl = webUrl;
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
