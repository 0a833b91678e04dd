// Stand-in for the Smart AdServer SDK, which cannot be had here: called members only; no fill, every load ends in adLoadingFailed.
package com.smartadserver.android.library.ui;

import android.content.Context;

public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context);
	}
}
