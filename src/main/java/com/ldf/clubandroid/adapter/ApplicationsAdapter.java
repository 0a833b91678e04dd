/*
 * List adapter that shows ApplicationItem rows with a title and a thumbnail. Each row caches an
 * ApplicationWrapper under KEYS_0. Glide loads the thumbnail into the wrapper's image view.
 * setList replaces the backing list and refreshes the list view.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubandroid.wrapper.ApplicationWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ColorManager;

import java.util.List;

/**
 * Adapter des applications
 */
public class ApplicationsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ApplicationItem> items;

	private ApplicationWrapper wrapper = null;
	private Context mContext;

	public ApplicationsAdapter(Context context, List<ApplicationItem> apps) {
		inflater = LayoutInflater.from(context);
		items = apps;
		this.mContext = context;
	}


	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Work that does not depend on position is done only when a new row is inflated: creating
		// the wrapper, setting the layer type and setting the selection background. Recycled rows
		// keep all three.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_application,
					null);
			
			wrapper = new ApplicationWrapper(convertView);
			convertView.setTag(R.id.KEYS_0, wrapper);
			
			// setLayerType and LAYER_TYPE_SOFTWARE exist only from API 11, so older devices skip
			// software layer rendering.
			if (Build.VERSION.SDK_INT >= 11) {
				convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} 
			
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
		} else {
			wrapper = (ApplicationWrapper)convertView.getTag(R.id.KEYS_0);
		}
		
		wrapper.getTitleView().setText(items.get(position).getTitre());
		// Glide is called on every bind. Loading into a reused image view replaces any earlier
		// request for that view, so a recycled row does not end up with a stale thumbnail.
		Glide.with(mContext).load(items.get(position).getThumb()).into(wrapper.getImageView());

		return convertView;
	}
	
	public void setList(List<ApplicationItem> applications) {
		items = applications;
		notifyDataSetChanged();
	}
}
