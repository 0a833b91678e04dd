/*
 * Caches the child views of one inflated base view, finding each by resource id on its getter's
 * first call and keeping it in a field afterwards. Ten getters cast to ImageView, TextView or
 * AvatarView and throw ClassCastException on a type mismatch; getSelView returns an uncast View.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubcara.view.R;

public class SujetWrapper {

    private View baseView = null;
    private AvatarView sujetView = null;
    private TextView sujetText = null;
    private TextView sujetLastPosteurText = null;
    private TextView sujetNBMessageText = null;
    /**
     * Returned by getPosterText and found under id sujet_user.
     */
    private TextView posteurText = null;
    /**
     * Returned by getImportantView and looked up under id TypeIcon, so the field, the getter and
     * the id all have different names.
     */
    private ImageView stickyView = null;
    /**
     * Returned by getClosedView and looked up under id TypeIconLock.
     */
    private ImageView typeIconLock = null;
    private ImageView favIcon = null;
    private ImageView participatedIcon = null;
    private ImageView readIcon = null;
    private View sujetSelView = null;

    public SujetWrapper(View base) {
        baseView = base;
    }

    public ImageView getClosedView() {
        // A null field triggers the search. An absent id keeps it null, so every call then repeats
        // findViewById and returns null.
        if (typeIconLock == null) {
            typeIconLock = (ImageView) baseView.findViewById(R.id.TypeIconLock);
        }

        return typeIconLock;
    }

    /**
     * favIcon, participatedIcon and readIcon each use an id spelled the same as their field.
     */
    public ImageView getFavIcon() {
        if (favIcon == null) {
            favIcon = (ImageView) baseView.findViewById(R.id.favIcon);
        }

        return favIcon;
    }

    public ImageView getImportantView() {
        if (stickyView == null) {
            stickyView = (ImageView) baseView.findViewById(R.id.TypeIcon);
        }

        return stickyView;
    }


    public ImageView getParticipatedIcon() {
        if (participatedIcon == null) {
            participatedIcon = (ImageView) baseView.findViewById(R.id.participatedIcon);
        }

        return participatedIcon;
    }

    public TextView getPosterText() {
        if (posteurText == null) {
            posteurText = (TextView) baseView.findViewById(R.id.sujet_user);
        }

        return posteurText;
    }

    public ImageView getReadIcon() {
        if (readIcon == null) {
            readIcon = (ImageView) baseView.findViewById(R.id.readIcon);
        }

        return readIcon;
    }

    public View getSelView() {
        if (sujetSelView == null) {
            sujetSelView = baseView.findViewById(R.id.sujet_sel_view);
        }

        return sujetSelView;
    }

    public TextView getSujetLastPosteurText() {
        if (sujetLastPosteurText == null) {
            sujetLastPosteurText = (TextView) baseView.findViewById(R.id.sujet_last_posteur_text);
        }

        return sujetLastPosteurText;
    }

    public TextView getSujetNBMessageText() {
        if (sujetNBMessageText == null) {
            sujetNBMessageText = (TextView) baseView.findViewById(R.id.sujet_nb_message_text);
        }

        return sujetNBMessageText;
    }

    public TextView getSujetText() {
        if (sujetText == null) {
            sujetText = (TextView) baseView.findViewById(R.id.sujet_text);
        }

        return sujetText;
    }

    /**
     * Cast to AvatarView from com.ldf.clubandroid.custom, so the view under id sujet_view must be
     * of that class.
     */
    public AvatarView getSujetView() {
        if (sujetView == null) {
            sujetView = (AvatarView) baseView.findViewById(R.id.sujet_view);
        }

        return sujetView;
    }
}
