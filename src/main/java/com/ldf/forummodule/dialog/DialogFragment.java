/*
 * Base dialog that adds itself through a transaction committed with state loss allowed, and that
 * swallows exceptions raised while dismissing.
 */
package com.ldf.forummodule.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Exceptions thrown here are discarded rather than passed to the caller.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            // Just catch the exception
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
