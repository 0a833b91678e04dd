// Stand-in for Google Mobile Ads (play-services-ads), which cannot work here: called members only; no fill, every load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {

		public Builder addCustomTargeting(String key, String value) {
			return this;
		}

		public Builder setContentUrl(String contentUrl) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
