package com.ldf.clubandroid.dialog;

import com.ldf.clubandroid.view.ActivityEcrirePost;
import com.ldf.clubcara.view.R;

public class DialogConfirmPostSend {
    /**
     * Builds the confirmation shown before a post is sent. The message depends on mode.
     */
    public static DialogConfirm newInstance(final ActivityEcrirePost activity, final int mode) {
        // mode: 0 = topic, 1 = answer, 2/3 = message, 4 = blog
        int messageId = R.string.dialogConfirmTitle;
        // Any mode outside 0 to 4 keeps the generic dialogConfirmTitle text.
        if (mode == 0) {
            messageId = R.string.dialogConfirmNewTopic;
        } else if (mode == 1) {
            messageId = R.string.dialogConfirmNewAnswer;
        } else if (mode == 2 || mode == 3) {
            messageId = R.string.dialogConfirmNewMessage;
        } else if (mode == 4) {
            messageId = R.string.dialogConfirmNewBlog;
        }

		final DialogConfirm dialog = DialogConfirm.newInstance(messageId);

		dialog.setOnOptionChoosedListener(new DialogConfirm.OnOptionChoosedListener() {
			@Override
			public void onOptionChoosed(boolean choosed) {
				// The post is sent only after confirmation, through the activity's
				// sendConfirmation.
				if (choosed) {
					activity.sendConfirmation();
				}
			}
		});
		return dialog;
	}
}
