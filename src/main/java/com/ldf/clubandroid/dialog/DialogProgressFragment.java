/*
 * Horizontal transfer-progress dialog scaled from 0 to 100. The cancel button and the back key
 * both set a static cancel flag instead of stopping work directly, and the code doing the transfer
 * reads it through isCancelAsked. The flag and the UI Handler are static, so they are shared by
 * every instance. Creating a new instance resets the flag and replaces the handler.
 */
package com.ldf.clubandroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.ldf.forummodule.R;
import com.ldf.forummodule.custom.CustomProgressDialog;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;

public class DialogProgressFragment extends DialogProgressFragmentAbs {
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so construct
	 * it on the main thread for UI posts.
	 */
	private static Handler	uiHandler;
    private static boolean cancelAsked;

	public DialogProgressFragment() {
        uiHandler = new Handler();
        // Resets the shared flag so a request left over from an earlier transfer does not cancel
        // the new one.
        setCancelAsked(false);
	}

	@Override
	public Handler getHandler() {
		return uiHandler;
	}

    @Override
    public boolean isCancelAsked() {
        return cancelAsked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Le retour arrière annule l'envoi, comme le bouton
        setCancelAsked(true);
        super.onCancel(dialog);
    }

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new CustomProgressDialog(getActivity());
		dialog.setIcon(R.drawable.ic_notification);
		dialog.setTitle(com.ldf.clubcara.view.R.string.transferProgressTitle);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// With a max of 100, progress values are read as percentages.
		dialog.setMax(100);
		dialog.setProgress(0);
        dialog.setCancelable(true);
        // Touching outside does not cancel, but back and the cancel button both raise the flag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(getString(com.ldf.clubcara.view.R.string.transferProgressCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCancelAsked(true);
            }
        });

		return dialog;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setCancelAsked(boolean cancelAsked) {
        DialogProgressFragment.cancelAsked = cancelAsked;
    }
}
