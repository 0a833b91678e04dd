/*
 * List adapter that shows Ami entries, one row per entry. Each row's views are reached through an
 * AmiWrapper stored on the row view. The recherche flag is fixed at construction and picks which
 * of two row layouts is inflated. setList swaps in a new backing list and asks the list view to
 * redraw.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.AmiWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;

import java.util.List;

/**
 * Adapter des amis
 */
public class AmisAdapter extends BaseAdapter {

	private List<Ami> itemsAmis;
	private LayoutInflater inflater;
	private Context mContext;
	private boolean recherche = false;

	private AmiWrapper wrapper = null;

	public AmisAdapter(Context context, List<Ami> amis) {
		this(context, amis, false);
	}

	/**
	 * The list is stored by reference, so getCount and getView always read whatever list the
	 * caller passed or setList last installed.
	 */
	public AmisAdapter(Context context, List<Ami> amis, boolean recherche) {
		inflater = LayoutInflater.from(context);
		itemsAmis = amis;
		this.recherche = recherche;
		this.mContext = context;
	}

	public int getCount() {
		return itemsAmis.size();
	}

	public Ami getItem(int position) {
		return itemsAmis.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public Ami getItemAtPosition(int position) {
		return itemsAmis.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its AmiWrapper under KEYS_0, so inflation and wrapper
		// creation happen only for new rows. The wrapper field just points at the row being bound.
		if (convertView == null) {

			if(recherche){
				convertView = inflater.inflate(R.layout.item_ami_recherche,
						null);
			}else{
				convertView = inflater.inflate(R.layout.item_ami, null);
			}
			
			wrapper = new AmiWrapper(convertView);
			convertView.setTag(R.id.KEYS_0, wrapper);
		} else {
			wrapper = (AmiWrapper)convertView.getTag(R.id.KEYS_0);
		}

		final Ami ami = itemsAmis.get(position);
		
		// The selection background is reapplied on every bind, recycled or not, along with the
		// name and avatar below.
		wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
		wrapper.getAmiText().setText(ami.getPseudo());
		// The avatar URL goes through Utils.getUrlResizeDip with 48 by 48 and the context before
		// the avatar view is initialised with it.
		wrapper.getAmiView().initializeView(Utils.getUrlResizeDip(ami.getUrlImage(), 48, 48, mContext));

		return convertView;
	}

	public void setList(List<Ami> amis) {
		itemsAmis = amis;
		notifyDataSetChanged();
	}
}
