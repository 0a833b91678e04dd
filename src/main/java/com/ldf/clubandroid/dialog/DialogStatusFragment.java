/*
 * Lets the user type a new account status. Send passes the text to ConnexionManager.updateStatus,
 * records a "Compte"/"Change_Statut" click through TagHelper, and closes.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ConnexionManager;

public class DialogStatusFragment extends DialogFragment {

	public static DialogStatusFragment newInstance() {
		return new DialogStatusFragment();
	}

    @NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_layout, null);
		final EditText editStatus = (EditText) view.findViewById(R.id.editStatus);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(com.ldf.forummodule.R.drawable.ic_notification)
				.setTitle(R.string.title_status)
				.setView(view);

		builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is sent without any check, so an empty field sends an empty string.
				ConnexionManager.getInstance(getActivity()).updateStatus(editStatus.getText().toString());
				TagHelper.getInstance(getActivity()).pushATClic("Compte", "Change_Statut");
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Explicit dismiss, although the AlertDialog would also close itself on this
				// button.
				dismiss();
			}
		});


		return builder.create();
	}
}
