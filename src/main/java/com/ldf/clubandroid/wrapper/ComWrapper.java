/*
 * Reads a comment row through the message row lookups it extends, renaming the author, date and
 * avatar getters. The description text view is found by its own id on first request and cached in
 * a field.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubcara.view.R;

/**
 * Ligne de commentaire : auteur, date et avatar comme un message, mais le texte est un TextView.
 */
public class ComWrapper extends MessageSujetWrapper {

    private View baseView = null;
    private TextView descriptionView = null;

    public ComWrapper(View base) {
        super(base);
        baseView = base;
    }

    public TextView getUserView() {
        return getMessageSujetAuteurText();
    }

    public TextView getDateView() {
        return getMessageSujetDateText();
    }

    public AvatarView getAvatarView() {
        return getMessageSujetView();
    }

    public TextView getDescriptionView() {
        if (descriptionView == null) {
            descriptionView = (TextView) baseView.findViewById(R.id.com_description);
        }

        return descriptionView;
    }
}
