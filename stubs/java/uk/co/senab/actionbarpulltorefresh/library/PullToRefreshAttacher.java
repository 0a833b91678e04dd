// Stand-in for ActionBar-PullToRefresh 0.8 (uk.co.senab.actionbarpulltorefresh.library), whose API
// isn't served here: a small working replacement. Pulling a registered view down from its top by
// half its height starts the refresh (OnRefreshListener.onRefreshStarted); the header, a plain view
// of action bar height laid over the top of the activity's content, shows while pulling and
// refreshing, until setRefreshComplete. The HeaderTransformer gets the header view (onViewCreated).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher implements View.OnTouchListener {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	/**
	 * Only onViewCreated exists and is called here; the library's transformer is also told of
	 * pulls, resets and refresh starts, so a custom one gets no progress calls.
	 */
	public static abstract class HeaderTransformer {
		public void onViewCreated(Activity activity, View headerView) {
		}
	}

	public static class Options {
		public HeaderTransformer headerTransformer = null;
	}

	private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

	private final Activity activity;
	private final HeaderTransformer headerTransformer;
	private final FrameLayout headerView;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	private final Map<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
	private final int touchSlop;
	private float initialY = -1;
	private boolean beingDragged;
	private boolean refreshing;

	protected PullToRefreshAttacher(Activity activity, Options options) {
		this.activity = activity;
		// With no transformer given, an empty one is used instead of the library's
		// DefaultHeaderTransformer, so the header keeps the plain look set up below.
		headerTransformer = options != null && options.headerTransformer != null
				? options.headerTransformer : new HeaderTransformer() {
				};
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		headerView = new FrameLayout(activity);
		headerView.setBackgroundColor(Color.DKGRAY);
		headerView.setVisibility(View.GONE);
		headerText = new TextView(activity);
		headerText.setTextColor(Color.WHITE);
		headerText.setGravity(Gravity.CENTER);
		headerView.addView(headerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		headerProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		headerProgress.setMax(100);
		headerView.addView(headerProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		headerTransformer.onViewCreated(activity, headerView);
	}

	public void addRefreshableView(View view, OnRefreshListener refreshListener) {
		refreshableViews.put(view, refreshListener);
		view.setOnTouchListener(this);
	}

	public HeaderTransformer getHeaderTransformer() {
		return headerTransformer;
	}

	public final void setRefreshComplete() {
		if (!refreshing)
			return;
		refreshing = false;
		reset();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (headerView.getParent() != null) {
			headerView.getLayoutParams().height = headerHeight();
			headerView.requestLayout();
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		OnRefreshListener listener = refreshableViews.get(view);
		if (listener == null || refreshing)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			beingDragged = false;
			initialY = view.canScrollVertically(-1) ? -1 : event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (initialY < 0) {
				if (!view.canScrollVertically(-1))
					initialY = event.getY();
				return false;
			}
			float pulled = event.getY() - initialY;
			if (!beingDragged && pulled <= touchSlop)
				return false;
			if (pulled <= 0) {
				beingDragged = false;
				initialY = -1;
				reset();
				return false;
			}
			beingDragged = true;
			float percentage = pulled / (view.getHeight() * REFRESH_SCROLL_DISTANCE);
			if (percentage >= 1f) {
				startRefresh(view, listener);
			} else {
				// The texts here and in startRefresh are fixed French strings, while the library
				// reads its labels from string resources.
				showHeader("Tirez pour actualiser");
				headerProgress.setIndeterminate(false);
				headerProgress.setProgress((int) (percentage * 100));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragged = beingDragged;
			beingDragged = false;
			initialY = -1;
			if (wasDragged)
				reset();
			return wasDragged;
		}
		return false;
	}

	private void startRefresh(View view, OnRefreshListener listener) {
		refreshing = true;
		beingDragged = false;
		initialY = -1;
		showHeader("Chargement…");
		headerProgress.setIndeterminate(true);
		listener.onRefreshStarted(view);
	}

	private void reset() {
		headerView.setVisibility(View.GONE);
	}

	private void showHeader(String text) {
		headerText.setText(text);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (headerView.getParent() != content) {
			if (headerView.getParent() != null)
				((ViewGroup) headerView.getParent()).removeView(headerView);
			// The header is added to the activity's content frame, below the action bar, while the
			// library lays it over the action bar itself.
			content.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					headerHeight(), Gravity.TOP));
		} else {
			headerView.bringToFront();
		}
		headerView.setVisibility(View.VISIBLE);
	}

	private int headerHeight() {
		TypedValue value = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
			return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
		return (int) (48 * activity.getResources().getDisplayMetrics().density);
	}
}
