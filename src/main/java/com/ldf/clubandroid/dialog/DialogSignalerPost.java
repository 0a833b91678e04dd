/*
 * Lets the user report a post with a free-text reason. Send passes the post and the text to
 * ForumManager.notifyBadPost, shows a spinner, and waits for a NOTIF_SIGNALER_OK or
 * NOTIF_SIGNALER_ERR broadcast. On OK it toasts and closes; on an error it toasts and stays open
 * so the user can retry. The receiver is registered on the first send and unregistered on dismiss.
 * isProcessing blocks a second send while one is pending.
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
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.manager.ForumManager;

public class DialogSignalerPost extends DialogFragment {
    private AlertDialog     alertDialog;
    private ProgressDialog  progressDialog;
    private EditText        editText;
    /**
     * Tracks whether the receiver is registered, so it is registered at most once and unregistered
     * only if it was registered.
     */
    private boolean         isReceiverRegisered;
    /**
     * True from a send until its result broadcast arrives or the dialog is dismissed.
     */
    private boolean         isProcessing;
    private MessageSujet    item;

    /**
     * Any action other than NOTIF_SIGNALER_OK is treated as an error, which with this filter means
     * NOTIF_SIGNALER_ERR.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips handling when the fragment is no longer attached, since the toasts and dismiss
            // need the activity.
            if (getActivity() == null) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            isProcessing = false;

            if (intent.getAction().equals(ForumManager.NOTIF_SIGNALER_OK)) {
                Toast.makeText(getActivity(), R.string.reportPostSend, Toast.LENGTH_SHORT).show();
                dismiss();
            }
            else {
                Toast.makeText(getActivity(), R.string.reportPostError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public static DialogSignalerPost newInstance(MessageSujet item) {
        DialogSignalerPost frag = new DialogSignalerPost();
        Bundle args = new Bundle();
        // The post travels as a Serializable argument, so it is available again in onCreateDialog
        // after recreation.
        args.putSerializable("item", item);
        frag.setArguments(args);

        return frag;
    }


    private void positiveClik() {
        if (isProcessing) {
            return;
        }

        isProcessing = true;
        IntentFilter filter = new IntentFilter(ForumManager.NOTIF_SIGNALER_OK);
        filter.addAction(ForumManager.NOTIF_SIGNALER_ERR);
        // After an error the dialog stays open, and a retry reuses the receiver that is already
        // registered.
        if (!isReceiverRegisered) {
            getActivity().registerReceiver(receiver, filter);
            isReceiverRegisered = true;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The outcome arrives asynchronously through the receiver, not from this call.
        ForumManager.getInstance(getActivity()).notifyBadPost(item, editText.getText().toString());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read on every dialog creation, together with the flag resets below, so a recreated
        // dialog starts from a clean state.
        item = (MessageSujet) getArguments().getSerializable("item");

        isProcessing = false;
        isReceiverRegisered = false;

        // A separate window on top of the report dialog, shown only while a report is pending.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.reportPostMessage));

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_layout, null);
        editText = (EditText) view.findViewById(R.id.editStatus);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(com.ldf.forummodule.R.drawable.ic_notification)
                .setTitle(getString(R.string.title_signaler))
                .setView(view);

        builder.setNegativeButton(R.string.cancel, null);

        // A null listener here plus the onShow rewiring keeps the dialog open after Send, until
        // the result broadcast decides.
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
    public void onDestroyView() {
        // The progress window belongs to the activity, which may be going away (recreated).
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // If unregistering fails with IllegalArgumentException, the stack trace is printed and the
        // dismissal continues.
        if (isReceiverRegisered && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Cleared unconditionally so a later showing starts unregistered and idle.
        isReceiverRegisered = false;
        isProcessing = false;
    }

}
