/*
 * Wraps one application row view and finds its title and selector views by id on first request,
 * caching each in a field so later calls skip the search; the image lookup comes from the photo
 * row it extends.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.TextView;

import com.ldf.clubcara.view.R;

/**
 * Ligne d'application : l'image est celle d'une photo (meme id), plus le titre et le selecteur.
 */
public class ApplicationWrapper extends PhotoWrapper {

    private View baseView = null;
    private TextView titleView = null;
    private View selView = null;

    public ApplicationWrapper(View base) {
        super(base);
        baseView = base;
    }

    public TextView getTitleView() {
        // Looked up only while the field is still null; a layout without this id leaves it null,
        // so each call searches again and returns null.
        if (titleView == null) {
            titleView = (TextView) baseView.findViewById(R.id.application_title);
        }

        return titleView;
    }

    public View getSelView() {
        if (selView == null) {
            selView = baseView.findViewById(R.id.application_sel_view);
        }

        return selView;
    }
}
