/*
 * Lists the sub-categories of one category in the category row layout, tinting each row with the
 * colour of its parent category. The collection is copied into a list at construction and on
 * setList. getView binds the entry at the given position through a holder kept on the row's tag.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.SousCategorieWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.SousCategorie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter des sous-categories d'une categorie, dans la couleur de la categorie
 */
public class SousCategorieAdapter extends BaseAdapter {

	private List<SousCategorie> itemsSousCategorie;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Holds the holder of the row bound last, reassigned on every getView call.
	 */
	private SousCategorieWrapper wrapper = null;

	public SousCategorieAdapter(Context context, Collection<SousCategorie> sousCategories) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		itemsSousCategorie = new ArrayList<SousCategorie>(sousCategories);
	}

	public int getCount() {
		return itemsSousCategorie.size();
	}

	public SousCategorie getItem(int position) {
		return itemsSousCategorie.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Meme ligne que les categories
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_categorie, null);

			wrapper = new SousCategorieWrapper(convertView);
			convertView.setTag(R.id.KEYS_0, wrapper);
			// The index view is hidden only when a row is inflated, but recycled rows went through
			// this same setup, so it stays hidden.
			wrapper.getIndexView().setVisibility(View.GONE);
		} else {
			wrapper = (SousCategorieWrapper)convertView.getTag(R.id.KEYS_0);
		}

		SousCategorie sousCategorie = itemsSousCategorie.get(position);
		// Each row takes its parent category's colour, used both for the pressed state and for the
		// logo square.
		int color = sousCategorie.getParentCategorie().getColor();

		// A fresh selector is built on each bind, showing the category colour when pressed and
		// transparent otherwise. The empty state set matches every state, so it must be added
		// after the pressed one or it would always win.
		StateListDrawable list = new StateListDrawable();
		list.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(color));
		list.addState(new int[] {}, new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
		wrapper.getSelView().setBackgroundDrawable(list);

		wrapper.getSousCategorieText().setText(sousCategorie.getTitre());
		wrapper.getSousCategorieView().setBackgroundColor(color);
		// Takes the first letter of the title, upper-cased, so "moteur" gives "M". The title must
		// be non-empty, since charAt(0) is read.
		wrapper.getSousCategorieLogoText().setText((sousCategorie.getTitre().charAt(0)+"").toUpperCase());

		return convertView;
	}

	/**
	 * Comme CategorieAdapter.setList, notifyDataSetChanged est laisse a l'appelant.
	 */
	public void setList(Collection<SousCategorie> sousCategories) {
		itemsSousCategorie = new ArrayList<SousCategorie>(sousCategories);
	}
}
