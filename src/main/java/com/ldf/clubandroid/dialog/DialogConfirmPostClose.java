/*
 * Builds a confirmation dialog that finishes the given activity when the user confirms closing the
 * post editor.
 */
package com.ldf.clubandroid.dialog;

import android.app.Activity;

import com.ldf.clubcara.view.R;

public class DialogConfirmPostClose {
    public static DialogConfirm newInstance(final Activity activity) {
        final DialogConfirm dialog = DialogConfirm.newInstance(R.string.dialogConfirmPostClose);
        dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {
            @Override
            public void onOptionChoosed(boolean choosed) {
                if (choosed) {
                    // Declining leaves the activity open and only closes the dialog.
                    activity.finish();
                }
            }
        });
        return dialog;
    }
}
