/*
 * Asks a yes/no question whose text resource id newInstance stores under the "message" argument.
 * Either button calls choisir, which reports true or false to the listener, if one is set, and
 * then dismisses the dialog.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ldf.clubcara.view.R;

/**
 * Demande oui / non ; le choix est donne au listener, puis le dialogue se ferme.
 */
public class DialogConfirm extends DialogFragment {

	public interface OnOptionChoosedListener {
		void onOptionChoosed(boolean choosed);
	}

	/**
	 * Held only by this instance, not in the arguments; when it is null, the choice is simply
	 * dropped.
	 */
	private OnOptionChoosedListener listener;

	public static DialogConfirm newInstance(int messageResId) {
		DialogConfirm frag = new DialogConfirm();
		Bundle args = new Bundle();
		args.putInt("message", messageResId);
		frag.setArguments(args);

		return frag;
	}

	public void setOnOptionChoosedListener(OnOptionChoosedListener listener) {
		this.listener = listener;
	}

	/**
	 * The choice is reported before dismiss is called; with no listener, the dialog just closes.
	 */
	private void choisir(boolean choosed) {
		if (listener != null) {
			listener.onOptionChoosed(choosed);
		}
		dismiss();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setIcon(com.ldf.forummodule.R.drawable.ic_notification)
				.setTitle(R.string.dialogConfirmTitle)
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						choisir(true);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						choisir(false);
					}
				})
				.create();
	}
}
