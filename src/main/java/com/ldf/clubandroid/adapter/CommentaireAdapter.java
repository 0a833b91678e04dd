/*
 * Adapter for an article page whose single list mixes four kinds of entry: the article HTML as a
 * String, a "Bouton" marker String, Comment objects and a trailing "Footer" marker.
 * getItemViewType maps each entry to one of five row types. The footer is present while fewer
 * Comment entries than the given total are held. notifyProgress turns the footer into a loading
 * view, and setList installs a new list and adds the footer again if still short. With
 * loadingGlobal set, every row after the first is drawn as a loading row, and links tapped in the
 * article are handed to GlobalClubDrawer.getPushIntent.
 */
package com.ldf.clubandroid.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.wrapper.ArticleWrapper;
import com.ldf.clubandroid.wrapper.BoutonWrapper;
import com.ldf.clubandroid.wrapper.ComWrapper;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.dao.Comment;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.utils.Utils;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter de la liste des commentaires
 */
public class CommentaireAdapter extends BaseAdapter {

	private final int TYPE_ARTICLE = 0;
	private final int TYPE_BOUTON = 1;
	private final int TYPE_COM = 2;
	private final int TYPE_FOOTER = 3;
	private final int TYPE_LOADING = 4;

	private List<Object> items;
	/**
	 * An Activity is needed, not just a Context, because the link handler starts activities from
	 * it.
	 */
	private Activity mContext;
	private LayoutInflater inflater;

	private ArticleWrapper wrapperArticle = null;
	private BoutonWrapper wrapperBouton = null;
	private FooterWrapper wrapperPlus = null;
	private ComWrapper wrapperCom = null;

	private Calendar cal;
	private int totalCount;

	private boolean isLoading;
	private boolean loadingGlobal;

	public CommentaireAdapter(Activity activity, List<Object> commentaires, int total) {
		this(activity, commentaires, total, false);
	}

