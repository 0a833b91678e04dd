// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook;

public final class AccessToken {

	private final String token;
	private final String userId;

	public AccessToken(String accessToken, String applicationId, String userId) {
		this.token = accessToken;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
