/*
 * Finds a list footer's "more" text and its loading view by id on first request and caches each.
 * The "more" text gets palette color 0 from ColorManager during that first lookup.
 */
package com.ldf.clubandroid.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ColorManager;

/**
 * Ligne de fin de liste : le texte "plus" (dans la couleur de la palette) ou le chargement.
 */
public class FooterWrapper {

    private View baseView = null;
    private Context mContext;
    private TextView plusView = null;
    private View loadingView = null;

    public FooterWrapper(View base, Context context) {
        baseView = base;
        mContext = context;
    }

    public TextView getPlusView() {
        if (plusView == null) {
            plusView = (TextView) baseView.findViewById(R.id.footer_plus);
            // Colored only when first found; later calls return the cached view without setting
            // the color again.
            plusView.setTextColor(ColorManager.getColor(0, mContext));
        }

        return plusView;
    }

    public View getLoadingView() {
        if (loadingView == null) {
            loadingView = baseView.findViewById(R.id.footer_loading);
        }

        return loadingView;
    }
}
