/*
 * Shows a member's blog articles in a list fed by UserManager broadcasts. onViewCreated takes the
 * pseudo from the parent FragmentCompte, attaches the list to the host activity's pull-to-refresh,
 * registers for the feed OK and ERR actions and requests page 1. The receiver rebuilds from the
 * user's cached feed on every broadcast. A click on a row for which the adapter returns no article
 * asks for the next page, unless the adapter is already loading.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.BlogAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.UserManager;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Onglet blog d'un compte : les articles du membre (BlogAdapter), page par page par la ligne "Plus".
 * Un article ouvre ActivityArticleDetail.
 */
public class FragmentCompteBlog extends FragmentTitled
{
	private String pseudo;
	private ListView listView;
	/**
	 * Borrowed from the host activity and shared with the sibling tabs, which add their own views
	 * to it.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive after the view is destroyed or the fragment detached.
			if (getView() == null || getActivity() == null) {
				return;
			}
			mPullToRefreshAttacher.setRefreshComplete();
			// Reads the cached feed whatever the action, so an error still shows articles loaded
			// earlier.
			List<BlogItem> articles = UserManager.getInstance(getActivity()).getUser(pseudo).getFeedBlog();
			boolean ok = UserManager.NOTIF_FEED_BLOG_OK.equals(intent.getAction());
			// On success the total comes from the "count" extra, defaulting to 0. On error it
			// equals the number of cached articles.
			int total = ok ? intent.getIntExtra("count", 0) : articles.size();
			getView().findViewById(R.id.loader).setVisibility(View.GONE);
			// The error panel shows on failure or on an empty success, and its text is chosen by
			// the action.
			getView().findViewById(R.id.erreurLayout).setVisibility(ok && !articles.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) getView().findViewById(R.id.textErreur)).setText(ok ? R.string.blogErrorEmpty : R.string.blogErrorLoading);
			// The adapter is created on the first broadcast and updated afterwards, which keeps
			// the list's scroll position.
			if (listView.getAdapter() == null) {
				listView.setAdapter(new BlogAdapter(getActivity(), articles, total));
			} else {
				((BlogAdapter) listView.getAdapter()).setList(articles, total);
			}
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			// Pull-to-refresh restarts at page 1, while the "more" row uses the overload without a
			// page.
			UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo, 1);
		}
	};

	@Override
	public String getMasterUserTitle() {
		return CustomApp.getInstance().getString(R.string.blogMyTitle);
	}

	@Override
	public String getTitle() {
		return CustomApp.getInstance().getString(R.string.blogTitle);
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_compte_post, container, false);
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires a FragmentCompte parent; any other parent makes the cast fail.
		pseudo = ((FragmentCompte) getParentFragment()).getPseudo();
		listView = (ListView) view.findViewById(R.id.mp_thread_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				BlogAdapter adapter = (BlogAdapter) listView.getAdapter();
				BlogItem article = adapter.getItem(position);
				if (article != null) {
					startActivity(new Intent(getActivity(), ActivityArticleDetail.class).putExtra("article", article).putExtra("pseudo", pseudo));
				} else if (!adapter.isLoading()) {
					adapter.notifyProgress();
					UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo);
				}
			}
		});

		// The host must be a GlobalClubDrawer or an ActivityCompte; any other activity throws
		// ClassCastException here.
		if (getActivity() instanceof GlobalClubDrawer) {
			mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
		} else {
			mPullToRefreshAttacher = ((ActivityCompte) getActivity()).getmPullToRefreshAttacher();
		}
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);

		IntentFilter filter = new IntentFilter(UserManager.NOTIF_FEED_BLOG_OK);
		filter.addAction(UserManager.NOTIF_FEED_BLOG_ERR);
		getActivity().registerReceiver(receiver, filter);
		// The first page is requested after registering, so its result broadcast is caught.
		UserManager.getInstance(getActivity()).launchFeedBlogGetting(pseudo, 1);
	}
}