	public CommentaireAdapter(Activity activity, List<Object> commentaires, int total, boolean loadingGlobal) {
		mContext = activity;
		inflater = LayoutInflater.from(activity);
		// The list is used by reference, so the "Footer" marker is appended to the caller's own
		// list.
		items = commentaires;
		totalCount = total;
		// The footer is added while fewer comments than total are loaded; the article and button
		// rows are not counted.
		if(getComCount() < totalCount){
			isLoading = false;
			items.add("Footer");
		}
		this.loadingGlobal = loadingGlobal;
		cal = Calendar.getInstance();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Counts only Comment entries and walks the whole list on each call. For example, [html,
	 * "Bouton", c1, c2, "Footer"] gives 2.
	 */
	public int getComCount(){
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i) instanceof Comment)
				count++;
		}
		return count;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public Object getItemAtPosition(int position){
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		
		// With loadingGlobal set, position 0 keeps its normal type and every later position
		// becomes a loading row, whatever it holds.
		if(loadingGlobal && position > 0)
			return TYPE_LOADING;
		
		// Strings are told apart by value: "Bouton" is the button row, "Footer" is the footer, and
		// any other String is article HTML.
		if (items.get(position) instanceof String ) {
			if(items.get(position).equals("Bouton"))
				return TYPE_BOUTON;
			if(items.get(position).equals("Footer"))
				return TYPE_FOOTER;
			else
				return TYPE_ARTICLE;
		}
		if (items.get(position) instanceof Comment)
			return TYPE_COM;

		// Entries that are neither a String nor a Comment fall back to the button row.
		return TYPE_BOUTON;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_ARTICLE:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_article, null);

				wrapperArticle = new ArticleWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapperArticle);

			} else {
				wrapperArticle = (ArticleWrapper)convertView.getTag(R.id.KEYS_0);
			}

			// The article String is wrapped in an HTML page with inline CSS and loaded with the
			// asset folder as base URL, so relative references resolve against the app's assets.
			wrapperArticle.getWebView().loadDataWithBaseURL(
					"file:///android_asset/",
					"<html><style type=\"text/css\">" +
							".quote {width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;color:#000;} " +
							"body{word-break:break-word;color:#333333;font-size:15px;padding:5px;margin:0px} " +
							"img {max-width:100%;height:auto;}" +
							"</style> <body>" 
							+ (String) items.get(position) +
							"</body></html>", "text/html", "utf-8", null);

			// The client is set on every bind, recycled or not, so link taps in this WebView
			// always reach webClient.
			wrapperArticle.getWebView().setWebViewClient(webClient);

			break;
		case TYPE_BOUTON:

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_bouton, null);

				wrapperBouton = new BoutonWrapper(convertView, mContext);
				convertView.setTag(R.id.KEYS_1, wrapperBouton);
			} else {
				wrapperBouton = (BoutonWrapper)convertView.getTag(R.id.KEYS_1);
			}
			// The count shown is totalCount, not the number loaded. The suffix is empty for 0 or 1
			// and "s" above that, so 3 gives "s".
			wrapperBouton.getNbComView().setText(
					String.format(mContext.getString(R.string.commentCount),
							totalCount, (totalCount <= 1) ? "" : "s"));
			break;
		case TYPE_FOOTER:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plus_com, null);

				wrapperPlus = new FooterWrapper(convertView, mContext);
				convertView.setTag(R.id.KEYS_2, wrapperPlus);
			} else {
				wrapperPlus = (FooterWrapper)convertView.getTag(R.id.KEYS_2);
			}
			if (isLoading) {
				wrapperPlus.getPlusView().setVisibility(View.GONE);
				wrapperPlus.getLoadingView().setVisibility(View.VISIBLE);
			}else{
				wrapperPlus.getPlusView().setVisibility(View.VISIBLE);
				wrapperPlus.getLoadingView().setVisibility(View.GONE);
			}
			break;
		case TYPE_COM:

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_com, null);

				wrapperCom = new ComWrapper(convertView);
				convertView.setTag(R.id.KEYS_3, wrapperCom);
				// The user name color comes from ColorManager, not from the comment, so it is set
				// once when the row is inflated.
				wrapperCom.getUserView().setTextColor(
						ColorManager.getColor(0,
								mContext));
			} else {
				wrapperCom = (ComWrapper)convertView.getTag(R.id.KEYS_3);
			}

			Comment comment = (Comment)items.get(position);
			wrapperCom.getUserView().setText(comment.getPseudo());
			wrapperCom.getDescriptionView().setText(comment.getDescription());
			wrapperCom.getDateView().setText(comment.getDateString(mContext, cal));
			wrapperCom.getAvatarView().initializeView(
					Utils.getUrlResizeDip(comment.getAvatar(), 48, 48, mContext));

			break;
		case TYPE_LOADING:
			// Loading rows ignore convertView and are inflated fresh on every call, with no
			// wrapper tagged on them.
			convertView = inflater.inflate(R.layout.loading_progress, null);
			break;
		}
		return convertView;
	}

	/**
	 * Must equal the five TYPE_ constants, because ListView requires every value from
	 * getItemViewType to fall between 0 and this count minus one.
	 */
	public int getViewTypeCount() {
		return 5;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void notifyProgress() {
		isLoading = true;
		notifyDataSetChanged();
	}

	public void setList(List<Object> commentaires, int total) {
		setList(commentaires, total, false);
	}

	public void setList(List<Object> commentaires, int total, boolean loadingGlobal) {
		items = commentaires;
		this.loadingGlobal = loadingGlobal;
		totalCount = total;

		// Example: 10 comments held with a total of 25 appends "Footer" and clears isLoading. When
		// no footer is added, isLoading keeps its previous value.
		if (getComCount() < totalCount) {
			items.add("Footer");
			isLoading = false;
		}
		cal = Calendar.getInstance();

		notifyDataSetChanged();
	}
	
	private WebViewClient webClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// getPushIntent turns the tapped URL into an Intent. When it returns null, nothing is
			// started.
			Intent oIntent = GlobalClubDrawer.getPushIntent(url, mContext);
			if(oIntent != null)
				try {
					mContext.startActivity(oIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			// Returning true keeps every link out of the WebView, whether or not an activity
			// started. An ActivityNotFoundException is only printed.
			return true;
		}
	};
}
