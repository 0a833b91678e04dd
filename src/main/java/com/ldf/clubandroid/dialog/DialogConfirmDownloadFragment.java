/*
 * Wraps the generic DialogConfirm with the download-picture question. A positive choice sends the
 * NOTIF_DOWNLOAD_START broadcast so that whatever receiver listens for it can start the download.
 */
package com.ldf.clubandroid.dialog;

import android.content.Intent;

import com.ldf.clubcara.view.R;

public class DialogConfirmDownloadFragment extends DialogConfirm {
    public static final String NOTIF_DOWNLOAD_START = "clubcara-notif-image-download-start";

    /**
     * Returns a plain DialogConfirm carrying a listener, not an instance of this subclass.
     */
    public static DialogConfirm newInstance() {
        final DialogConfirm dialog = DialogConfirm.newInstance(R.string.dialogConfirmDownloadPicture);

		dialog.setOnOptionChoosedListener(new OnOptionChoosedListener() {
            @Override
            public void onOptionChoosed(boolean choosed) {
                if (choosed) {
                    // The activity is looked up at click time, when the dialog is attached.
                    dialog.getActivity().sendBroadcast(new Intent(NOTIF_DOWNLOAD_START));
                }
            }
        });

        return dialog;
    }
}
