// Stand-in for Google Sign-In (play-services-auth), which cannot work here: called members only; it answers with the Google account (type com.google) the device holds in AccountManager, else an error.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String id;
	private final String email;
	private final String displayName;
	private final String givenName;
	private final String familyName;

	GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName) {
		this.id = id;
		this.email = email;
		this.displayName = displayName;
		this.givenName = givenName;
		this.familyName = familyName;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}
}
