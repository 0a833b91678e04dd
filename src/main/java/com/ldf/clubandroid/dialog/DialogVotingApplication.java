/*
 * Shows a rating prompt with title, message and market link from the VotingApplication singleton.
 * Each of its three buttons writes the "version" SharedPreferences. OK opens the link and stores
 * enable=false. Later stores enable=true and resets time and nombre to zero, with date set to
 * today. Never stores enable=false. The same static isShowing guard as the update prompt makes
 * newInstance return null while one is shown.
 */
package com.ldf.clubandroid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ldf.clubcara.view.R;
import com.ldf.lamosel.voting.VotingApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogVotingApplication extends DialogFragment {
    private static boolean isShowing = false;

	public static DialogVotingApplication newInstance() {
        // Callers must handle a null return while a prompt is already displayed.
        if (!isShowing) {
            return new DialogVotingApplication();
        }
        return null;
	}

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        isShowing = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setIcon(R.drawable.icon);
        alertDialogBuilder.setTitle(VotingApplication.getInstance().getmTitle());
        alertDialogBuilder.setMessage(VotingApplication.getInstance().getmMsg());
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no app can open the link the failure is ignored, and the preference is still
                // written below.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VotingApplication.getInstance().getmMarketLink()));
                    startActivity(intent);
                }catch (ActivityNotFoundException anfe){
                }

               SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("enable", false);
                // commit writes synchronously, so the new value is stored before the dialog goes
                // away.
                editor.commit();

                dismiss();
            }
        });
        alertDialogBuilder.setNeutralButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button is the "later" choice: the prompt stays enabled and its
                // counters restart.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("enable", true);
                editor.putLong("time", 0);
                editor.putInt("nombre", 0);
                // Stored as text in dd/MM/yyyy form, using the device's default locale and time
                // zone.
                editor.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                editor.commit();
                dismiss();
            }
        });
		
		 // The negative button writes the same enable=false as OK but opens nothing.
		 alertDialogBuilder.setNegativeButton(R.string.alert_dialog_jamais,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("version", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("enable", false);
                editor.commit();
                dismiss();
            }
        });

		return alertDialogBuilder.create();
	}

    @Override
    public void onDestroyView() {
        // Clearing here lets newInstance create a prompt again once this one's view is destroyed.
        isShowing = false;
        super.onDestroyView();
    }
}
