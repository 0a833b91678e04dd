/*
 * Finds a row's comment-count text view on first request, caches it, and colors it at that moment
 * with palette color 0 from ColorManager.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ColorManager;

/**
 * Ligne "commenter" sous un article : nombre de commentaires, dans la couleur de la palette.
 */
public class BoutonWrapper {

    private View baseView = null;
    private Context mContext;
    private TextView nbComView = null;

    public BoutonWrapper(View base, Context context) {
        baseView = base;
        mContext = context;
    }

    public TextView getNbComView() {
        if (nbComView == null) {
            nbComView = (TextView) baseView.findViewById(R.id.bouton_nb_com);
            // The color is set only inside the first lookup, so later calls return the cached view
            // without setting it again.
            nbComView.setTextColor(ColorManager.getColor(0, mContext));
        }

        return nbComView;
    }
}
