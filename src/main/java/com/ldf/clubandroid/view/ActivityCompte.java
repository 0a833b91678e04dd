/*
 * Hosts a member page named by the "pseudo" extra. It titles the action bar with that name, adds
 * an up button that finishes the activity, and puts FragmentCompte over the whole content. It owns
 * a pull-to-refresh attacher whose header uses the palette's main color, exposed through
 * getmPullToRefreshAttacher. It also passes a picture chosen for the avatar to
 * ActivitySelectPicture for upload.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.forummodule.manager.ColorManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Page d'un membre (extra "pseudo") : FragmentCompte en plein écran.
 */
public class ActivityCompte extends MasterApplication
{
	/**
	 * Request code for the avatar picture choice; its result comes back to this activity's
	 * onActivityResult.
	 */
	private static final int PICTURE_AVATAR = 122;

	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	public uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getmPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo choisie pour l'avatar (FragmentCompteProfil)
		if (requestCode == PICTURE_AVATAR && resultCode == RESULT_OK) {
			// Only a successful pick is uploaded; a cancelled choice is ignored.
			ActivitySelectPicture.uploadPicture(this, data, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0, this));
		// Created before the fragment is added, so the attacher already exists when the fragment
		// is added.
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);

		String pseudo = getIntent().getStringExtra("pseudo");
		setActionBarTitle(pseudo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// On recreation the fragment manager restores the existing FragmentCompte, so a second one
		// is not added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, FragmentCompte.newInstance(pseudo)).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
