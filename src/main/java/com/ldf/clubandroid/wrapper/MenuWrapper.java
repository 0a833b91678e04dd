/*
 * Wraps one menu row view and exposes its text, selector, message indicator, full-width image and
 * avatar view. Each getter searches the root view given to the constructor on its first call and
 * caches the result in its own field. None of the getters changes the view it returns.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubcara.view.R;

/**
 * Ligne du menu : icone (ou avatar), titre, pastille de messages, ou une image pleine largeur.
 */
public class MenuWrapper {

    private View baseView = null;
    private TextView menuText = null;
    private View selView = null;
    private TextView messageIndicator = null;
    private ImageView fullImgView = null;
    private AvatarView menuView = null;

    public MenuWrapper(View base) {
        baseView = base;
    }

    public TextView getMenuText() {
        if (menuText == null) {
            menuText = (TextView) baseView.findViewById(R.id.menu_text);
        }

        return menuText;
    }

    public View getSelView() {
        if (selView == null) {
            selView = baseView.findViewById(R.id.menu_sel_view);
        }

        return selView;
    }

    public TextView getMessageIndicator() {
        if (messageIndicator == null) {
            messageIndicator = (TextView) baseView.findViewById(R.id.menu_message_indicator);
        }

        return messageIndicator;
    }

    public ImageView getFullImgView() {
        if (fullImgView == null) {
            fullImgView = (ImageView) baseView.findViewById(R.id.menu_full_img);
        }

        return fullImgView;
    }

    /**
     * The view at this id is cast to AvatarView, so the layout must declare that type there or the
     * cast throws ClassCastException.
     */
    public AvatarView getMenuView() {
        if (menuView == null) {
            menuView = (AvatarView) baseView.findViewById(R.id.menu_view);
        }

        return menuView;
    }
}
