/*
 * Gives typed access to the child views of one inflated message view. Each getter finds its child
 * by resource id with findViewById on its first call, keeps it in a field and returns that field
 * afterwards. The getters share only baseView and may be called in any order.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubcara.view.R;

public class MessageSujetWrapper {

    /**
     * Every getter searches below this root, so it must be non-null before any getter runs; the
     * constructor does not check it.
     */
    private View baseView = null;
    private AvatarView messageSujetView = null;
    private WebView messageSujetText = null;
    private TextView messageSujetAuteurText = null;
    private TextView messageSujetDateText = null;
    private ImageButton messageSujetOptions = null;
    private View messageSujetSelView = null;

    public MessageSujetWrapper(View base) {
        baseView = base;
    }

    public TextView getMessageSujetAuteurText() {
        // A null field means the view has not been found yet. If the id is missing from baseView's
        // hierarchy, findViewById returns null, so nothing is cached and each later call searches
        // again and returns null.
        if (messageSujetAuteurText == null) {
            // The cast throws ClassCastException if the view with this id is not a TextView.
            messageSujetAuteurText = (TextView) baseView.findViewById(R.id.messages_sujet_user);
        }

        return messageSujetAuteurText;
    }

    public TextView getMessageSujetDateText() {
        if (messageSujetDateText == null) {
            messageSujetDateText = (TextView) baseView.findViewById(R.id.messages_sujet_date_text);
        }

        return messageSujetDateText;
    }

    public ImageButton getMessageSujetOptions() {
        if (messageSujetOptions == null) {
            messageSujetOptions = (ImageButton) baseView.findViewById(R.id.messages_sujet_options_button);
        }

        return messageSujetOptions;
    }

    /**
     * The message body is a WebView, not a TextView.
     */
    public WebView getMessageSujetText() {
        if (messageSujetText == null) {
            messageSujetText = (WebView) baseView.findViewById(R.id.messages_sujet_text);
        }

        return messageSujetText;
    }

    public AvatarView getMessageSujetView() {
        if (messageSujetView == null) {
            messageSujetView = (AvatarView) baseView.findViewById(R.id.messages_sujet_view);
        }

        return messageSujetView;
    }

    public View getSelView() {
        if (messageSujetSelView == null) {
            // No cast here, so whatever view type sits under messages_sujet_sel_view is accepted.
            messageSujetSelView = baseView.findViewById(R.id.messages_sujet_sel_view);
        }

        return messageSujetSelView;
    }
}
