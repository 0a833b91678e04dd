/*
 * Shows an update prompt whose title, text and market link come from the VersionApplication
 * singleton. OK opens the link with ACTION_VIEW and closes. A static isShowing flag, set when the
 * dialog is built and cleared when its view is destroyed, makes newInstance return null while one
 * is already up.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ldf.clubcara.view.R;
import com.ldf.lamosel.version.VersionApplication;

public class DialogVersionApplication extends DialogFragment {
    /**
     * Static, so it is shared by every instance in the process and guards against stacking
     * duplicate prompts.
     */
    private static boolean isShowing = false;

	public static DialogVersionApplication newInstance() {
        // Callers must handle a null return, which means a prompt is already showing.
        if (!isShowing) {
            return new DialogVersionApplication();
        }
        return null;
	}

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setIcon(R.drawable.icon);
        alertDialogBuilder.setTitle(VersionApplication.getInstance().getmAlertTitle());
        alertDialogBuilder.setMessage(VersionApplication.getInstance().getmAlertText());
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionApplication.getInstance().getmMarketLink()));
                // If no app can open the link, the stack trace is printed and the dialog still
                // closes.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

		return alertDialogBuilder.create();
	}

    @Override
    public void onDestroyView() {
        // Cleared here rather than in onDismiss, so the guard also resets when the view is torn
        // down for recreation.
        isShowing = false;
        super.onDestroyView();
    }
}
