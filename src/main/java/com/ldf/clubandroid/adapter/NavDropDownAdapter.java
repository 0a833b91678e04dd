/*
 * Lists plain strings for the action bar's navigation spinner, using one row layout for both the
 * closed view and the open list. Both getView and getDropDownView go through getWrapper, which
 * inflates a row once and then reuses the holder stored on the view tag. The two differ only in
 * text colour and in showing the arrow.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.NavDropDownWrapper;
import com.ldf.clubcara.view.R;

import java.util.List;

/**
 * Adapter du menu deroulant de navigation de la barre d'action (accueil, forum, categorie).
 * Fermé, il montre le texte en blanc avec sa fleche ; ouvert, les lignes sans fleche.
 */
public class NavDropDownAdapter extends BaseAdapter {

	private List<String> items;
	private LayoutInflater inflater;

	public NavDropDownAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		items = list;
	}

	public int getCount() {
		return items.size();
	}

	public String getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, since the strings carry no id of their own.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NavDropDownWrapper wrapper = getWrapper(convertView, parent);
		wrapper.getDropDownText().setText(items.get(position));
		wrapper.getDropDownText().setTextColor(Color.WHITE);
		wrapper.getDropDownIndicator().setVisibility(View.VISIBLE);
		return wrapper.getBaseView();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		NavDropDownWrapper wrapper = getWrapper(convertView, parent);
		wrapper.getDropDownText().setText(items.get(position));
		// Open rows hide the arrow, and no text colour is set here, unlike getView.
		wrapper.getDropDownIndicator().setVisibility(View.GONE);
		return wrapper.getBaseView();
	}

	/**
	 * A new row is inflated with parent for its layout params but is not attached. Its holder is
	 * saved under the KEYS_0 tag so a recycled row returns the same holder instead of building a
	 * new one.
	 */
	private NavDropDownWrapper getWrapper(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_nav_dropdown, parent, false);
			NavDropDownWrapper wrapper = new NavDropDownWrapper(convertView);
			convertView.setTag(R.id.KEYS_0, wrapper);
			return wrapper;
		}
		return (NavDropDownWrapper) convertView.getTag(R.id.KEYS_0);
	}
}
