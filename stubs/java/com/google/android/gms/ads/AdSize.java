// Stand-in for Google Mobile Ads (play-services-ads), which cannot work here: called members only; no fill, every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	public AdSize(int width, int height) {
	}
}
