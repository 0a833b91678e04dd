// Stand-in for Google Sign-In (play-services-auth), which cannot work here: called members only; it answers with the Google account (type com.google) the device holds in AccountManager, else an error.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

	private final int statusCode;

	public ApiException(int statusCode) {
		super(String.valueOf(statusCode));
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
