/*
 * Wraps a drop-down's base view and finds its indicator, root and text children by id on first
 * request, caching each one in a field.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubcara.view.R;

public class NavDropDownWrapper {

	private View baseView = null;
	private View rootView;
    private ImageView dropDownIndicator;
	private TextView dropDownText = null;
	
	public NavDropDownWrapper(View base) {
		baseView = base;
	}

    /**
     * Returns the wrapped view itself, with no lookup.
     */
    public View getBaseView() {
        return baseView;
    }
	
	/**
	 * The declared return type is View even though the cached field is an ImageView, so callers
	 * must cast to use ImageView methods.
	 */
	public View getDropDownIndicator() {
        if (dropDownIndicator == null) {
        	dropDownIndicator = (ImageView) baseView.findViewById(R.id.dropdown_indicator);
        }
    	
    	return dropDownIndicator;
    }

    public View getDropDownRootView() {
        if (rootView == null) {
            rootView = baseView.findViewById(R.id.dropdown_root_view);
        }

        return rootView;
    }
	
	public TextView getDropDownText() {
        if (dropDownText == null) {
        	dropDownText = (TextView) baseView.findViewById(R.id.dropdown_text);
        }
    	
    	return dropDownText;
    }
}
