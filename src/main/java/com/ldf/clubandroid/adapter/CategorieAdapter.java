/*
 * Adapter for flag categories. A Set of Categorie is copied into a list, and when ConnexionManager
 * reports a connection, a new Categorie is inserted at the front. getItemViewType treats any item
 * whose id is null as the flags row. That row shows an all-flags or category-specific label and an
 * image, while other rows show the category title, its initial letter and its color. Both kinds
 * share one layout and wrapper, and setList rebuilds the list the same way as the constructor.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.CategorieWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Adapter des categories de drapeaux
 */
public class CategorieAdapter extends BaseAdapter {

	private static final int TYPE_DRAPEAUX = 0;
	private static final int TYPE_DATA = 1;

	List<Categorie> itemsCategorie;
	private LayoutInflater inflater;
	private Context mContext;

	private CategorieWrapper wrapper = null;

	private String mCategory;

	/**
	 * The list takes the Set's iteration order. With a SortedSet, as setList requires, that is the
	 * sorted order.
	 */
	public CategorieAdapter(Context context, Set<Categorie> setCategories, String category) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		itemsCategorie = new ArrayList<Categorie>(setCategories);
		// The extra front row depends on the connection state at construction time, and the check
		// runs again only in setList.
		if(ConnexionManager.isConnected())
			itemsCategorie.add(0, new Categorie());
		mCategory = category;
	}

	public int getCount() {
		return itemsCategorie.size();
	}

	public Categorie getItem(int position) {
		return itemsCategorie.get(position);
	}

	public Categorie getItemAtPosition(int position) {
		return itemsCategorie.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		if (getItem(position).getId() == null)
			return TYPE_DRAPEAUX;
		else
			return TYPE_DATA;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Both row types inflate item_categorie and share KEYS_0, so a recycled row may come from
		// either type. For that reason each branch below resets the selection background, title,
		// color, letter and image visibility.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_categorie, null);

			wrapper = new CategorieWrapper(convertView);
			convertView.setTag(R.id.KEYS_0, wrapper);
		} else {
			wrapper = (CategorieWrapper)convertView.getTag(R.id.KEYS_0);
		}

		Categorie categorie = itemsCategorie.get(position);

		switch (getItemViewType(position)) {
		case TYPE_DATA:

			// A pressed row shows the category color and any other state is transparent. The empty
			// state set must be added after the pressed one, because StateListDrawable uses the
			// first state that matches.
			StateListDrawable list = new StateListDrawable();
			list.addState(
					new int[] {android.R.attr.state_pressed},
					new ColorDrawable(categorie.getColor()));
			list.addState(
					new int[] {},
					new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
			wrapper.getSelView().setBackgroundDrawable(list);

			wrapper.getCategorieText().setText(categorie.getTitre());
			wrapper.getCategorieView().setBackgroundColor(categorie.getColor());
			// The badge is the title's first character in upper case, so "voitures" gives "V".
			// This assumes a non-empty title, since charAt(0) throws on an empty string.
			wrapper.getCategorieLogoText().setText((categorie.getTitre().charAt(0)+"").toUpperCase());
			wrapper.getCategorieImageView().setVisibility(View.GONE);
			break;
		case TYPE_DRAPEAUX:

			int color;

			// The flags row borrows the color of the entry at index 1, the first one after the
			// front row, or uses black when the list has one entry or fewer.
			if(itemsCategorie.size() > 1)
				color = itemsCategorie.get(1).getColor();
			else
				color = Color.BLACK;

			StateListDrawable listDrapeau = new StateListDrawable();
			listDrapeau.addState(
					new int[] {android.R.attr.state_pressed},
					new ColorDrawable(color));
			listDrapeau.addState(
					new int[] {},
					new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
			wrapper.getSelView().setBackgroundDrawable(listDrapeau);

			// With a null or empty category, the label reads as all flags. Otherwise the category
			// name is formatted into the categorySpecificFlag string.
			if(TextUtils.isEmpty(mCategory))
				wrapper.getCategorieText().setText(mContext.getString(R.string.categoryAllFlags));
			else
				wrapper.getCategorieText().setText(String.format(mContext.getString(R.string.categorySpecificFlag), mCategory));

			wrapper.getCategorieView().setBackgroundColor(color);
			// The letter is cleared and the image shown, replacing what a recycled data row had
			// set.
			wrapper.getCategorieLogoText().setText("");
			wrapper.getCategorieImageView().setVisibility(View.VISIBLE);
			break;
		}

		return convertView;
	}

	public void setList(SortedSet<Categorie> categories) {
		itemsCategorie = new ArrayList<Categorie>(categories);
		if(ConnexionManager.isConnected())
			itemsCategorie.add(0, new Categorie());
	}
}
