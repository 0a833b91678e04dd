/*
 * Adapter for a paged list of BlogItem rows. While fewer items are held than the given total, the
 * list ends with a "more" footer. The footer is a null entry appended to the list, and
 * getItemViewType maps null to the footer layout and anything else to a blog row. notifyProgress
 * swaps the footer's text for a loading view. setList installs the next page, adds the footer
 * again if still short of the total, and clears the loading flag only then.
 */
package com.ldf.clubandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.wrapper.BlogWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.ColorGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter de la liste des blogs
 */
public class BlogAdapter extends BaseAdapter {

	private static final int TYPE_DATA = 0;
	private static final int TYPE_FOOTER = TYPE_DATA + 1;

	private List<BlogItem> itemsBlog;
	private LayoutInflater inflater;
	private Context mContext;

	private BlogWrapper wrapper = null;
	private FooterWrapper wrapperPlus = null;

	/**
	 * totalCount is the total number of items available. It decides whether a footer entry is
	 * appended.
	 */
	private int totalCount;

	private boolean isLoading;

	private Calendar calendar;

	public BlogAdapter(Context context, List<BlogItem> blogItems, int total) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		totalCount = total;
		// The constructor copies into a new ArrayList, so appending the footer leaves the caller's
		// list unchanged. setList, by contrast, appends the null to the very list it is given.
		itemsBlog = new ArrayList<BlogItem>(blogItems);
		// A trailing null marks the "more" footer when fewer items are loaded than totalCount.
		if(itemsBlog.size() < totalCount){
			isLoading = false;
			itemsBlog.add(null);
		}
		calendar = Calendar.getInstance();
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return itemsBlog.size();
	}

	public BlogItem getItem(int position) {
		return itemsBlog.get(position);
	}

	public BlogItem getItemAtPosition(int position) {
		return itemsBlog.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The footer entry is null, so getItem and getItemAtPosition return null at that position.
	 */
	public int getItemViewType(int position) {
		if (itemsBlog.get(position) == null)
			return TYPE_FOOTER;
		else
			return TYPE_DATA;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_DATA:

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_blog, null);

				wrapper = new BlogWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapper);
			} else {
				wrapper = (BlogWrapper)convertView.getTag(R.id.KEYS_0);
			}

			BlogItem blog = itemsBlog.get(position);
			// The stripe color comes from ColorGenerator, using the trimmed title and ColorManager
			// color 0. A null or blank title gets color 0 itself.
			if( blog.getTitle() != null && blog.getTitle().trim().length() > 0 ){
				wrapper.getCategorieView().setBackgroundColor(ColorGenerator.stringColor(ColorManager.getColor(0, mContext), blog.getTitle().trim()));
			}else{
				wrapper.getCategorieView().setBackgroundColor(ColorManager.getColor(0, mContext));
			}
			wrapper.getTitleView().setText(blog.getTitle());
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
			// The letter badge is the first character of the trimmed title in upper case, so "
			// news" gives "N". A null or blank title shows "B".
			if( blog.getTitle() != null && blog.getTitle().trim().length() > 0 )
				wrapper.getLetterView().setText(blog.getTitle().trim().substring(0, 1).toUpperCase());
			else
				wrapper.getLetterView().setText("B");
			
			wrapper.getDateView().setText(blog.getDateString(mContext, calendar));
			wrapper.getDescriptionView().setText(blog.getDescription());
			break;
		case TYPE_FOOTER:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plus_com, null);

				wrapperPlus = new FooterWrapper(convertView, mContext);
				wrapperPlus.getPlusView().setText(R.string.more);
				convertView.setTag(R.id.KEYS_1, wrapperPlus);
			} else {
				wrapperPlus = (FooterWrapper)convertView.getTag(R.id.KEYS_1);
			}
			// The footer shows either the "more" text or the loading view, never both. isLoading
			// is cleared only when a footer is appended, in the constructor or in setList.
			if (isLoading) {
				wrapperPlus.getPlusView().setVisibility(View.GONE);
				wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
			}else{
				wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
				wrapperPlus.getLoadingView().setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}	

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Sets the footer to its loading state and redraws it. Callers can read the flag back through
	 * isLoading().
	 */
	public void notifyProgress() {
		isLoading = true;
		notifyDataSetChanged();
	}

	public void setList(List<BlogItem> blogItems, int total) {
		itemsBlog = blogItems;
		totalCount = total;

		// Example: 20 items with a total of 45 give 21 entries, the last a null footer. 45 of 45
		// adds nothing, and isLoading keeps its previous value.
		if (itemsBlog.size() < totalCount) {
			itemsBlog.add(null);
			isLoading = false;
		}
		// Calendar.getInstance gives the current time, so rows drawn after this refresh pass that
		// moment to getDateString.
		calendar = Calendar.getInstance();

		notifyDataSetChanged();
	}
}
