/*
 * Backs a view pager with a fixed list of FragmentTitled pages, where the position indexes that
 * list for the page, the page count and the tab title.
 */
package com.ldf.clubandroid.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ldf.clubandroid.abs.FragmentTitled;

import java.util.List;

/**
 * Adapter de pages dont le titre est celui de chaque fragment
 */
public class FragmentTitledPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference as given, and getCount and getItem read it on each call, so its order
	 * fixes the page order.
	 */
	private List<FragmentTitled> fragments;

	public FragmentTitledPagerAdapter(FragmentManager fm, List<FragmentTitled> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
