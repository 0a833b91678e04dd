/*
 * Collects comment text and sends it for the blog article given as the "item" argument, with a
 * progress dialog shown while ConnexionManager works. The positive button is wired in onShow, so a
 * click runs positiveClik without the AlertDialog closing itself. positiveClik registers the
 * receiver once and then sends the comment. The receiver hides the progress dialog. On success it
 * reloads the article and dismisses; on any other action it only shows an error toast. onDismiss
 * unregisters the receiver and resets both flags.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

/**
 * Ecrit un commentaire sur un article de blog (arguments "item", "title", "pseudo"). Une fois le
 * commentaire envoye, l'article est recharge : son ecran recoit le resultat par broadcast. Le
 * dialogue reste ouvert en cas d'erreur pour reessayer.
 */
public class DialogCommentaireFragment extends DialogFragment {
	private AlertDialog     alertDialog;
	private ProgressDialog  progressDialog;
	private EditText        editText;
	/**
	 * Set at the first registration and cleared in onDismiss, so the receiver is registered at
	 * most once per dialog.
	 */
	private boolean         isReceiverRegisered;
	/**
	 * Blocks a second send while one is pending; cleared by the receiver's reply or by onDismiss.
	 */
	private boolean         isProcessing;
	private BlogItem        item;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives after the fragment is detached is ignored.
			if (getActivity() == null) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			isProcessing = false;

			if (ConnexionManager.NOTIF_SEND_COMMENT_OK.equals(intent.getAction())) {
				Toast.makeText(getActivity(), R.string.commentSend, Toast.LENGTH_SHORT).show();
				// Requests page 1 of the article again, passing the "pseudo" argument.
				UserManager.getInstance(getActivity()).launchArticleGetting(item, getArguments().getString("pseudo"), 1);
				dismiss();
			}
			else {
				// Covers both the send error and NOTIF_NOT_CONNECTED; the dialog stays open with
				// isProcessing false, so the user can send again.
				Toast.makeText(getActivity(), R.string.commentError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static DialogCommentaireFragment newInstance() {
		return new DialogCommentaireFragment();
	}

	private void positiveClik() {
		// A second tap while a request is pending sends nothing more.
		if (isProcessing) {
			return;
		}

		isProcessing = true;
		IntentFilter filter = new IntentFilter(ConnexionManager.NOTIF_SEND_COMMENT_OK);
		filter.addAction(ConnexionManager.NOTIF_SEND_COMMENT_ERR);
		filter.addAction(ConnexionManager.NOTIF_NOT_CONNECTED);
		// The filter is built on every click but is only used for the first registration.
		if (!isReceiverRegisered) {
			getActivity().registerReceiver(receiver, filter);
			isReceiverRegisered = true;
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		ConnexionManager.getInstance(getActivity()).sendComment(editText.getText().toString(), item.getComHref());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// item is only read here, so positiveClik relies on onCreateDialog having run first.
		item = (BlogItem) getArguments().getSerializable("item");

		isProcessing = false;
		isReceiverRegisered = false;

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.commentProgress));

		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_layout, null);
		editText = (EditText) view.findViewById(R.id.editStatus);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(com.ldf.forummodule.R.drawable.ic_notification)
				.setTitle(getArguments().getString("title"))
				.setView(view);

		builder.setNegativeButton(R.string.cancel, null);

		// The listener is null here; the real click handler is set on the button in onShow, which
		// skips the AlertDialog's automatic dismiss on click.
		builder.setPositiveButton(R.string.send, null);

		alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						positiveClik();
					}
				});
			}
		});

		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// getActivity can be null when the dismiss comes after detachment; in that case no
		// unregistration is attempted.
		if (isReceiverRegisered && getActivity() != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		isReceiverRegisered = false;
		isProcessing = false;
	}
}
