/*
 * Paints the pull-to-refresh header in one background color, and keeps that color so a value set
 * before the header exists is applied when onViewCreated hands the header over.
 */
package com.ldf.clubandroid.custom;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Entete du pull to refresh dans la couleur de la palette.
 */
public class HeaderTransformer extends PullToRefreshAttacher.HeaderTransformer {

	private int color;
	private View headerView;

	public HeaderTransformer(int color) {
		this.color = color;
	}

	@Override
	public void onViewCreated(Activity activity, View headerView) {
		this.headerView = headerView;
		headerView.setBackgroundColor(color);
	}

	public void setColor(int color) {
		this.color = color;
		// Before onViewCreated no header is held, so the color is only stored and used later.
		if (headerView != null) {
			headerView.setBackgroundColor(color);
		}
	}
}
