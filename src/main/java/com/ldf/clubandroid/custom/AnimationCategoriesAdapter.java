/*
 * Wraps another adapter, passing every query straight through and adding a fade-in to rows the
 * first time they appear while scrolling down. The inner adapter's change notifications are
 * relayed to this wrapper's own observers.
 */
package com.ldf.clubandroid.custom;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Enveloppe un adapter : une fois la liste donnee par setAbsListView, chaque ligne apparait en
 * fondu la premiere fois qu'elle est affichee.
 */
public class AnimationCategoriesAdapter extends BaseAdapter {

	/**
	 * Fade duration in milliseconds, as taken by the view animator.
	 */
	private static final long DUREE = 300;

	private final BaseAdapter adapter;
	private AbsListView absListView;
	/**
	 * Highest position already faded in, and starting at -1 lets row 0 animate.
	 */
	private int derniereAnimee = -1;

	public AnimationCategoriesAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Relays the inner adapter's notifications so a list bound to this wrapper refreshes when
		// the wrapped data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	public int getCount() {
		return adapter.getCount();
	}

	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		// Only positions above the highest one seen so far animate. After rows 0 to 5 fade in,
		// scrolling back to row 3 shows it at once, while row 6 still fades. The mark is not reset
		// when the data changes.
		if (absListView != null && position > derniereAnimee) {
			derniereAnimee = position;
			view.setAlpha(0f);
			view.animate().alpha(1f).setDuration(DUREE);
		}
		return view;
	}
}
