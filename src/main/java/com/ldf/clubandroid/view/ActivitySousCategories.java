/*
 * Lists the subcategories of the forum category passed in the intent, with pull-to-refresh, a
 * navigation spinner in the action bar, and analytics tagging. onCreate launches the request
 * through ForumManager and keeps the Categorie it returns. The end-of-request broadcast rebuilds
 * the action bar, the list and the pull-to-refresh header, then completes any refresh in progress.
 * Tapping a subcategory opens ActivitySujets for a result, and a RESULT_OK from it closes this
 * screen as well. The broadcasts "clubcarafinish-accueil" and CLOSE_SOUSCATEG plus the category id
 * also close it.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ldf.clubandroid.adapter.MasterPubAdapter;
import com.ldf.clubandroid.adapter.NavDropDownAdapter;
import com.ldf.clubandroid.adapter.SousCategorieAdapter;
import com.ldf.clubandroid.custom.AnimationCategoriesAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.NoDefaultSpinner;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.AmazonManager;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class ActivitySousCategories extends MasterBannerActivity
{

	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	public static final String CLOSE_SOUSCATEG = "close:souscateg:";
	
	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	/* VIEWS */
	private NoDefaultSpinner spinner;
	private ListView sousCategorieListView;
	private MasterPubAdapter adapter;
	/**
	 * Set when manageTag runs before the category title is known; the receiver then retries
	 * tagging once the request ends.
	 */
	private boolean hasToTag;
	
	/* DATAS */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Replaced by the object returned each time the request is launched; titles, colours and lists
	 * are all read from it.
	 */
	private Categorie categorie;

	/* LISTENERS */
	/////////////////////////////////////////////////////////
	private AdapterView.OnItemClickListener sousCategorieClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,	long id) {
			if (sousCategorieListView == null) {
				return;
			}
			Intent intent = new Intent(ActivitySousCategories.this,	ActivitySujets.class);
			intent.putExtra("sous_categorie",(SousCategorie) sousCategorieListView.getAdapter().getItem(pos));
			// Request code 0 is not checked; onActivityResult reacts to the result code alone.
			startActivityForResult(intent, 0);
		}
	};
	
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		
		@Override
		public void onRefreshStarted(View view) {
			// The refresh only relaunches the request; the end-of-request broadcast then calls
			// setRefreshComplete.
			categorie = ForumManager.getInstance(ActivitySousCategories.this).launchSousCategoriesRequest(categorie);
		}
	};
	
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("clubcara-end_req_sous_categories".equals(intent.getAction())) {
				// Order matters: initActionBar applies the forum palette, so initPullToRefresh
				// picks up the new colour from ColorManager.getColor(0).
				initActionBar();
				initView();
				initPullToRefresh();
				mPullToRefreshAttacher.setRefreshComplete();
				if (hasToTag)
				{
					manageTag();
				}
			} else if ((CLOSE_SOUSCATEG+categorie.getId()).equals(intent.getAction())) {
				// Finish myself
				finish();
			} else if ("clubcarafinish-accueil".equals(intent.getAction())) {
				// Finish myself
				finish();
			}
		}
	};

	/* ItemSelectedListener */
	/////////////////////////////////////////////////////////
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,long id) {
			// Positions follow the list built in initDropDown: 0 is home, which broadcasts the
			// close action this screen also listens for; 1 is the parent forum, reached by closing
			// this screen; 2, the current category, does nothing.
			if (pos == 0) {
				sendBroadcast(new Intent("clubcarafinish-accueil"));
			} else if (pos == 1) {
				finish();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};


	/* INIT METHODS */
	/////////////////////////////////////////////////////////
	/**
	 * Initialize action bar
	 */
	private void initActionBar() {
		// Set action bar
		ActionBar ab = getSupportActionBar();
		
		ColorManager.setPalette(this, categorie.getParentForum().getColor());
		// When opened from a deep link, a plain title replaces the navigation spinner.
		if (!getIntent().getBooleanExtra("fromDeepLink", false)) {
	
			spinner = new NoDefaultSpinner(ActivitySousCategories.this);
			// Below Honeycomb the spinner gets a fixed width of 150dp; later versions wrap their
			// content with 150dp as the minimum width.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				spinner.setLayoutParams(new ViewGroup.LayoutParams(
						Utils.convertDpToPixel(150, ActivitySousCategories.this), ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				spinner.setMinimumWidth(Utils.convertDpToPixel(150, ActivitySousCategories.this));
			}
			spinner.setBackgroundResource(R.xml.background_spinner);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				spinner.setPopupBackgroundResource(R.drawable.background_main);
			}
			int padding5 = Utils.convertDpToPixel(5, this);
			// With padding5 = 10px this gives left 10, top 20, right 20, bottom 15 (1.5 times
			// padding5, truncated to int).
			spinner.setPadding(padding5, padding5*2, padding5*2,	(int) (padding5*1.5));
			
			ab.setCustomView(spinner);
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowCustomEnabled(true);
	
			initDropDown();
		} else {
			ab.setTitle(categorie.getTitre());
			ab.setDisplayShowTitleEnabled(true);
			ab.setDisplayShowCustomEnabled(false);
		}
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
		ab.setLogo(MethodsUtils.getHeaderIcon(this, getResources()));
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
	}
	
	/** Initialize PullToRefresh */
	private void initPullToRefresh() {
		// The first call creates the attacher and attaches the list; later calls, one per finished
		// request, only recolour the header so the list is not attached twice.
		if (mPullToRefreshAttacher == null)
		{
			PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
			options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0, this));
			mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
			mPullToRefreshAttacher.addRefreshableView(sousCategorieListView, onRefreshListener);
		} else {
			HeaderTransformer headerTransformer = (HeaderTransformer)mPullToRefreshAttacher.getHeaderTransformer();
			headerTransformer.setColor(ColorManager.getColor(0, this));
		}
	}
	
	/** Initialize view */
	private void initView() {
		// Returns early while the request has not filled the subcategory list, leaving the loader
		// visible until a later call.
		if (sousCategorieListView == null)
			return;

		if (categorie == null) {
			return;
		}

		if (categorie.getListSousCategories() == null || categorie.getListSousCategories().isEmpty())
			return;
		
		findViewById(R.id.loader).setVisibility(View.GONE);

		// Manage state
		int index = sousCategorieListView.getFirstVisiblePosition();
		View v = sousCategorieListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// On the first fill the list is wrapped in MasterPubAdapter with the "AdSense" key, plus
		// an animation adapter from ICS on. Later fills swap the list into the existing inner
		// adapter and notify the outer one.
		if (adapter == null) {
			SousCategorieAdapter sousCatAdapt = new SousCategorieAdapter(this, categorie.getListSousCategories());
			adapter = new MasterPubAdapter(this, sousCatAdapt, false, "AdSense");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AnimationCategoriesAdapter adapterAnim = new AnimationCategoriesAdapter(adapter);
				adapterAnim.setAbsListView(sousCategorieListView);
				sousCategorieListView.setAdapter(adapterAnim);
			} else {
				sousCategorieListView.setAdapter(adapter);
			}
			sousCategorieListView.setOnItemClickListener(sousCategorieClickListener);
		}
		else  {
			((SousCategorieAdapter)adapter.getAdapter()).setList(categorie.getListSousCategories());
			adapter.notifyDataSetChanged();
		}

		// Restore pos
		if (v != null)
			sousCategorieListView.setSelectionFromTop(index, top);
	}
	
	/**
	 * Launch amazon tagging
	 */
	public void amazonTag()
	{
		// Sent only for a connected user, and only when the Amazon flag is on.
		if (ConnexionManager.isConnected() && Constant.TAG_AMAZON) {
			User user = ConnexionManager.getUser();
			AmazonManager.sendUserTracking(categorie.getParentForum().getIdForum(), categorie.getId(),
					"category", "view", user.getNbPost(), user.getIdUser(),	user.getPseudoToUse(), user.getEncryptedEmail(), user.getHash());
		}
	}
	
	/**
	 * Initialize spinner
	 */
	public void initDropDown() {
		ArrayList<String> list = new ArrayList<String>();
	
		list.add(getString(R.string.categoryHome));
		list.add(categorie.getParentForum().getTitre());
		list.add(categorie.getTitre());
		spinner.setPrompt(categorie.getTitre());
		NavDropDownAdapter adapt = new NavDropDownAdapter(this, list);
		spinner.setAdapter(adapt);
		spinner.setOnItemSelectedListener(itemSelectedListener);
	}
	
	/** MANAGE TAG */
	/////////////////////////////////////////////////////////
	public synchronized void manageTag() {
		// With no title yet, tagging is deferred through hasToTag until the request's broadcast
		// arrives.
		if (categorie.getTitre() != null)
		{
			hasToTag = false;
			// Help categories are tagged without the forum name; others are tagged under "Forum"
			// plus the parent forum's title.
			if (categorie.getTitre().startsWith("Aide sur le fonctionnement des forums"))
			{
				TagHelper.getInstance(this).pushATPage("", "Listing sujets", categorie.getTitre(), "", "", "Listing sujets_"+categorie.getTitre(), "", "", "");
			}
			else 
			{
				TagHelper.getInstance(this).pushATPage("", "Listing sujets", "Forum " + categorie.getParentForum().getTitre(),  categorie.getTitre(), "", "Listing sujets " + categorie.getTitre(), "", "", "");
			}
			
			BatchHelper.tagScreen(BatchConstant.TAG_FORUM_SUB_CATEGORIES);
			
			// Event attributes: action, category id, forum title and category title.
			Map<String, String> dico = new HashMap<String, String>();
			dico.put(BatchConstant.EVENT_KEY_ACTION, BatchConstant.EVENT_RUBRIQUE_ACTION_LISTING_CATEGORY);
			dico.put(BatchConstant.EVENT_KEY_CONTENT_ID, categorie.getId());
			dico.put(BatchConstant.EVENT_KEY_FORUM, categorie.getParentForum().getTitre());
			dico.put(BatchConstant.EVENT_KEY_CATEGORY, categorie.getTitre());

			BatchHelper.tagEvent(BatchConstant.EVENT_RUBRIQUE, dico);
		}
		else
		{
			hasToTag = true;
		}
	}

	
	/* ACTIVITY METHODS */
	/////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent res) {
		super.onActivityResult(requestCode, resultCode, res);
		// A RESULT_OK from the topics screen closes this screen too, so the close moves up the
		// chain.
		if (resultCode == RESULT_OK) {
			// Finish myself
			finish();
			return;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Pass any configuration change to the pull to refresh attacher
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance closes at once instead of relaunching the request.
		if (savedInstanceState != null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.act_sous_categories);

		categorie = (Categorie) getIntent().getSerializableExtra("categorie");
		sousCategorieListView = (ListView) findViewById(R.id.sousCategories_listview);

		// The returned Categorie replaces the one from the intent and must be set before its id is
		// used in the filter below.
		categorie = ForumManager.getInstance(this).launchSousCategoriesRequest(categorie);

		IntentFilter filter = new IntentFilter("clubcara-end_req_sous_categories");
		filter.addAction("clubcarafinish-accueil");
		filter.addAction(CLOSE_SOUSCATEG + categorie.getId());
		registerReceiver(broadCastReceiver, filter);

		// Set action bar and Init Spinner
		initActionBar();

		// Init pull to refresh
		initPullToRefresh();
		
		// Init view
		initView();
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception is swallowed, for example when the receiver was never registered
			// because onCreate finished early.
			unregisterReceiver(broadCastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finish myself
			finish();
			return true;
		}
		// Every menu item is reported as handled, and super is never called.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground re-applies the forum palette, tags the page, sets the ad
		// targeting and reloads the ad. An interstitial is prepared only while CustomApp reports
		// none shown.
		ColorManager.setPalette(this, categorie.getParentForum().getColor());
		manageTag();
		setDynamicTag(categorie.getParentForum().getTitre());
		setWebUrl(categorie.getWebUrl());
		setCustomTagKey("AdSense");
		reloadPub();
		amazonTag();
		if (!CustomApp.isInterstitialShowned()){prepareInterstitial();}
	}
}
