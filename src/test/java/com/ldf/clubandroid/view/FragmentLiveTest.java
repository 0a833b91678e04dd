package com.ldf.clubandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentLiveTest extends ServerTest {

	/**
	 * One user object used as both author and owner of entries, so the built sentences name the
	 * same person.
	 */
	private static final String BOB = "{\"id\":2,\"pseudo\":\"Bob\",\"pseudo_rewritten\":\"bob\"}";

	/**
	 * The feed paths use the rewritten name from the auth reply, so both replies must agree for
	 * the feeds to be answered.
	 */
	private GlobalClubDrawer openLive(String me, String friends) throws Exception {
		answer("GET", "/api/auth", "{\"resource\":{\"pseudo\":\"Alice\",\"pseudo_rewritten\":\"alice\",\"id\":7,\"hash\":\"h\"}}");
		// The broadcast listener is set before signIn so the connection notice cannot be missed;
		// get waits for it.
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Alice", "secret"));
		connexion.get();
		answer("GET", "/api/users/alice/feed/all/", me);
		answer("GET", "/api/users/alice/friends/feed/all/", friends);
		GlobalClubDrawer activity = Robolectric.buildActivity(GlobalClubDrawer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("clubcara://live"))).setup().get();
		Start.run(600);
		return activity;
	}

	/**
	 * Index 0 is the own feed and index 1 the friends' feed, in the child fragment manager's
	 * order.
	 */
	private static ListView tab(GlobalClubDrawer activity, int position) {
		Fragment live = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return (ListView) live.getChildFragmentManager().getFragments().get(position).getView().findViewById(R.id.mp_thread_listview);
	}

	private static String texte(ListView list, int position) {
		return ((LiveItem) list.getItemAtPosition(position)).getTexte();
	}

	/**
	 * The count goes into results_count apart from the number of items sent, so a test can claim
	 * more results than it sends, as the paging test does with 25 for one item.
	 */
	private static String feed(int count, String... items) {
		return "{\"resource\":{\"resources\":[" + String.join(",", items) + "],\"results_count\":" + count + "}}";
	}

	@Test
	public void liveShowsBothFeedsAndOpensTheArticleOrPhoto() throws Exception {
		GlobalClubDrawer activity = openLive(feed(2,
				"{\"id\":\"1\",\"type\":\"article\",\"title\":\"Essai\",\"user\":" + BOB + ",\"owner\":" + BOB + ",\"url_comment\":\"http://x/api/a/9/\"}",
				"{\"id\":\"2\",\"type\":\"photo\",\"user\":" + BOB + ",\"url_comment\":\"http://x/api/p/5/\"}"),
				feed(1, "{\"id\":\"3\",\"type\":\"friend\",\"user\":" + BOB + ",\"owner\":{\"pseudo\":\"Carla\"}}"));
		assertEquals(Arrays.asList("Moi", "Mes amis"), Start.texts(activity.findViewById(R.id.live_indicator)));
		// The test passes as long as this call on a fresh instance does not throw.
		new FragmentLive().setPubVisible(false); // avant que sa vue soit créée
		assertEquals("Bob a publié un article : Essai", texte(tab(activity, 0), 0));
		assertEquals("Bob a ajouté une photo", texte(tab(activity, 0), 1));
		assertEquals("Bob est maintenant ami avec Carla", texte(tab(activity, 1), 0));

		// l'article s'ajoute une fois au blog de son auteur
		UserManager.getInstance(context).getUser("bob").setListeFeedBlog(1, Arrays.asList(new BlogItem(new JSONObject("{\"id\":\"8\"}"))));
		answer("GET", "/api/a/9/", "{\"resource\":{\"id\":\"9\",\"title\":\"Essai\"}}");
		// Clicking the article entry fetches its url_comment (/api/a/9/) and opens the fetched
		// article for its author.
		shadowOf(tab(activity, 0)).performItemClick(0);
		Start.run(500);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityArticleDetail.class.getName(), article.getComponent().getClassName());
		assertEquals("9", ((BlogItem) article.getSerializableExtra("article")).getId());
		assertEquals("bob", article.getStringExtra("pseudo"));
		List<BlogItem> blog = UserManager.getInstance(context).getUser("bob").getFeedBlog();
		assertEquals(2, blog.size());
		assertEquals("9", blog.get(1).getId());

		answer("GET", "/api/p/5/", "{\"resource\":{\"id\":\"5\",\"url\":\"http://x/5.jpg\"}}");
		shadowOf(tab(activity, 0)).performItemClick(1);
		Start.run(500);
		assertEquals(ActivityGalleryPhotos.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Right after the photo opens the pager is hidden; moving the main looper on by 250 ms
		// makes it shown again.
		assertFalse(activity.findViewById(R.id.live_pager).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(activity.findViewById(R.id.live_pager).isShown());
	}

	@Test
	public void theFooterLoadsTheNextPageAndAFailedOpeningSaysSo() throws Exception {
		// No reply is registered for this entry's url_comment in this test; opening it below is
		// expected to end in a toast.
		String item = "{\"id\":\"1\",\"type\":\"status\",\"title\":\"En route\",\"user\":" + BOB + ",\"url_comment\":\"http://x/api/gone/\"}";
		GlobalClubDrawer activity = openLive(feed(25, item), feed(0));
		ListView list = tab(activity, 0);
		// results_count 25 with one item gives two rows, the item and a footer; clicking the
		// footer at position 1 asks for page 2, which returns the same one-item feed, giving three
		// rows.
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		Start.run(500);
		assertEquals("2", request("GET", "/api/users/alice/feed/all/").getRequestUrl().queryParameter("page"));
		assertEquals(3, list.getCount());
		// The friends' feed has no results, so the empty text is shown in the textErreur view next
		// to that tab's list.
		assertEquals("Aucune activité.", ((TextView) ((View) tab(activity, 1).getParent()).findViewById(R.id.textErreur)).getText().toString());

		shadowOf(list).performItemClick(0);
		Start.run(500);
		// The failed opening must show a toast and leave the pager visible.
		assertNotNull(ShadowToast.getLatestToast());
		assertTrue(activity.findViewById(R.id.live_pager).isShown());
	}

	@Test
	public void pagesAndClicksReachTheTrackerThroughTheTagManager() throws Exception {
		GlobalClubDrawer activity = openLive(feed(0), feed(0));
		List<String> hits = CustomApp.getAtTracker(activity).getSentHits();
		// The last hit after opening is the page hit for the own-feed tab; the hit itself is the
		// failure message.
		assertTrue(hits.get(hits.size() - 1), hits.get(hits.size() - 1).contains("p=Live::Moi&"));
		TagHelper.getInstance(activity).pushATClic("Compte", "Envoyer");
		TagHelper.getInstance(activity).pushATNavigation("Menu", "Live");
		// The click and navigation pushes add two hits in that order, ending in click=A and
		// click=N.
		assertTrue(hits.get(hits.size() - 2).endsWith("p=Compte::Envoyer&s2=3&click=A"));
		assertTrue(hits.get(hits.size() - 1).endsWith("p=Menu::Live&s2=3&click=N"));
	}
}
