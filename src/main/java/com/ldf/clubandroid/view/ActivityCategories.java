/*
 * Lists the categories of every known forum in one pull-to-refresh list. chargerForums asks
 * ForumManager for the forums and for their categories. The receiver reacts to ForumManager and
 * ConnexionManager broadcasts in one of three ways: it requests categories for forums that have
 * none, shows an error when the list is empty, or rebuilds the list through refreshData. The
 * receiver is registered in onViewCreated and unregistered in onDestroyView.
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

import com.ldf.clubandroid.adapter.CategorieAdapter;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;

import java.util.LinkedHashSet;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Ecran du menu clubcara://forum, dans GlobalClubDrawer : les catégories de chaque forum, précédées de la ligne des
 * drapeaux quand l'utilisateur est connecté. Une catégorie ouvre ActivitySousCategories, les drapeaux ActivitySujets
 * (sujets suivis de tous les forums).
 */
public class ActivityCategories extends MasterBannerFragment
{
	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	public static final String DRAPEAU = "favorites";

	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	private ListView listView;
	/**
	 * Size of the most recently built list; the error message is only shown while it is zero.
	 */
	private int nbCategories;
	/**
	 * Taken from the host activity, which must therefore be a GlobalClubDrawer.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/* LISTENERS */
	/////////////////////////////////////////////////////////
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive with no view are ignored, since every branch touches views.
			if (getView() == null) {
				return;
			}
			if (ForumManager.NOTIF_END_REQUEST_FORUMS.equals(intent.getAction())) {
				// Forums nouveaux : leurs catégories
				for (Forum forum : ForumManager.getInstance(context).getListForums()) {
					// Only forums without categories are requested, so this notification does not
					// refetch categories that are already known.
					if (forum.getListCategories().isEmpty()) {
						ForumManager.getInstance(context).launchCategoriesRequest(forum);
					}
				}
			} else if (ForumManager.NOTIF_ERR_REQUEST.equals(intent.getAction())) {
				mPullToRefreshAttacher.setRefreshComplete();
				// When rows are already shown, a failed request only stops the refresh indicator
				// and the rows stay visible.
				if (nbCategories == 0) {
					MethodsUtils.showInfo(getView(), R.string.categoriesErrorLoading);
				}
			} else {
				// Catégories chargées, connexion ou déconnexion (ligne des drapeaux)
				mPullToRefreshAttacher.setRefreshComplete();
				refreshData();
			}
		}
	};

	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			chargerForums();
		}
	};

	private AdapterView.OnItemClickListener categorieClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			Categorie categorie = (Categorie) parent.getItemAtPosition(pos);
			if (categorie.getId() == null) {
				startActivity(new Intent(getActivity(), ActivitySujets.class).putExtra("drapeau", DRAPEAU));
			} else {
				startActivity(new Intent(getActivity(), ActivitySousCategories.class).putExtra("categorie", categorie));
			}
		}
	};

	/* METHODS */
	/////////////////////////////////////////////////////////
	/**
	 * Forums, puis les catégories des forums déjà connus (cache d'abord)
	 */
	private void chargerForums() {
		// Requests categories for each forum returned by launchForumsRequest right away, without
		// waiting for the forums broadcast.
		for (Forum forum : ForumManager.getInstance(getActivity()).launchForumsRequest()) {
			ForumManager.getInstance(getActivity()).launchCategoriesRequest(forum);
		}
	}

	private void refreshData() {
		// The LinkedHashSet drops any category equal to one already added and keeps forum order,
		// then category order.
		Set<Categorie> categories = new LinkedHashSet<Categorie>();
		for (Forum forum : ForumManager.getInstance(getActivity()).getListForums()) {
			categories.addAll(forum.getListCategories());
		}
		nbCategories = categories.size();
		if (nbCategories > 0) {
			// Hides the loader and the error once there is at least one row; with none, the loader
			// stays until a broadcast arrives.
			MethodsUtils.showInfo(getView(), 0);
		}
		listView.setAdapter(new CategorieAdapter(getActivity(), categories, ""));
	}

	/* FRAGMENT METHODS */
	/////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_categories, container, false);
	}

	@Override
	public void onDestroyView() {
		try {
			// Matches the registration in onViewCreated; the catch covers a receiver that is not
			// registered.
			getActivity().unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadPub();
		if (!CustomApp.isInterstitialShowned()) {
			prepareInterstitial();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.mp_thread_listview);
		listView.setOnItemClickListener(categorieClickListener);
		mPullToRefreshAttacher = ((GlobalClubDrawer) getActivity()).getmPullToRefreshAttacher();
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);

		IntentFilter filter = new IntentFilter(ForumManager.NOTIF_END_REQUEST_FORUMS);
		filter.addAction(ForumManager.NOTIF_END_REQUEST_CATEGORIES);
		filter.addAction(ForumManager.NOTIF_ERR_REQUEST);
		filter.addAction(ConnexionManager.NOTIF_CONNEXION);
		filter.addAction(ConnexionManager.NOTIF_DECONNEXION);
		// Registered before chargerForums, so the replies to the requests it starts can be
		// received.
		getActivity().registerReceiver(broadCastReceiver, filter);

		chargerForums();
		// Builds the list at once from whatever ForumManager already holds, before any reply
		// arrives.
		refreshData();
	}
}
