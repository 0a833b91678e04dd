package com.ldf.clubandroid.adinterface;

import android.app.Activity;

import java.util.Map;

/**
 * Un interstitiel d'ouverture, affiché dès qu'il est chargé.
 */
public abstract class MasterInterstitialInterface {

	public interface AdInterstitialCallBack {
		void adLoaded();

		void adFailed();

		void adClosed();
	}

	/**
	 * Clé de configuration : "Ouverture" seule, ou "Ouverture." suivie du nom de l'écran.
	 */
	protected static final String CLE_OUVERTURE = "Ouverture";

	protected Activity mActivity;
	protected AdInterstitialCallBack mCallBack;

	public void init(Activity activity, AdInterstitialCallBack callBack) {
		mActivity = activity;
		mCallBack = callBack;
	}

	public abstract void loadAd();

	public abstract void loadAd(String name, String subCat1, Map<String, String> extraKeyword);
}
