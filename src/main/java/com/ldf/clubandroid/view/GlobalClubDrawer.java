/*
 * Hosts the app's main screen: a navigation drawer whose entries are scheme urls, and a content
 * frame that shows the fragment for the chosen entry. showScreen maps a menu url to a fragment and
 * swaps it in. getPushIntent turns any other url into an Intent for another activity, or back into
 * this activity. A forum link whose forum, category or sub-category is not loaded yet is kept in
 * lienForum. chargerLienForum then asks ForumManager for the missing level, and the broadcast
 * receiver retries the link when that level arrives. currentUrl survives recreation through the
 * saved state, and initMenu must run before any showScreen because showScreen uses menuAdapter.
 */
package com.ldf.clubandroid.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ldf.clubandroid.adapter.ApplicationsAdapter;
import com.ldf.clubandroid.adapter.MenuAdapter;
import com.ldf.clubandroid.custom.HeaderTransformer;
import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.manager.DataManager;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.master.MasterApplication;
import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.lamosel.c2dm.PushSetupActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Ecran principal : le menu du tiroir (MenuManager) et l'écran de l'entrée choisie. Il route aussi les
 * urls clubcara:// (getPushIntent).
 */
public class GlobalClubDrawer extends MasterApplication
{
	/* CONSTANTES */
	/////////////////////////////////////////////////////////
	private static final String SCHEME = Constant.APP_SCHEME + "://";
	// Ecrans du menu : clubcara://<écran>
	private static final List<String> ECRANS_MENU = Arrays.asList("forum", "compte", "message", "amis", "live",
			"applications", "confidentialite", "push");
	/**
	 * Request code checked in onActivityResult; the code that starts the picture picker must pass
	 * this same value.
	 */
	private static final int PICTURE_AVATAR = 122;

