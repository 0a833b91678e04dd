/*
 * Picks the confirmation text that matches the editor mode, then builds a DialogConfirm. On a
 * positive choice it calls back into the editor activity to actually send.
 */
package com.ldf.clubandroid.dialog;

import com.ldf.clubandroid.view.ActivityEcrirePost;
import com.ldf.clubcara.view.R;

public class DialogConfirmPostSend {
    public static DialogConfirm newInstance(final ActivityEcrirePost activity, final int mode) {
        int messageId = R.string.dialogConfirmTitle;
        // Any other mode keeps the generic dialogConfirmTitle text.
        if (mode == ActivityEcrirePost.TYPE_NOUVEAU_SUJET) {
            messageId = R.string.dialogConfirmNewTopic;
        } else if (mode == ActivityEcrirePost.TYPE_REPONSE) {
            messageId = R.string.dialogConfirmNewAnswer;
        } else if (mode == ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE || mode == ActivityEcrirePost.TYPE_MESSAGE_PRIVE) {
            messageId = R.string.dialogConfirmNewMessage;
        } else if (mode == ActivityEcrirePost.TYPE_BLOG) {
            messageId = R.string.dialogConfirmNewBlog;
        }

		final DialogConfirm dialog = DialogConfirm.newInstance(messageId);

		dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {
			@Override
			public void onOptionChoosed(boolean choosed) {
				if (choosed) {
					// Sending happens only after this confirmation, through the activity that
					// opened the dialog.
					activity.sendConfirmation();
				}
			}
		});
		return dialog;
	}
}
