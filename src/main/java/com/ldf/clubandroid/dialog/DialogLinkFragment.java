/*
 * Collects a link label and URL, checks both, and broadcasts them as a BBCode url tag on
 * NOTIF_ADD_LINK for the post editor to insert. The send button is rewired after the dialog shows,
 * so the dialog stays open until the input passes the check.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ldf.clubcara.view.R;

public class DialogLinkFragment extends DialogFragment {
    public static final String NOTIF_ADD_LINK = "clubcara-link_add";

	public static DialogLinkFragment newInstance() {
		return new DialogLinkFragment();
	}

	private void positiveClik(EditText texteLink, EditText lienLink) {
		String texteLien = texteLink.getText().toString();
		String lienLien = lienLink.getText().toString();
		if ("".equals(texteLien) || lienLien.equals("http://")) {
			Toast.makeText(getActivity(), R.string.linkEditionErrorField, Toast.LENGTH_SHORT).show();
			return;
		}

		getActivity().sendBroadcast(new Intent(NOTIF_ADD_LINK).putExtra("texte_link", "[url=" + lienLien + "]" + texteLien + "[/url]"));
		// Closes the dialog only after a successful broadcast, since the error path returned
		// above.
		dismiss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.link_layout, null);

		final EditText texteLink = (EditText) view.findViewById(R.id.texteLink);
		final EditText lienLink = (EditText) view.findViewById(R.id.lienLink);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(com.ldf.forummodule.R.drawable.ic_notification)
				.setTitle(R.string.linkEditionTitle)
				.setView(view)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Empty handler: the AlertDialog closes itself on the negative button.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});


		// Registering with a null listener still creates the button, and its real click handler is
		// attached in onShow.
		builder.setPositiveButton(R.string.send, null);

		final AlertDialog alertDialog = builder.create();
		// Positive button handled manually so the dialog stays open on invalid input
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton returns the button only once the dialog has been shown, which is why
				// the wiring lives in onShow.
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						positiveClik(texteLink, lienLink);
					}
				});
			}
		});


		return alertDialog;
	}
}
