/*
 * Caches five child views of one inflated base view, each found by resource id on its getter's
 * first call. The ImageView and TextView children are cast, while the two plain View getters
 * return whatever type sits under their id.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubcara.view.R;

public class SousCategorieWrapper {

    private View baseView = null;
    private View sousCategorieView = null;
    private ImageView indexView = null;
    private TextView sousCategorieText = null;
    private TextView sousCategorieLogoText = null;
    private View sousCategorieSelView = null;

    public SousCategorieWrapper(View base) {
        baseView = base;
    }

    public ImageView getIndexView() {
        // Null means not found yet. A missing id keeps the field null, so the search repeats on
        // every call.
        if (indexView == null) {
            // This is the bare id index, unlike the sous_categorie_ ids that the other getters
            // use.
            indexView = (ImageView) baseView.findViewById(R.id.index);
        }

        return indexView;
    }

    public View getSelView() {
        if (sousCategorieSelView == null) {
            sousCategorieSelView = baseView.findViewById(R.id.sous_categorie_sel_view);
        }

        return sousCategorieSelView;
    }

    public TextView getSousCategorieLogoText() {
        if (sousCategorieLogoText == null) {
            sousCategorieLogoText = (TextView) baseView.findViewById(R.id.sous_categorie_logo_text);
        }

        return sousCategorieLogoText;
    }

    public TextView getSousCategorieText() {
        if (sousCategorieText == null) {
            sousCategorieText = (TextView) baseView.findViewById(R.id.sous_categorie_text);
        }

        return sousCategorieText;
    }

    public View getSousCategorieView() {
        if (sousCategorieView == null) {
            sousCategorieView = baseView.findViewById(R.id.sous_categorie_view);
        }

        return sousCategorieView;
    }
}
