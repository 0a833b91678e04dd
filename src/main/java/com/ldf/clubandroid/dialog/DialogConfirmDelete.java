/*
 * Asks the user to confirm deleting one photo. The photo's href is stored in the fragment
 * arguments so it survives the dialog being recreated. On "yes" the href is handed to the parent
 * FragmentComptePhotos, which does the removal.
 */
package com.ldf.clubandroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ldf.clubandroid.view.FragmentComptePhotos;
import com.ldf.clubcara.view.R;

public class DialogConfirmDelete extends DialogFragment {
    /**
     * Use this factory rather than the constructor, since the href is read back from the "href"
     * argument when the user confirms.
     */
    public static DialogConfirmDelete newInstance(String href) {
        DialogConfirmDelete frag = new DialogConfirmDelete();
        Bundle args = new Bundle();
        args.putString("href", href);
        frag.setArguments(args);

        return frag;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(com.ldf.forummodule.R.drawable.ic_notification)
                .setTitle(R.string.dialogConfirmDeleteTitle)
                .setMessage(R.string.dialogConfirmDelete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a FragmentComptePhotos parent can act on the href. When the dialog
                        // is shown with no parent fragment, or under some other fragment, "yes"
                        // removes nothing.
                        if (getParentFragment() != null && getParentFragment() instanceof FragmentComptePhotos) {
                            ((FragmentComptePhotos) getParentFragment()).removePhoto(getArguments().getString("href"));
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
        return dialog;
    }

}
