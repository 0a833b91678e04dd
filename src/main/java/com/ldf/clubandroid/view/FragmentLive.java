/*
 * Hosts the live screen: a two-page pager of FragmentLiveType lists, the user's own live first and
 * everyone's second, under a tab indicator that reports each page view to the tagging helpers. A
 * broadcast receiver, registered in onViewCreated and unregistered in onDestroyView, handles the
 * result of opening a related item. An article is added to the poster's cached blog feed and
 * opened in detail; anything else is opened as a one-photo album. After either result the pager
 * views come back through showLive, while hideLive swaps them for the loader.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLive extends MasterBannerFragment
{
	private FragmentTitledPagerAdapter adapter;
	private ViewPager pager;

	/**
	 * These flags are passed to FragmentLiveType.setData: false goes with the "me" title and true
	 * with the "all" title.
	 */
	private final static boolean LIVE_ME = false;
	private final static boolean LIVE_ALL = true;

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (getView()==null || getActivity()==null)
				return;

			if(intent.getAction().equals("clubcara-related-ok"))
			{
				// When the live item is missing nothing is opened, but the pager is still shown
				// again after the delay.
				LiveItem item = (LiveItem) intent.getSerializableExtra("live");
				if(item!= null)
				{
					try
					{

						if (item.getTypeComment() == LiveItem.CommentType.ARTICLE)
						{
							BlogItem article = new BlogItem(new JSONObject(intent.getStringExtra("json")));
							// The user record is looked up by the pseudo extra carried in the
							// broadcast, not taken from the logged-in user.
							User user = UserManager.getInstance(context).getUser(intent.getStringExtra("pseudo"));

							List<BlogItem> feed = user.getFeedBlog();
							boolean contains = false;
							// Duplicate check by id: an article already in the feed is not added
							// again; otherwise it is appended to a new copy of the list, which is
							// stored back with setListeFeedBlog(1, …).
							for (int i = 0; i < feed.size(); i++)
								if (feed.get(i).getId().equals(article.getId()))
									contains = true;
							if (!contains) {
								feed = new ArrayList<>(feed);
								feed.add(article);
								user.setListeFeedBlog(1, feed);
							}
							startActivity(new Intent(getActivity(), ActivityArticleDetail.class)
									.putExtra("article", article)
									.putExtra("pseudo", intent.getStringExtra("pseudo")));
						} else
							launchPhotoWithRessource(new JSONObject(intent.getStringExtra("json")));
					} catch (JSONException e) {
						// A malformed json extra is only logged, and the delayed showLive below
						// still runs.
						e.printStackTrace();
					}
				}

				// showLive waits 250 ms after the new activity is started, and checks the view
				// again because the fragment may have been torn down by then.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (getView()!=null)
							showLive();
					}
				},250);
			}
			else if(intent.getAction().equals("clubcara-related-err"))
			{
				// On failure the pager is shown at once, with no delay.
				Toast.makeText(getActivity(),R.string.error,Toast.LENGTH_SHORT).show();
				showLive();
			}
		}
	};

	// Methods ----------------------------------------------------------------

	protected void hideLive()
	{
		// Hides the tabs, the pager, and their separator and shadow, and shows loaderLive in their
		// place; showLive below does the exact reverse.
		getView().findViewById(R.id.live_indicator).setVisibility(View.GONE);
		getView().findViewById(R.id.live_pager).setVisibility(View.GONE);
		getView().findViewById(R.id.separator).setVisibility(View.GONE);
		getView().findViewById(R.id.ombre).setVisibility(View.GONE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.VISIBLE);
	}

	protected void launchPhotoWithRessource(JSONObject ressource) {
		// Needs a signed-in user from ConnexionManager. The album is named Photo Live, belongs to
		// that user's pseudo, and holds only the one photo built from the JSON.
		User user = ConnexionManager.getUser();
		String pseudo = user.getPseudoToUse();
		AlbumPhoto a = new AlbumPhoto("Photo Live",pseudo);

		List<Photo> list = new ArrayList<>();
		list.add(new Photo(getContext(), ressource));
		a.setListePhotos(list);
		// The album is appended to the user's cached album list and written back before the
		// gallery opens it, tagged as the logged-in user.
		List<AlbumPhoto> liste = UserManager.getInstance(getActivity()).getUser(pseudo).getListeAlbums();
		liste.add(a);
		UserManager.getInstance(getActivity()).getUser(pseudo).setListeAlbums(liste, 1);
		startActivity(new Intent(getActivity(),ActivityGalleryPhotos.class)
				.putExtra("album", a)
				.putExtra("tag_user", "LoggedUser"));
	}

	protected void manageTag(int position)
	{
		// Page 0 is the LIVE_ME page added first in onViewCreated and is tagged Moi; any other
		// position, here only page 1, is tagged Mes amis. Both branches send the same Batch screen
		// tag.
		if (position == 0)
		{
			TagHelper.getInstance(getActivity()).pushATPage("", "Live","Live","","","Moi","","", "");
			BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}
		else
		{
			TagHelper.getInstance(getActivity()).pushATPage("", "Live","Live","","","Mes amis","","", "");
			BatchHelper.tagScreen(BatchConstant.TAG_LIVE);
		}
	}

	// Overrides --------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fra_live, container, false);
	}

	@Override
	public void onDestroyView()
	{
		// This matches the registration in onViewCreated, and it catches the
		// IllegalArgumentException Android throws for a receiver that is not registered.
		if (getActivity() != null)
			try {
				getActivity().unregisterReceiver(broadcastReceiver);
			}catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		super.onDestroyView();
	}

	// Callbacks --------------------------------------------------------------

	@Override
	public void onResume()
	{
		super.onResume();
		// pager is assigned in onViewCreated, which runs before onResume, so the current page is
		// known here and is tagged again on every resume.
		manageTag(pager.getCurrentItem());
		setCustomTagKey("AdSense");
		reloadPub();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<FragmentTitled> frags = new ArrayList<FragmentTitled>();
		frags.add(new FragmentLiveType().setData(LIVE_ME,getString(R.string.liveTitleMe)));
		frags.add(new FragmentLiveType().setData(LIVE_ALL,getString(R.string.liveTitleAll)));

		IntentFilter filter = new IntentFilter();
		filter.addAction("clubcara-related-err");
		filter.addAction("clubcara-related-ok");
		// Registered each time the view is created, and paired with the unregister call in
		// onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, filter);

		adapter = new FragmentTitledPagerAdapter(getChildFragmentManager(), frags);
		pager = (ViewPager) getView().findViewById(R.id.live_pager);
		// A limit of 4 is above the two pages, so both page fragments stay alive while the user
		// swipes.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator)getView().findViewById(R.id.live_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);
		// Page changes are reported through the indicator's listener, so each swipe or tab tap
		// sends the page tag again.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int position) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) 
			{
				manageTag(position);
			}
		});
	}

	protected void showLive() {
		// This reads getView() directly, so callers check for a view first, as the receiver and
		// the delayed runnable do.
		getView().findViewById(R.id.live_indicator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.live_pager).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.separator).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.ombre).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.loaderLive).setVisibility(View.GONE);
	}
}
