/*
 * Lists either the topics of one sub-category or the flagged topics across forums, loading them
 * page by page through ForumManager and redrawing from the manager's cache whenever a broadcast
 * says a request ended. chargerPage starts a request and records the page. The receiver registered
 * in onCreate then calls refreshData, which concatenates the cached pages up to that page and
 * decides whether the "more" footer is shown. The footer click, pull-to-refresh and the
 * topic-refresh broadcast all go through chargerPage, so page is the cursor shared by requesting
 * and redrawing. onCreate must set liste before building the IntentFilter, because the
 * end-of-request action name ends with it.
 */
package com.ldf.clubandroid.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.SujetWrapper;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Sujets de la sous-catégorie de l'extra "sous_categorie", par pages de ForumManager.SUJET_PER_PAGE,
 * les plus récents d'abord, ou sujets à drapeau de tous les forums (extra "drapeau"). Se ferme sur "clubcarafinish-accueil".
 */
public class ActivitySujets extends MasterBannerActivity
{
	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	private static final String FILTRE = "last";
	/**
	 * Menu id of the new-topic action; onCreateOptionsMenu adds it only in sub-category mode, when
	 * drapeau is null.
	 */
	private static final int MENU_NOUVEAU_SUJET = 1;

	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	private SousCategorie sousCategorie;
	// Drapeau des sujets de tous les forums (ForumManager.getDrapeaux), null pour une sous-catégorie
	private String drapeau;
	// Clé de la liste (broadcast clubcara-end_req_sujets<liste>)
	private String liste;
	/**
	 * Last page requested; refreshData shows pages 1 through this one, so setting it back to 1
	 * also hides pages loaded earlier.
	 */
	private int page = 1;
	/**
	 * Replaced as a whole by refreshData and never changed in place; the adapter reads it
	 * directly.
	 */
	private List<Sujet> sujets = new ArrayList<Sujet>();
	private ListView listView;
	/**
	 * The footer "more" row; onItemClick tells it apart from topic rows by comparing view
	 * identity.
	 */
	private View footer;
	private FooterWrapper footerWrapper;
	/**
	 * Created in onCreate; refreshData and the error branch of the receiver end its refresh
	 * animation.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/* LISTENERS */
	/////////////////////////////////////////////////////////
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only actions in the onCreate filter arrive here, so the final else branch is the
			// end-of-request action carrying this list's suffix.
			if ("clubcarafinish-accueil".equals(intent.getAction())) {
				finish();
			} else if (ForumManager.NOTIF_MESSAGE_SUJET_REFRESH.equals(intent.getAction())) {
				// A refreshed topic reloads from page 1, which also drops the later pages from the
				// display at the next refreshData.
				chargerPage(1);
			} else if (ForumManager.NOTIF_ERR_REQUEST.equals(intent.getAction())) {
				// On a failed request the spinner stops, but the error message appears only when
				// nothing is shown, so topics already loaded stay visible.
				mPullToRefreshAttacher.setRefreshComplete();
				if (sujets.isEmpty()) {
					showInfo(R.string.sujetsErrorLoading);
				}
			} else {
				refreshData();
			}
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			chargerPage(1);
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view == footer) {
				// Swaps the "more" label for the loader; refreshData swaps them back when the page
				// arrives.
				footerWrapper.getPlusView().setVisibility(View.GONE);
				footerWrapper.getLoadingView().setVisibility(View.VISIBLE);
				// The next page number comes from integer division of the topics shown. If
				// SUJET_PER_PAGE were 20, 40 topics give 40 / 20 + 1 = 3.
				chargerPage(sujets.size() / ForumManager.SUJET_PER_PAGE + 1);
			} else {
				startActivity(new Intent(ActivitySujets.this, ActivityMessagesSujet.class).putExtra("sujet", (Sujet) parent.getItemAtPosition(position)));
			}
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		// A single Calendar shared by every row and passed to getDateString, so formatting a row
		// does not create a new one.
		private Calendar calendar = Calendar.getInstance();

		@Override
		public int getCount() {
			return sujets.size();
		}

		@Override
		public Sujet getItem(int position) {
			return sujets.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not topic ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SujetWrapper wrapper;
			// Row views are recycled. The SujetWrapper is stored under tag KEYS_0, and the
			// selector background is set only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivitySujets.this).inflate(R.layout.item_sujet, parent, false);
				wrapper = new SujetWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapper);
				wrapper.getSelView().setBackgroundDrawable(ColorManager.getStateListMainInverse(ActivitySujets.this));
			} else {
				wrapper = (SujetWrapper) convertView.getTag(R.id.KEYS_0);
			}
			Sujet sujet = getItem(position);
			wrapper.getSujetText().setText(sujet.getTitre());
			wrapper.getPosterText().setText(sujet.getAuteur());
			wrapper.getSujetLastPosteurText().setText(sujet.getDernierPosteur() + " - " + sujet.getDateString(ActivitySujets.this, calendar));
			wrapper.getSujetNBMessageText().setText(String.valueOf(sujet.getNbMessages()));
			wrapper.getSujetView().initializeView(Utils.getUrlResizeDip(sujet.getAvatar(), 40, 40, ActivitySujets.this));
			wrapper.getImportantView().setVisibility(sujet.isImportant() ? View.VISIBLE : View.GONE);
			wrapper.getClosedView().setVisibility(sujet.isFerme() ? View.VISIBLE : View.GONE);
			wrapper.getFavIcon().setVisibility(sujet.isFavori() ? View.VISIBLE : View.GONE);
			wrapper.getParticipatedIcon().setVisibility(sujet.isParticipe() ? View.VISIBLE : View.GONE);
			// Unlike the other flags, this icon is inverted: it shows while the topic is unread.
			wrapper.getReadIcon().setVisibility(sujet.isLu() ? View.GONE : View.VISIBLE);
			return convertView;
		}
	};

	/* METHODS */
	/////////////////////////////////////////////////////////
	private void chargerPage(int pageDemandee) {
		// Stored before the request so that refreshData, run by the end broadcast, merges up to
		// this page.
		page = pageDemandee;
		if (drapeau == null) {
			// The request returns a SousCategorie that replaces the field, and refreshData reads
			// its lists from that returned object.
			sousCategorie = ForumManager.getInstance(this).launchSujetsRequest(sousCategorie, liste, page, FILTRE);
			return;
		}
		// Les pages de drapeaux s'ajoutent à la suite (next_page_href) ; la page 1 repart de zéro
		if (page == 1) {
			ForumManager.getInstance(this).resetDrapeaux(drapeau);
		}
		ForumManager.getInstance(this).launchDrapeauxRequest(null, liste, page, drapeau);
	}

	private void initActionBar() {
		ActionBar ab = getSupportActionBar();
		if (drapeau != null) {
			ab.setTitle(R.string.categoryAllFlags);
		} else {
			ColorManager.setPalette(this, sousCategorie.getParentCategorie().getParentForum().getColor());
			ab.setTitle(sousCategorie.getTitre());
		}
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		// Window.setStatusBarColor exists only from API 21 (Lollipop).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
	}

	/**
	 * Sujets des pages chargées, de la première à la page courante
	 */
	private void refreshData() {
		// The flag mode takes the manager's accumulated list whole. The sub-category mode stitches
		// pages together. Either way the footer depends on the total the manager reports.
		mPullToRefreshAttacher.setRefreshComplete();
		List<Sujet> pages = new ArrayList<Sujet>();
		int total;
		if (drapeau != null) {
			DrapeauxResult drapeaux = ForumManager.getInstance(this).getDrapeaux(drapeau);
			if (drapeaux != null) {
				pages.addAll(drapeaux.getListSujets());
			}
			total = drapeaux == null ? 0 : drapeaux.getNbSujets();
		} else {
			// Stops at the first page missing from the cache, so pages after a gap are not shown
			// even if they were loaded.
			for (int p = 1; p <= page && sousCategorie.getListSujets(liste, p) != null; p++) {
				pages.addAll(sousCategorie.getListSujets(liste, p));
			}
			total = sousCategorie.getNbSujets(liste);
		}
		sujets = pages;
		// Passes 0 instead of a message when there are topics.
		showInfo(sujets.isEmpty() ? R.string.sujetsErrorEmpty : 0);
		// Resets the footer to its "more" state after a footer click swapped it to the loader.
		footerWrapper.getLoadingView().setVisibility(View.GONE);
		footerWrapper.getPlusView().setVisibility(View.VISIBLE);
		// The footer shows only while topics remain: with a total of 45 and 40 shown it is
		// visible, and at 45 it is hidden.
		footer.setVisibility(sujets.size() < total ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void showInfo(int message) {
		MethodsUtils.showInfo(getWindow().getDecorView(), message);
	}

	/* ACTIVITY METHODS */
	/////////////////////////////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwards the configuration change to the pull-to-refresh attacher before the superclass
		// handles it.
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance finishes instead of restoring, because none of these fields are
		// saved. It exits before the receiver is registered, which onDestroy tolerates.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_sujets);

		sousCategorie = (SousCategorie) getIntent().getSerializableExtra("sous_categorie");
		drapeau = getIntent().getStringExtra("drapeau");
		// The flag string or the sub-category id. It keys the manager's cached lists and suffixes
		// the broadcast action.
		liste = drapeau != null ? drapeau : sousCategorie.getId();
		initActionBar();

		listView = (ListView) findViewById(R.id.mp_thread_listview);
		// Inflated against the list for its layout parameters but not attached. It is then added
		// with addFooterView before setAdapter, an order older Android versions require.
		footer = LayoutInflater.from(this).inflate(R.layout.item_plus_com, listView, false);
		footerWrapper = new FooterWrapper(footer, this);
		footerWrapper.getPlusView().setText(R.string.sujetsMore);
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClick);

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0, this));
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);

		// Appending liste means only completions for this list match, not those of other lists
		// being loaded.
		IntentFilter filter = new IntentFilter((drapeau != null ? ForumManager.NOTIF_END_REQUEST_SUJETS_DRAPEAUX : ForumManager.NOTIF_END_REQUEST_SUJETS) + liste);
		filter.addAction(ForumManager.NOTIF_ERR_REQUEST);
		filter.addAction(ForumManager.NOTIF_MESSAGE_SUJET_REFRESH);
		filter.addAction("clubcarafinish-accueil");
		registerReceiver(broadCastReceiver, filter);

		// The first load starts after registration, so its completion broadcast cannot be missed.
		chargerPage(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (drapeau == null) {
			menu.add(0, MENU_NOUVEAU_SUJET, 0, R.string.messageHeaderTopic).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// Throws IllegalArgumentException if the receiver was never registered, as when
			// onCreate finished early on a saved state; the catch keeps onDestroy going.
			unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == MENU_NOUVEAU_SUJET) {
			// A new topic needs a signed-in user and is created under this sub-category, passed as
			// parent_post.
			if (ConnexionManager.isConnected()) {
				startActivity(new Intent(this, ActivityEcrirePost.class)
						.putExtra("type_post", ActivityEcrirePost.TYPE_NOUVEAU_SUJET)
						.putExtra("parent_post", sousCategorie));
			} else {
				Toast.makeText(this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
			}
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In sub-category mode the forum palette is applied again on each resume, and the forum
		// title is given to setDynamicTag.
		if (drapeau == null) {
			Forum forum = sousCategorie.getParentCategorie().getParentForum();
			ColorManager.setPalette(this, forum.getColor());
			setDynamicTag(forum.getTitre());
		}
		reloadPub();
		// Prepares the interstitial only while CustomApp reports it has not been shown.
		if (!CustomApp.isInterstitialShowned()) {
			prepareInterstitial();
		}
	}
}