	/* ATTRIBUTES */
	/////////////////////////////////////////////////////////
	private DrawerLayout drawerLayout;
	private ListView menuListView;
	private MenuAdapter menuAdapter;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Url of the menu screen on display, null until a showScreen call succeeds; it restores the
	 * selection in initMenu and redraws the screen after login or logout.
	 */
	private String currentUrl;
	// Lien du forum qui attend son niveau (forums, catégories ou sous-catégories), et le niveau déjà demandé
	private String lienForum;
	/**
	 * Set to -1 when a new link is stored, then to 0, 1 or 2 as forums, categories or
	 * sub-categories are requested. chargerLienForum skips any level at or below it, so each level
	 * is requested once per link.
	 */
	private int niveauLienForum;
	/**
	 * Needs onConfigurationChanged forwarded to it, which onConfigurationChanged below does.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

	/* LISTENERS */
	/////////////////////////////////////////////////////////
	private AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			drawerLayout.closeDrawer(menuListView);
			// The item's url goes through the same routing as a deep link, including the login
			// gate.
			showScreen(menuAdapter.getItemAtPosition(pos).getUrl());
		}
	};

	/**
	 * Registered in onCreate for six actions. Whatever is neither the menu notification nor a
	 * login change is one of the three ForumManager end-of-request actions, and it only matters
	 * while a forum link is pending.
	 */
	private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MenuManager.NOTIF_MENU_INIT.equals(intent.getAction())) {
				initMenu();
			} else if (ConnexionManager.NOTIF_CONNEXION.equals(intent.getAction()) || ConnexionManager.NOTIF_DECONNEXION.equals(intent.getAction())) {
				// Connexion ou déconnexion : titres du menu, et écran du compte / identification
				menuAdapter.notifyDataSetChanged();
				if (currentUrl != null) {
					// Reshowing the same url lets showScreen switch between FragmentIdentifier and
					// the member screen. The fragment class changes, so the fragment is replaced.
					showScreen(currentUrl);
				}
			} else if (lienForum != null) {
				// Forums, catégories ou sous-catégories chargés : le lien du forum en attente
				ouvrirLien(lienForum);
			}
		}
	};

	/* INIT METHODS */
	/////////////////////////////////////////////////////////
	private void initMenu() {
		// Rebuilds the adapter each time the menu is reinitialised, so the selection has to be set
		// again afterwards.
		MenuManager.getInstance(this).initMenu();
		menuAdapter = new MenuAdapter(this, MenuManager.getInstance(this).getItemsMenu());
		menuListView.setAdapter(menuAdapter);
		if (currentUrl != null) {
			menuAdapter.setSelectedByTag(currentUrl);
		}
	}

	private void initPullToRefresh() {
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		// The pull-to-refresh header takes the colour that ColorManager returns for index 0.
		options.headerTransformer = new HeaderTransformer(ColorManager.getColor(0, this));
		mPullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher.get(this, options);
	}

	/**
	 * Ouvre l'url reçue (lien clubcara:// ou menu), sinon le premier écran du menu.
	 */
	private void openIntent(Intent intent) {
		// Null when the activity was started without data, for example from the launcher.
		String url = intent.getDataString();
		// Menu urls are shown here. Anything else (member page, forum link, web link) goes to
		// ouvrirLien.
		if (url != null && !showScreen(url)) {
			ouvrirLien(url);
		}
		// Falls back to the first menu entry only while nothing is displayed. For example, a first
		// launch on a member-page link starts ActivityCompte, and the first entry is shown behind
		// it.
		if (currentUrl == null && !MenuManager.getInstance(this).getItemsMenu().isEmpty()) {
			showScreen(MenuManager.getInstance(this).getItemsMenu().get(0).getUrl());
		}
	}

	/**
	 * Ouvre l'écran d'un lien. Un lien du forum dont le niveau n'est pas encore chargé (getForumIntent le renvoie ici)
	 * attend que ForumManager le charge, puis les broadcasts du forum le rouvrent.
	 */
	private void ouvrirLien(String url) {
		Intent push = getPushIntent(url, this);
		// A link that showScreen did not handle and that still resolves to this activity is
		// treated as a forum link waiting for data.
		if (push != null && new ComponentName(this, GlobalClubDrawer.class).equals(push.getComponent())) {
			// Repeating the same link keeps the level already requested, so a new broadcast does
			// not send the same request twice.
			if (!url.equals(lienForum)) {
				lienForum = url;
				niveauLienForum = -1;
			}
			chargerLienForum(Uri.parse(url).getPathSegments());
		} else {
			// The link is resolved or unknown. Clearing it stops later forum broadcasts from
			// reopening it. An unknown url (push null) does nothing.
			lienForum = null;
			if (push != null) {
				startActivity(push);
			}
		}
	}

	/**
	 * Demande à ForumManager le niveau qui manque au lien du forum en attente : les forums, les catégories du forum
	 * ou les sous-catégories de la catégorie, chacun une seule fois.
	 */
	private void chargerLienForum(List<String> chemin) {
		// chemin holds 2 to 4 segments, as checked by getPushIntent. For a link with forum 7,
		// category 12 and sub-category 30: if forum 7 is absent, the level is 0 and forums are
		// requested. After the broadcast the forum is found but the category is not, so the level
		// is 1. Then the level is 2.
		Forum forum = getForum(this, chemin.get(0));
		Categorie categorie = forum == null ? null : getCategorie(forum, chemin.get(1));
		int niveau = categorie != null ? 2 : forum != null ? 1 : 0;
		// Also covers broadcasts sent for requests made by other screens: the level found is the
		// same, so no request is repeated.
		if (niveau <= niveauLienForum) {
			return;
		}
		niveauLienForum = niveau;
		if (categorie != null) {
			ForumManager.getInstance(this).launchSousCategoriesRequest(categorie);
		} else if (forum != null) {
			ForumManager.getInstance(this).launchCategoriesRequest(forum);
		} else {
			ForumManager.getInstance(this).launchForumsRequest();
		}
	}

	/**
	 * Affiche l'écran d'une url du menu. Les écrans réservés aux membres montrent l'identification tant que
	 * l'utilisateur n'est pas connecté.
	 * @return false si l'url n'est pas une url du menu
	 */
	private boolean showScreen(String url) {
		// Null for urls that are not in the menu. The routing below still handles the fixed
		// screens.
		HideMenuItem item = MenuManager.getInstance(this).getItemMenu(url);
		boolean connecte = ConnexionManager.isConnected();
		Fragment fragment;
		// Opens a separate activity, leaving currentUrl, the selection and the title unchanged.
		if ("clubcara://push".equals(url)) {
			startActivity(new Intent(this, PushSetupActivity.class));
			return true;
		} else if (!connecte && ("clubcara://compte".equals(url) || (item != null && item.isConnectionOnly()))) {
			fragment = new FragmentIdentifier();
		} else if ("clubcara://compte".equals(url)) {
			fragment = new FragmentCompte();
		} else if ("clubcara://live".equals(url)) {
			fragment = new FragmentLive();
		} else if ("clubcara://confidentialite".equals(url)) {
			fragment = new FragmentConfidentiel();
		} else if ("clubcara://applications".equals(url)) {
			fragment = new FragmentApplications();
		} else if ("clubcara://message".equals(url)) {
			fragment = new FragmentMPThread();
		} else if ("clubcara://amis".equals(url)) {
			fragment = new FragmentAmis();
		} else if ("clubcara://forum".equals(url)) {
			fragment = new ActivityCategories();
		} else {
			return false;
		}

		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Avoids recreating the same screen. After a login, the url is the same but the class
		// changes from FragmentIdentifier to FragmentCompte, so the fragment is replaced.
		// commitAllowingStateLoss lets calls made from broadcasts after the state is saved go
		// through without an exception.
		if (!(url.equals(currentUrl) && current != null && current.getClass() == fragment.getClass())) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
		}
		currentUrl = url;
		menuAdapter.setSelectedByTag(url);
		if (item != null) {
			// The title depends on the connection state, which is read once above.
			getSupportActionBar().setTitle(connecte ? item.getTitre() : item.getTitreNonConnecte());
		}
		return true;
	}

	/* ROUTAGE */
	/////////////////////////////////////////////////////////
	/**
	 * Intent de l'écran d'une url : clubcara://<écran du menu>, clubcara://webapp/<url http>,
	 * clubcara://compte/<pseudo> (page d'un membre), clubcara://article/<pseudo>/<id> (article de blog),
	 * clubcara://photo/<pseudo>/<id> (photo d'un membre),
	 * clubcara://forum/<forum>/<catégorie>[/<sous-catégorie>[/<sujet>]], liens http.
	 * @return null pour une url inconnue
	 */
	public static Intent getPushIntent(String url, Context context) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// Any scheme other than http, https or the app scheme is unknown.
		if (!url.startsWith(SCHEME)) {
			return null;
		}
		if (url.startsWith(SCHEME + "webapp/")) {
			// The rest of the url after the webapp/ prefix is parsed as the address to view.
			return new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring((SCHEME + "webapp/").length())));
		}
		Uri uri = Uri.parse(url);
		List<String> chemin = uri.getPathSegments();
		// Menu screens only match with no path. The data is cut down to the scheme plus host, and
		// the flags bring the running drawer to the front through onNewIntent.
		if (chemin.isEmpty() && ECRANS_MENU.contains(uri.getHost())) {
			return new Intent(context, GlobalClubDrawer.class).setData(Uri.parse(SCHEME + uri.getHost()))
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// Segment counts must match exactly; any other count falls through to null.
		if ("compte".equals(uri.getHost()) && chemin.size() == 1) {
			return new Intent(context, ActivityCompte.class).putExtra("pseudo", chemin.get(0));
		}
		if ("photo".equals(uri.getHost()) && chemin.size() == 2) {
			return new Intent(context, ActivityGalleryPhotos.class).putExtra("pseudo", chemin.get(0)).putExtra("photo", chemin.get(1));
		}
		if ("article".equals(uri.getHost()) && chemin.size() == 2) {
			return new Intent(context, ActivityArticleDetail.class).putExtra("pseudo", chemin.get(0))
					.putExtra("article", new BlogItem(new JSONObject(Collections.singletonMap("id", chemin.get(1)))));
		}
		if ("forum".equals(uri.getHost()) && chemin.size() >= 2 && chemin.size() <= 4) {
			return getForumIntent(context, uri);
		}
		return null;
	}

	/**
	 * Catégorie (clubcara://forum/<forum>/<catégorie>) ou sous-catégorie (.../<sous-catégorie>) de ForumManager. Tant
	 * que le niveau qui la tient n'est pas chargé, le lien va à GlobalClubDrawer, qui le charge puis l'ouvre ; un id
	 * que le niveau chargé n'a pas donne null. Un sujet (.../<sujet>) s'ouvre toujours, rattaché à sa sous-catégorie
	 * si elle est chargée.
	 */
	private static Intent getForumIntent(Context context, Uri uri) {
		// The caller guarantees 2 to 4 segments, so indexes 0 and 1 always exist.
		List<String> chemin = uri.getPathSegments();
		Forum forum = getForum(context, chemin.get(0));
		Categorie categorie = forum == null ? null : getCategorie(forum, chemin.get(1));
		if (categorie != null && chemin.size() == 2) {
			return new Intent(context, ActivitySousCategories.class).putExtra("categorie", categorie).putExtra("fromDeepLink", true);
		}
		SousCategorie trouvee = null;
		// Index 2 is only read when a category was found and the path has more than two segments;
		// two segments with a found category have already returned above.
		if (categorie != null && categorie.getListSousCategories() != null) {
			for (SousCategorie sousCategorie : categorie.getListSousCategories()) {
				if (sousCategorie.getId().equals(chemin.get(2))) {
					trouvee = sousCategorie;
					break;
				}
			}
		}
		// A topic link never returns null. The Sujet gets a null sub-category when that
		// sub-category is not loaded.
		if (chemin.size() == 4) {
			return getSujetIntent(context, trouvee, chemin);
		}
		if (trouvee != null) {
			return new Intent(context, ActivitySujets.class).putExtra("sous_categorie", trouvee);
		}
		// Checks whether the level that should hold the missing id is loaded. If forum 7 has
		// loaded categories without id 12, the result is null. If its category list is still
		// empty, the link comes back to the drawer to be loaded.
		boolean charge = categorie != null ? categorie.getListSousCategories() != null
				: forum != null ? !forum.getListCategories().isEmpty() : !ForumManager.getInstance(context).getListForums().isEmpty();
		return charge ? null : new Intent(context, GlobalClubDrawer.class).setData(uri)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Linear search through the forums ForumManager already holds; null when the id is absent or
	 * the forums are not loaded.
	 */
	private static Forum getForum(Context context, String id) {
		for (Forum forum : ForumManager.getInstance(context).getListForums()) {
			if (forum.getId().equals(id)) {
				return forum;
			}
		}
		return null;
	}

	/**
	 * Searches only the categories already loaded for this forum.
	 */
	private static Categorie getCategorie(Forum forum, String id) {
		for (Categorie categorie : forum.getListCategories()) {
			if (categorie.getId().equals(id)) {
				return categorie;
			}
		}
		return null;
	}

	/**
	 * Sujet clubcara://forum/<forum>/<catégorie>/<sous-catégorie>/<sujet>, chargé par ActivityMessagesSujet
	 */
	private static Intent getSujetIntent(Context context, SousCategorie sousCategorie, List<String> chemin) {
		Map<String, String> json = new HashMap<String, String>();
		json.put("id", chemin.get(3));
		// The topic address is the sub-categories url template with the forum and category ids
		// filled in, followed by the sub-category id, topics/, the topic id and a final slash.
		json.put("href", ForumManager.URL_SOUS_CATEGORIES.replace("__ID_FORUM__", chemin.get(0)).replace("__ID_CATE__", chemin.get(1))
				+ chemin.get(2) + "/topics/" + chemin.get(3) + "/");
		return new Intent(context, ActivityMessagesSujet.class).putExtra("sujet", new Sujet(sousCategorie, new JSONObject(json)));
	}

	/**
	 * Gives fragments access to the shared pull-to-refresh attacher.
	 */
	public uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher getmPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	/* ACTIVITY METHODS */
	/////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo choisie pour l'avatar (FragmentCompteProfil)
		if (requestCode == PICTURE_AVATAR && resultCode == RESULT_OK) {
			// The picture is uploaded only when the picker returns RESULT_OK.
			ActivitySelectPicture.uploadPicture(this, data, true);
		}
		// Connexions Facebook / Google
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Every result is also forwarded to the login fragment when it is on screen.
		if (current instanceof FragmentIdentifier) {
			((FragmentIdentifier) current).onActivityResultCustom(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mPullToRefreshAttacher.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the drawer views below are looked up.
		setContentView(R.layout.act_drawer);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuListView = (ListView) findViewById(R.id.left_drawer);
		menuListView.setOnItemClickListener(menuClickListener);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawerOpen, R.string.drawerClose);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		initPullToRefresh();
		// Runs after menuListView exists, because initMenu sets its adapter.
		initMenu();

		IntentFilter filter = new IntentFilter(MenuManager.NOTIF_MENU_INIT);
		filter.addAction(ConnexionManager.NOTIF_CONNEXION);
		filter.addAction(ConnexionManager.NOTIF_DECONNEXION);
		filter.addAction(ForumManager.NOTIF_END_REQUEST_FORUMS);
		filter.addAction(ForumManager.NOTIF_END_REQUEST_CATEGORIES);
		filter.addAction(ForumManager.NOTIF_END_REQUEST_SOUS_CATEGORIES);
		// Registered before openIntent, so a forum request started by a deep link has its end
		// broadcast received.
		registerReceiver(broadCastReceiver, filter);

		// Reconnexion silencieuse depuis le cache
		ConnexionManager.getInstance(this).connect();

		// On recreation, currentUrl is set before showScreen. The fragment that was restored has
		// the same url and class, so it is kept, and only the selection and title are updated.
		if (savedInstanceState == null) {
			openIntent(getIntent());
		} else if (savedInstanceState.getString("url") != null) {
			currentUrl = savedInstanceState.getString("url");
			showScreen(currentUrl);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that case is only logged.
			unregisterReceiver(broadCastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent returns the latest link.
		setIntent(intent);
		openIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle take the home button first.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synchronises the toggle icon after the state has been restored.
		drawerToggle.syncState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null, which onCreate treats as no screen to restore.
		outState.putString("url", currentUrl);
	}

	/**
	 * Nos autres applications (DataManager), ouvertes dans le store.
	 */
	public static class FragmentApplications extends ListFragment
	{
		/**
		 * Rebuilds the list when DataManager broadcasts the applications. The list is only rebuilt
		 * while the fragment is still attached and has a view.
		 */
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getActivity() != null && getView() != null) {
					setListAdapter(new ApplicationsAdapter(getActivity(), DataManager.getInstance(getActivity()).getListApps()));
				}
			}
		};

		@Override
		public void onDestroyView() {
			try {
				// Pairs with the registration in onViewCreated.
				getActivity().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			super.onDestroyView();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			ApplicationItem app = (ApplicationItem) l.getItemAtPosition(position);
			try {
				// Opens the store page for the package. Devices without a store only log the
				// ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The receiver is registered before the request starts, so its reply is not missed.
			getActivity().registerReceiver(receiver, new IntentFilter(DataManager.INTENT_APPLICATIONS));
			DataManager.getInstance(getActivity()).getNosApplications();
		}
	}
}
