// Stand-in for the Facebook Android SDK (login), which cannot work here: called members only; it answers with the Facebook account (type com.facebook.auth.login) the device holds in AccountManager, else an error.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	/** Stand-in only: the device's Facebook account, or null. */
	public static Account standInAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.facebook.auth.login");
		return accounts.length == 0 ? null : accounts[0];
	}

	/** Stand-in only: the user id given to an account. */
	public static String standInUserId(Account account) {
		return String.valueOf(Math.abs((long) account.name.hashCode()));
	}
}
