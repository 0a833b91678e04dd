// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
