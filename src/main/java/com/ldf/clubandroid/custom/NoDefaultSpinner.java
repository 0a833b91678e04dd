package com.ldf.clubandroid.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner qui affiche son prompt tant que l'utilisateur n'a rien choisi, sans signaler la premiere
 * ligne qu'il selectionne d'office.
 */
public class NoDefaultSpinner extends Spinner {

	private boolean choixFait = false;
	private OnItemSelectedListener listener;
	private PromptAdapter promptAdapter;

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		choixFait = false;
		promptAdapter = adapter == null ? null : new PromptAdapter(adapter);
		super.setAdapter(promptAdapter);
	}

	/**
	 * Le listener n'est appele que pour un choix de l'utilisateur (dans la liste du Spinner), meme
	 * s'il reprend la ligne deja affichee ; les selections propres au Spinner ne sont pas transmises.
	 */
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		listener = l;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (!choixFait) {
			choixFait = true;
			if (promptAdapter != null) {
				promptAdapter.notifyDataSetChanged();
			}
		}
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}

	/**
	 * Adapter qui remplace le texte de la vue fermee par le prompt tant qu'aucun choix n'est fait.
	 */
	private class PromptAdapter extends BaseAdapter {
		private final SpinnerAdapter adapter;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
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

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.getView(position, convertView, parent);
			if (!choixFait && getPrompt() != null) {
				TextView texte = premierTexte(view);
				if (texte != null) {
					texte.setText(getPrompt());
				}
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		private TextView premierTexte(View view) {
			if (view instanceof TextView) {
				return (TextView) view;
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					TextView texte = premierTexte(((ViewGroup) view).getChildAt(i));
					if (texte != null) {
						return texte;
					}
				}
			}
			return null;
		}
	}
}
