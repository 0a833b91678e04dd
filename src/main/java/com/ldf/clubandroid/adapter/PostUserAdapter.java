/*
 * Shows a member's posts as blog-style rows, plus a trailing footer row whenever fewer posts are
 * held than the server total. The footer is a null entry in the copied list, so getCount,
 * getItemViewType and getView all read it from the same list. The caller drives paging:
 * notifyProgress switches the footer to its loading view while the next page loads. Then setList
 * swaps in the longer list, re-adds the footer if posts are still missing and clears the loading
 * flag.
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
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.ColorGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter de la liste des messages d'un membre (meme ligne qu'un article de blog)
 */
public class PostUserAdapter extends BaseAdapter {

	/**
	 * Two view types, matching getViewTypeCount: data rows and the "more" footer.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_FOOTER = TYPE_DATA + 1;

	private List<PostUser> itemsPost;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Holds the holder of the row bound last, replaced on every getView call.
	 */
	private BlogWrapper wrapper = null;
	private FooterWrapper wrapperPlus = null;

	private int totalCount;

	private boolean isLoading;

	private Calendar calendar;

	public PostUserAdapter(Context context, List<PostUser> posts, int total) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		totalCount = total;
		// Copie : le null de la ligne "plus" n'est pas ajoute a la liste de l'appelant
		itemsPost = new ArrayList<PostUser>(posts);
		// For example, 20 posts with a total of 45 give 21 rows, the last one null and drawn as
		// the footer, while 45 posts out of 45 get no footer.
		if(itemsPost.size() < totalCount){
			isLoading = false;
			itemsPost.add(null);
		}
		calendar = Calendar.getInstance();
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return itemsPost.size();
	}

	public PostUser getItem(int position) {
		return itemsPost.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// A null entry is the footer, and getItem hands that same null to callers.
		if (itemsPost.get(position) == null)
			return TYPE_FOOTER;
		else
			return TYPE_DATA;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_DATA:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_blog, null);

				wrapper = new BlogWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapper);
			} else {
				wrapper = (BlogWrapper)convertView.getTag(R.id.KEYS_0);
			}

			PostUser post = itemsPost.get(position);
			// A title such as "  voiture" is trimmed to "voiture", and its row gets a colour
			// derived from the title and base colour 0, plus the letter "V". A null or blank title
			// falls back to the plain base colour and the letter "M".
			if( post.getTitle() != null && post.getTitle().trim().length() > 0 ){
				wrapper.getCategorieView().setBackgroundColor(ColorGenerator.stringColor(ColorManager.getColor(0, mContext), post.getTitle().trim()));
				wrapper.getLetterView().setText(post.getTitle().trim().substring(0, 1).toUpperCase());
			}else{
				wrapper.getCategorieView().setBackgroundColor(ColorManager.getColor(0, mContext));
				wrapper.getLetterView().setText("M");
			}
			wrapper.getTitleView().setText(post.getTitle());
			wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(mContext));
			// Dates are formatted against the calendar taken at construction or at the last
			// setList, so every row of one list uses the same reference time.
			wrapper.getDateView().setText(post.getDateString(mContext, calendar));
			wrapper.getDescriptionView().setText(post.getDescription());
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
			// The footer shows either the "more" label or the loading view, chosen by isLoading,
			// never both.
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
	 * La ligne "plus" montre le chargement jusqu'au prochain setList.
	 */
	public void notifyProgress() {
		isLoading = true;
		notifyDataSetChanged();
	}

	public void setList(List<PostUser> posts, int total) {
		// Copied as in the constructor, so the footer's null stays out of the caller's list.
		itemsPost = new ArrayList<PostUser>(posts);
		totalCount = total;

		if (itemsPost.size() < totalCount) {
			itemsPost.add(null);
		}
		isLoading = false;
		calendar = Calendar.getInstance();

		notifyDataSetChanged();
	}
}
