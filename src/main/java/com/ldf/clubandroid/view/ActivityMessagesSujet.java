package com.ldf.clubandroid.view;

import android.content.ActivityNotFoundException;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.dialog.DialogSignalerPost;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.master.MasterBannerActivity;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.wrapper.FooterWrapper;
import com.ldf.clubandroid.wrapper.MessageSujetWrapper;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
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
 * Messages du sujet de l'extra "sujet", par pages de ForumManager.MESSAGE_PER_PAGE, les plus anciens d'abord.
 * Menu : répondre, suivre le sujet ; le bouton d'options d'un message le signale. Se recharge sur
 * "clubcara-need-message-sujet-refresh" et après une réponse envoyée, se ferme sur "clubcarafinish-accueil".
 */
public class ActivityMessagesSujet extends MasterBannerActivity
{
	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	private static final int MENU_REPONDRE = 1;
	private static final int MENU_SUIVRE = 2;

	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	private Sujet sujet;
	private int page = 1;
	private List<MessageSujet> messages = new ArrayList<MessageSujet>();
	private View footer;
	private FooterWrapper footerWrapper;
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/* LISTENERS */
	/////////////////////////////////////////////////////////
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("clubcarafinish-accueil".equals(action)) {
				finish();
			} else if (ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET.equals(action)) {
				refreshData();
			} else if (ForumManager.NOTIF_ERR_REQUEST.equals(action)) {
				// Hors ligne : les pages du cache
				refreshData();
				if (messages.isEmpty()) {
					showInfo(R.string.postErrorLoading);
				}
			} else if (ForumManager.NOTIF_FAVORIS_OK.equals(action)) {
				Toast.makeText(context, intent.getBooleanExtra("isFav", false) ? R.string.messagesSuivi : R.string.messagesNonSuivi, Toast.LENGTH_SHORT).show();
				chargerPage(page);
			} else if (ForumManager.NOTIF_FAVORIS_ERR.equals(action)) {
				Toast.makeText(context, R.string.messagesSuiviErreur, Toast.LENGTH_SHORT).show();
			} else {
				// Sujet à recharger, réponse envoyée
				chargerPage(page);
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
				footerWrapper.getPlusView().setVisibility(View.GONE);
				footerWrapper.getLoadingView().setVisibility(View.VISIBLE);
				chargerPage(messages.size() / ForumManager.MESSAGE_PER_PAGE + 1);
			}
		}
	};

	private View.OnClickListener signalerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogSignalerPost.newInstance((MessageSujet) v.getTag(R.id.KEYS_1)).show(getSupportFragmentManager(), "DialogSignaler");
		}
	};

	private WebViewClient liens = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = GlobalClubDrawer.getPushIntent(url, ActivityMessagesSujet.this);
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		private Calendar calendar = Calendar.getInstance();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public MessageSujet getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageSujetWrapper wrapper;
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMessagesSujet.this).inflate(R.layout.item_message_sujet, parent, false);
				wrapper = new MessageSujetWrapper(convertView);
				convertView.setTag(R.id.KEYS_0, wrapper);
				wrapper.getMessageSujetText().setWebViewClient(liens);
				wrapper.getMessageSujetOptions().setOnClickListener(signalerClick);
			} else {
				wrapper = (MessageSujetWrapper) convertView.getTag(R.id.KEYS_0);
			}
			MessageSujet message = getItem(position);
			int fond = getResources().getColor(position % 2 == 1 ? R.color.forum_background_2 : R.color.forum_background);
			wrapper.getSelView().setBackgroundColor(fond);
			wrapper.getMessageSujetText().setBackgroundColor(fond);
			wrapper.getMessageSujetAuteurText().setText(message.getAuteur());
			wrapper.getMessageSujetDateText().setText(message.getDateString(ActivityMessagesSujet.this, calendar));
			wrapper.getMessageSujetView().initializeView(Utils.getUrlResizeDip(message.getAvatar(), 48, 48, ActivityMessagesSujet.this));
			wrapper.getMessageSujetText().loadDataWithBaseURL(null, message.getContenu(), "text/html", "utf-8", null);
			wrapper.getMessageSujetOptions().setTag(R.id.KEYS_1, message);
			return convertView;
		}
	};

	/* METHODS */
	/////////////////////////////////////////////////////////
	private void chargerPage(int pageDemandee) {
		page = pageDemandee;
		sujet = ForumManager.getInstance(this).launchMessagesRequest(sujet, page);
	}

	/** Forum du sujet, null pour un sujet sans sous-catégorie (drapeaux, lien) */
	private Forum getForum() {
		return sujet.getParentSousCategorie() == null ? null : sujet.getParentSousCategorie().getParentCategorie().getParentForum();
	}

	private void initActionBar() {
		ActionBar ab = getSupportActionBar();
		if (getForum() != null) {
			ColorManager.setPalette(this, getForum().getColor());
		}
		ab.setTitle(sujet.getTitre());
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));
		}
	}

	/**
	 * Messages des pages chargées, de la première à la page courante
	 */
	private void refreshData() {
		mPullToRefreshAttacher.setRefreshComplete();
		List<MessageSujet> pages = new ArrayList<MessageSujet>();
		for (int p = 1; p <= page && sujet.getListMessages(p) != null; p++) {
			pages.addAll(sujet.getListMessages(p));
		}
		messages = pages;
		getSupportActionBar().setTitle(sujet.getTitre());
		showInfo(messages.isEmpty() ? R.string.postErrorEmpty : 0);
		footerWrapper.getLoadingView().setVisibility(View.GONE);
		footerWrapper.getPlusView().setVisibility(View.VISIBLE);
		footer.setVisibility(messages.size() < sujet.getNbMessages() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		supportInvalidateOptionsMenu();
	}

	private void showInfo(int message) {
		MethodsUtils.showInfo(getWindow().getDecorView(), message);
	}

	/* ACTIVITY METHODS */
	/////////////////////////////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.act_messages_sujet);

		sujet = (Sujet) getIntent().getSerializableExtra("sujet");
		initActionBar();

		ListView listView = (ListView) findViewById(R.id.mp_thread_listview);
		footer = LayoutInflater.from(this).inflate(R.layout.item_plus_com, listView, false);
		footerWrapper = new FooterWrapper(footer, this);
		footerWrapper.getPlusView().setText(R.string.messagesMore);
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClick);

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0, this));
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
		mPullToRefreshAttacher.addRefreshableView(listView, onRefreshListener);

		IntentFilter filter = new IntentFilter(ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET);
		filter.addAction(ForumManager.NOTIF_ERR_REQUEST);
		filter.addAction(ForumManager.NOTIF_MESSAGE_SUJET_REFRESH);
		filter.addAction(ForumManager.NOTIF_FAVORIS_OK);
		filter.addAction(ForumManager.NOTIF_FAVORIS_ERR);
		filter.addAction(ConnexionManager.NOTIF_POST_MESSAGE_SUJET_OK);
		filter.addAction("clubcarafinish-accueil");
		registerReceiver(broadCastReceiver, filter);

		chargerPage(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REPONDRE, 0, R.string.messagesRepondre).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SUIVRE, 0, sujet.isFavori() ? R.string.messagesNePlusSuivre : R.string.messagesSuivre);
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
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
		} else if (!ConnexionManager.isConnected()) {
			Toast.makeText(this, R.string.connexionRequise, Toast.LENGTH_SHORT).show();
		} else if (item.getItemId() == MENU_REPONDRE) {
			startActivity(new Intent(this, ActivityEcrirePost.class)
					.putExtra("type_post", ActivityEcrirePost.TYPE_REPONSE)
					.putExtra("parent_post", sujet));
		} else if (item.getItemId() == MENU_SUIVRE) {
			ForumManager.getInstance(this).executeFavoris(!sujet.isFavori(), sujet);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getForum() != null) {
			ColorManager.setPalette(this, getForum().getColor());
			setDynamicTag(getForum().getTitre());
		}
		reloadPub();
		if (!CustomApp.isInterstitialShowned()) {
			prepareInterstitial();
		}
	}
}
