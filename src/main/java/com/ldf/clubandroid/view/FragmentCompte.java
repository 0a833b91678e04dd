/*
 * Hosts a member's account as a ViewPager of four tab fragments, plus owner-only menu actions. The
 * tabs reach this fragment through getParentFragment and call getPseudo to know whose data to load
 * and isMasterUser to decide whether owner actions apply. The pseudo comes from the arguments set
 * by newInstance. Without it, the connected user's pseudo is used, so that case requires a
 * signed-in user.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.dialog.DialogAvatarFragment;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Compte d'un membre (argument "pseudo", par défaut l'utilisateur connecté) : onglets profil, messages
 * du forum, photos et blog. Son propre compte a un menu : nouvelle note, avatars, déconnexion.
 */
public class FragmentCompte extends MasterBannerFragment
{
	public static FragmentCompte newInstance(String pseudo) {
		FragmentCompte fragment = new FragmentCompte();
		Bundle args = new Bundle();
		args.putString("pseudo", pseudo);
		fragment.setArguments(args);
		return fragment;
	}

	public String getPseudo() {
		// Missing arguments or a missing "pseudo" fall back to the connected user, which then must
		// not be null.
		String pseudo = getArguments() == null ? null : getArguments().getString("pseudo");
		return pseudo != null ? pseudo : ConnexionManager.getUser().getPseudoToUse();
	}

	/**
	 * @return true si le compte affiché est celui de l'utilisateur connecté
	 */
	public boolean isMasterUser() {
		// The connection check comes first, so when signed out the method returns false before the
		// comparison reads the user.
		return ConnexionManager.isConnected() && getPseudo().equals(ConnexionManager.getUser().getPseudoToUse());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for the fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The note, avatars and sign-out items exist only on one's own account.
		if (isMasterUser()) {
			menu.add(0, R.id.menu_compte_note, 0, R.string.compteNouvelleNote);
			menu.add(0, R.id.menu_compte_avatars, 0, R.string.compteAvatars);
			menu.add(0, R.id.menu_compte_deconnexion, 0, R.string.compteDeconnexion);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_compte_note) {
			startActivity(new Intent(getActivity(), ActivityEcrirePost.class).putExtra("type_post", ActivityEcrirePost.TYPE_BLOG));
		} else if (item.getItemId() == R.id.menu_compte_avatars) {
			DialogAvatarFragment.newInstance().show(getChildFragmentManager(), "DialogAvatar");
		} else if (item.getItemId() == R.id.menu_compte_deconnexion) {
			ConnexionManager.getInstance(getActivity()).signOut();
		} else {
			// Items not handled here go to the superclass, whose result is returned; the three
			// handled items return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fra_live, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setCustomTagKey("AdSense");
		reloadPub();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final List<FragmentTitled> frags = new ArrayList<FragmentTitled>();
		frags.add(new FragmentCompteProfil());
		frags.add(new FragmentComptePosts());
		frags.add(new FragmentComptePhotos());
		frags.add(new FragmentCompteBlog());

		ViewPager pager = (ViewPager) view.findViewById(R.id.live_pager);
		// The limit equals the number of tabs, so all four stay alive. Their views are not
		// destroyed when swiping, and their receivers stay registered.
		pager.setOffscreenPageLimit(frags.size());
		pager.setAdapter(new FragmentTitledPagerAdapter(getChildFragmentManager(), frags) {
			@Override
			public CharSequence getPageTitle(int position) {
				// Evaluated on every call, so the titles follow whether the viewer owns the
				// account at that moment.
				return isMasterUser() ? frags.get(position).getMasterUserTitle() : frags.get(position).getTitle();
			}
		});

		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.live_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);
	}
}
