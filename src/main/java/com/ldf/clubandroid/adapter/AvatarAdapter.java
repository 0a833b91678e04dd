/*
 * Grid adapter that shows AvatarItem thumbnails as square ImageViews built in code rather than
 * inflated. Each side is a third of the screen width. The image URL is resized to that size and
 * loaded by Glide with DiskCacheStrategy.ALL. setList replaces the list and refreshes the grid.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ldf.forummodule.R;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.utils.Utils;

import java.util.List;

public class AvatarAdapter extends BaseAdapter {

	private List<AvatarItem> items;
	private Context mContext;
	
	private int width;
	private int dip;

	public AvatarAdapter(Context context, List<AvatarItem> avatars) {
		mContext = context;
		items = avatars;
		// A padding of 0.51 dp is converted to pixels once and applied on all four sides of every
		// cell.
		dip = Utils.convertDpToPixel(0.51f, mContext);
		// Three square cells per screen width.
		width = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	public int getCount() {
		return items.size();
	}

	public AvatarItem getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public Object getItemAtPosition(int position) {
		return items.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView = new ImageView(mContext);
			// Each cell is width by width pixels. For example, a screen 1080 pixels wide gives 360
			// by 360, and integer division drops any remainder.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width,width));

			ImageView imageView = (ImageView) convertView;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(dip, dip, dip, dip);
			imageView.setBackgroundResource(R.drawable.background_photo);
			imageView.setAdjustViewBounds(true);
		}
		
		// The instanceof check guards the cast of a recycled view. The URL asks for width by
		// width, matching the cell, so the image is fetched at the size it is shown.
		if(convertView instanceof ImageView)
			Glide.with(mContext).load(Utils.getUrlResize(items.get(position).getTns1(), width, width)).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)convertView);

		return convertView;
	}
		
	public void setList(List<AvatarItem> avatars) {
		items = avatars;
		notifyDataSetChanged();
	}

}
