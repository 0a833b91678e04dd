/*
 * Shows one blog article and its comments in a pull-to-refresh list, and handles commenting,
 * voting and view counting. Loading is asynchronous: onCreate, pull-to-refresh and the footer row
 * ask UserManager to fetch the article, and results come back as broadcasts whose blog actions end
 * with the article's idSpecial. The receiver then switches the visible layout and rebuilds the
 * list through refreshData. The list holds the article HTML, then a "Bouton" marker row for
 * commenting, then comments, and the click listener tells rows apart by comparing items with the
 * strings "Bouton" and "Footer". Votes and views go out through ConnexionManager.sendViewVote and
 * come back as viewvote broadcasts.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.custom.TouchListView;
import com.ldf.clubandroid.dialog.DialogCommentaireFragment;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.clubandroid.utils.BatchConstant;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class ActivityArticleDetail extends MasterApplication {

	/**
	 * Replaced by the object each launchArticleGetting call returns, so the handlers always read
	 * the latest one.
	 */
	private BlogItem article;
	private TouchListView listView;
	private Calendar calendar;

	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Reloads with 1 as the third argument and redraws at once with isUpdating true, which leaves
	 * comments out of the list until the result broadcast arrives.
	 */
	private PullToRefreshAttacher.OnRefreshListener onRefreshListener = new PullToRefreshAttacher.OnRefreshListener() {
		@Override
		public void onRefreshStarted(View view) {
			article = UserManager.getInstance(ActivityArticleDetail.this)
					.launchArticleGetting(article, pseudo, 1);
			refreshData(0, true);
		}
	};

	private String pseudo;

	private String userTag;

	private AdapterView.OnItemClickListener OnListViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// equals on the row item means only marker strings match, never the HTML row or a
			// comment object.
			if (parent.getItemAtPosition(position).equals("Bouton")) {
				if (ConnexionManager.isConnected()) {
					DialogCommentaireFragment dialog = DialogCommentaireFragment
							.newInstance();
					Bundle args = new Bundle();
					args.putSerializable("item", article);
					args.putString("title", article.getTitle());
					args.putString("pseudo", pseudo);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "Commentaires");
				} else
					Toast.makeText(ActivityArticleDetail.this,
							R.string.connexionRequise, Toast.LENGTH_SHORT)
							.show();
			}
			else if (parent.getItemAtPosition(position).equals("Footer")) {

				// si l'adapter est initialisé et que on est pas en train de
				// charger
				if (((listView.getAdapter() != null))
						&& (!((CommentaireAdapter) listView.getAdapter())
								.isLoading())) {
					// Uses the two-argument launchArticleGetting, and notifyProgress shows loading
					// on the adapter. The isLoading check above prevents a second request while
					// one is pending.
					article = UserManager.getInstance(
							ActivityArticleDetail.this).launchArticleGetting(
							article, pseudo);
					((CommentaireAdapter) listView.getAdapter())
							.notifyProgress();
				}
			}

		}
	};

	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The pull indicator is stopped for every received action, including vote and view
			// results.
			mPullToRefreshAttacher.setRefreshComplete();

			String action = intent.getAction();
			// contains rather than equals, because the blog actions are registered with the
			// article's idSpecial appended, for example "clubcara-blog-ok-" followed by that id.
			if (action.contains("clubcara-blog-ok")) {
				showListView();
				refreshData(intent.getIntExtra("count", 0));
				initActionBar();
			} else if (action.contains("clubcara-blog-err")) {
				showInfo(true);

			} else if (action.equals("clubcara-viewvote-ok")) {

				// "nombre" carries the new total, and isVote picks the vote or the view counter.
				// Counts of 0 and 1 stay singular, for example "1 vote", and 2 or more gets "s".
				int nb = intent.getIntExtra("nombre", 0);
				if (intent.getBooleanExtra("isVote", false)) {
					article.setVote(nb);
					article.setHasVoted(true);
					((TextView) findViewById(R.id.nbVote))
							.setText(article.getVote()
									+ " vote"
									+ ((article.getVote() <= 1) ? "" : "s"));
				} else {
					article.setVues(nb);
					((TextView) findViewById(R.id.nbVues))
							.setText(article.getVues()
									+ " vue"
									+ ((article.getVues() <= 1) ? "" : "s"));
				}
			} else if (action.equals("clubcara-viewvote-err")) {
				// Only a failed vote re-enables the button, since onClick disabled it before
				// sending; a failed view count changes nothing visible.
				boolean isVote = intent.getBooleanExtra("isVote", false);
				if (isVote)
					findViewById(R.id.plusButton).setEnabled(true);
			}

		}
	};

	private void initActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setTitle(article.getTitle());
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
	}

	/**
	 * Takes listView, so it must run after onCreate has assigned it. The header colour comes from
	 * ColorManager index 0.
	 */
	private void initPullToRefresh() {
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0,this));
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher
				.get(this, options);
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);
		listView.setCustomTouchListener(mPullToRefreshAttacher);
	}

	/**
	 * With error true, shows the loading-error text and empties the adapter's list; with false,
	 * shows the empty-article text.
	 */
	private void showInfo(boolean error) {
		findViewById(R.id.loader).setVisibility(View.GONE);
		findViewById(R.id.headerLayout).setVisibility(View.GONE);
		findViewById(R.id.sepHeader).setVisibility(View.GONE);
		findViewById(R.id.erreurLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.VISIBLE);
		if (error) {
			((TextView) findViewById(R.id.textErreur))
					.setText(R.string.articleDetailErrorLoading);
			ListView liste = ((ListView) findViewById(R.id.listviewArticleDetail));
			CommentaireAdapter adapt = ((CommentaireAdapter) liste.getAdapter());
			if (adapt != null) {
				adapt.setList(new ArrayList<Object>(), 0);
			}
		} else {
			((TextView) findViewById(R.id.textErreur))
					.setText(R.string.articleDetailErrorEmpty);
		}

	}

	private void showListView() {
		findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.sepHeader).setVisibility(View.VISIBLE);
		findViewById(R.id.loader).setVisibility(View.GONE);
		findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.VISIBLE);
	}

	private void showLoad() {
		findViewById(R.id.headerLayout).setVisibility(View.GONE);
		findViewById(R.id.sepHeader).setVisibility(View.GONE);
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.erreurLayout).setVisibility(View.GONE);
		findViewById(R.id.listviewArticleDetail).setVisibility(View.GONE);
	}

	public void manageTag() {
		BatchHelper.tagScreen(BatchConstant.TAG_BLOG_DETAILS);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwarded so the pull-to-refresh header can adapt to the new configuration.
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An activity recreated with saved state is closed rather than rebuilt. This also skips
		// receiver registration, which onDestroy accounts for.
		if (savedInstanceState != null) {
			finish();
			return;
		}


		setContentView(R.layout.act_article_detail);

		calendar = Calendar.getInstance();

		article = (BlogItem) getIntent().getSerializableExtra("article");
		pseudo = getIntent().getStringExtra("pseudo");
		// With no pseudo and no logged-in user the activity finishes, but finish() does not stop
		// onCreate, so the code below still runs with a null pseudo.
		if (pseudo == null) {
			if (ConnexionManager.isConnected()) {
				pseudo = ConnexionManager.getUser().getPseudoToUse();
			} else
				finish();
		}

		userTag = getIntent().getStringExtra("user_tag");

		listView = (TouchListView) findViewById(R.id.listviewArticleDetail);

		// Blog actions are scoped to this article's idSpecial, so results for other articles are
		// not received here. The viewvote actions carry no id.
		IntentFilter ifilter = new IntentFilter("clubcara-blog-ok-"
				+ article.getIdSpecial());
		ifilter.addAction("clubcara-blog-err-" + article.getIdSpecial());
		ifilter.addAction("clubcara-viewvote-err");
		ifilter.addAction("clubcara-viewvote-ok");
		registerReceiver(broadCastReceiver, ifilter);
		
		initPullToRefresh();
		initActionBar();

		article = UserManager.getInstance(this).launchArticleGetting(article,
				pseudo, 1);
		// Only an article with an href is drawn right away and reported as viewed (false means a
		// view, not a vote), along with the current view count.
		if (article.getHref() != null) {
			refreshData(0, true);
			ConnexionManager.getInstance(this).sendViewVote(article.getId(),
					false, article.getHref(), article.getVues());
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Caught because the receiver is never registered when onCreate finished early on
			// saved state, and unregistering an unknown receiver throws IllegalArgumentException.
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
			finish();
			break;
		}
		// Returns true for every item, so any menu selection counts as handled.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen tag is sent on every resume, not only on first display.
		manageTag();
		getSupportActionBar().setBackgroundDrawable(
				MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));

		}

	}


	protected void refreshData(int count) {
		refreshData(count, false);
	}
	
	/**
	 * Rows are the HTML, then "Bouton", then the comments unless isUpdating is set. For example, 3
	 * comments give 5 rows, or 2 when updating. The adapter and click listener are created on the
	 * first call and updated through setList afterwards.
	 */
	protected void refreshData(int count, boolean isUpdating) {
		List<Object> list = new ArrayList<Object>();
		list.add(article.getHtml());
		list.add("Bouton");

		if(!isUpdating)
		{
			for (int i = 0; i < article.getListCom().size(); i++) {
				list.add(article.getListCom().get(i));
			}
		}

		if (listView.getAdapter() == null) {
			listView.setAdapter(new CommentaireAdapter(
							ActivityArticleDetail.this, list,count, isUpdating));
			listView.setOnItemClickListener(OnListViewClickListener);
		} else {
			((CommentaireAdapter) listView.getAdapter()).setList(list,count, isUpdating);
		}
		
		((TextView) findViewById(R.id.nbVote)).setText(String.format(
				getString(R.string.articleDetailVote), article.getVote(),
				article.getVote() > 1 ? "s" : ""));
		((TextView) findViewById(R.id.nbVues)).setText(String.format(
				getString(R.string.articleDetailView), article.getVues(),
				article.getVues() <= 1 ? "" : "s"));
		((TextView) findViewById(R.id.date)).setText(article
				.getDateString(this,calendar));
		// Voting is allowed only while the article is not marked as voted.
		findViewById(R.id.plusButton).setEnabled(!article.isHasVoted());
		findViewById(R.id.plusButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ConnexionManager.isConnected()) {
							// Disabled before sending so repeated taps send no extra votes; the
							// viewvote-err broadcast re-enables it.
							findViewById(R.id.plusButton).setEnabled(false);
							ConnexionManager.getInstance(
									ActivityArticleDetail.this)
									.sendViewVote(article.getId(), true,
											article.getHref(),
											article.getVote());
						} else {
							Toast.makeText(ActivityArticleDetail.this,
									R.string.connexionRequise,
									Toast.LENGTH_SHORT).show();

						}
					}
				});
	}

}
