// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			// The stand-in answers the login directly, not through an activity result.
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
