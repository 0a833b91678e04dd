package com.ldf.clubandroid.adinterface;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * Une bannière dans un emplacement (LinearLayout) de l'écran. L'emplacement reste caché tant
 * qu'aucune publicité n'est chargée.
 */
public abstract class MasterBannerInterface {

	public interface AdLoadingCallBack {
		void setLoading(boolean loading);
	}

	protected Activity mActivity;
	protected LinearLayout mLayout;
	protected AdLoadingCallBack mCallBack;
	private boolean mPubVisible = true;
	private boolean mCharge = false;

	public void init(Activity activity, LinearLayout layout, AdLoadingCallBack callBack) {
		mActivity = activity;
		mLayout = layout;
		mCallBack = callBack;
		mLayout.setVisibility(View.GONE);
	}

	/**
	 * Bannière ciblée par le nom de l'écran, le tag dynamique, les mots-clés et l'url de la page.
	 */
	public abstract void loadAd(String name, String dynamicTag, Map<String, String> keyword, String webUrl);

	/**
	 * Bannière ciblée par une clé seule.
	 */
	public abstract void loadAd(String tagKey);

	public abstract void destroyAd();

	public void setPubVisible(boolean visible) {
		mPubVisible = visible;
		mLayout.setVisibility(mPubVisible && mCharge ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fin d'un chargement : libère l'emplacement pour le prochain reloadPub.
	 */
	protected void finChargement(boolean charge) {
		mCharge = charge;
		mLayout.setVisibility(mPubVisible && mCharge ? View.VISIBLE : View.GONE);
		mCallBack.setLoading(false);
	}
}
