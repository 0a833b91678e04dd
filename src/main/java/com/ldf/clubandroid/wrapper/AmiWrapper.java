package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;

/**
 * Ligne d'ami : avatar et pseudo, memes vues (et memes ids) qu'une ligne de sujet.
 */
public class AmiWrapper extends SujetWrapper {

    public AmiWrapper(View base) {
        super(base);
    }

    public TextView getAmiText() {
        return getSujetText();
    }

    public AvatarView getAmiView() {
        return getSujetView();
    }
}
