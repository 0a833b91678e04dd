/*
 * Gives category-named access to the views found by the sub-category row lookups it extends. Text,
 * view and logo text map one to one, and the category image is the inherited index view.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Ligne de categorie : memes vues (et memes ids) qu'une ligne de sous-categorie.
 */
public class CategorieWrapper extends SousCategorieWrapper {

    public CategorieWrapper(View base) {
        super(base);
    }

    public TextView getCategorieText() {
        return getSousCategorieText();
    }

    public View getCategorieView() {
        return getSousCategorieView();
    }

    public TextView getCategorieLogoText() {
        return getSousCategorieLogoText();
    }

    public ImageView getCategorieImageView() {
        return getIndexView();
    }
}
