/*
 * Finds one LinearLayout child by id under the base view on the first getSelView call and caches
 * it.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.LinearLayout;

import com.ldf.clubcara.view.R;

public class PubWrapper {

    private View baseView = null;
    private LinearLayout selView = null;

    public PubWrapper(View base) {
        baseView = base;
    }

    public LinearLayout getSelView() {
        if (selView == null) {
            // Throws ClassCastException unless this id names a LinearLayout.
            selView = (LinearLayout) baseView.findViewById(R.id.pubConteneurDeMalade);
        }

        return selView;
    }
}
