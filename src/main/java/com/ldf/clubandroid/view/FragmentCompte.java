package com.ldf.clubandroid.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.clubandroid.abs.FragmentTitled;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.TabPageIndicator;
import com.ldf.clubandroid.master.MasterBannerFragment;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Compte d'un membre (argument "pseudo", par défaut l'utilisateur connecté) : onglets profil, messages
 * du forum et photos.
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
		String pseudo = getArguments() == null ? null : getArguments().getString("pseudo");
		return pseudo != null ? pseudo : ConnexionManager.getUser().getPseudoToUse();
	}

	/**
	 * @return true si le compte affiché est celui de l'utilisateur connecté
	 */
	public boolean isMasterUser() {
		return ConnexionManager.isConnected() && getPseudo().equals(ConnexionManager.getUser().getPseudoToUse());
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
		List<FragmentTitled> frags = new ArrayList<FragmentTitled>();
		frags.add(new FragmentCompteProfil());
		frags.add(new FragmentComptePosts());
		frags.add(new FragmentComptePhotos());

		ViewPager pager = (ViewPager) view.findViewById(R.id.live_pager);
		pager.setOffscreenPageLimit(frags.size());
		pager.setAdapter(new FragmentTitledPagerAdapter(getChildFragmentManager(), frags));

		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.live_indicator);
		indicator.setFillViewport(true);
		indicator.setViewPager(pager);
	}
}
