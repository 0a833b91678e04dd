/*
 * Base class for the app's dialogs. Showing commits with state loss allowed, so a dialog requested
 * after the activity saved its state does not throw. Dismissing with state loss swallows any
 * exception.
 */
package com.ldf.clubandroid.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class DialogFragment extends android.support.v4.app.DialogFragment {
	@Override
	public void dismissAllowingStateLoss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception e) {

		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Unlike the default show(), nothing fails here if onSaveInstanceState has already run.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}
}
