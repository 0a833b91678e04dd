/*
 * Adapts a blog row to the category row lookups: the title and the letter reuse the category text
 * and logo text views. The date and description views are found by their own ids on first request
 * and cached.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubcara.view.R;

/**
 * Ligne d'article de blog : carre de couleur, lettre et titre comme une categorie, plus la date et
 * la description.
 */
public class BlogWrapper extends CategorieWrapper {

    /**
     * Root view searched by the date and description getters of this class.
     */
    private View baseView = null;
    private TextView dateView = null;
    private TextView descriptionView = null;

    public BlogWrapper(View base) {
        super(base);
        baseView = base;
    }

    public TextView getTitleView() {
        return getCategorieText();
    }

    public TextView getLetterView() {
        return getCategorieLogoText();
    }

    public TextView getDateView() {
        if (dateView == null) {
            dateView = (TextView) baseView.findViewById(R.id.blog_date);
        }

        return dateView;
    }

    public TextView getDescriptionView() {
        if (descriptionView == null) {
            descriptionView = (TextView) baseView.findViewById(R.id.blog_description);
        }

        return descriptionView;
    }
}
