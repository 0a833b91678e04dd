package com.ldf.forummodule.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ldf.ServerTest;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ForumManagerTest extends ServerTest {

	static final String FORUMS = "{\"resource\":{\"resources\":[{\"id\":\"1\",\"title\":\"Mécanique\",\"color\":\"#2266aa\",\"position\":1},"
			+ "{\"id\":\"2\",\"title\":\"Voyages\",\"color\":\"#aa6622\",\"position\":2}],\"results_count\":2}}";
	static final String CATEGORIES = "{\"resource\":{\"resources\":[{\"id\":\"10\",\"title\":\"Moteur\",\"position\":1}],\"results_count\":1}}";
	static final String SOUS_CATEGORIES = "{\"resource\":{\"resources\":[{\"id\":\"100\",\"title\":\"Vidange\"}],\"results_count\":1}}";

	static String topics(int count) {
		StringBuilder sb = new StringBuilder("{\"resource\":{\"resources\":[");
		for (int i = 0; i < count; i++)
			sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(500 + i).append("\",\"title\":\"Sujet ").append(i)
					.append("\",\"href\":\"http://www.motorboard.example/api/forums/1/topics/").append(500 + i).append("/\",\"user\":{\"pseudo\":\"Bob\"}}");
		return sb.append("],\"results_count\":45}}").toString();
	}

	static final String POSTS = "{\"resource\":{\"resources\":[{\"id\":\"1\",\"content\":\"Premier\",\"date\":\"2026-01-02T10:00:00\",\"user\":{\"pseudo\":\"Bob\"}},"
			+ "{\"id\":\"2\",\"content\":\"Second\",\"date\":\"2026-01-02T11:00:00\",\"user\":{\"pseudo\":\"Alice\"}}],\"results_count\":2}}";

	@Test
	public void browsesTheForumTree() throws Exception {
		ForumManager forums = ForumManager.getInstance(context);
		answer("GET", "/api/forums/", FORUMS);
		Broadcast fini = listen(ForumManager.NOTIF_END_REQUEST_FORUMS);
		forums.launchForumsRequest();
		fini.get();
		assertEquals(2, forums.getListForums().size());
		Forum forum = forums.getListForums().iterator().next();
		assertEquals("Mécanique", forum.getTitre());

		answer("GET", "/api/forums/1/categories/", CATEGORIES);
		fini = listen(ForumManager.NOTIF_END_REQUEST_CATEGORIES);
		forums.launchCategoriesRequest(forum);
		assertNotNull(fini.get().getSerializableExtra(ForumManager.KEY_RESULT_CATEGORIES));
		Categorie categorie = forum.getListCategories().first();
		assertEquals("Moteur", categorie.getTitre());

		answer("GET", "/api/forums/1/categories/10/subcategories/", SOUS_CATEGORIES);
		fini = listen(ForumManager.NOTIF_END_REQUEST_SOUS_CATEGORIES);
		forums.launchSousCategoriesRequest(categorie);
		fini.get();
		SousCategorie sousCategorie = categorie.getListSousCategories().get(0);
		assertEquals("Vidange", sousCategorie.getTitre());

		answer("GET", "/api/forums/1/categories/10/subcategories/100/topics/", topics(ForumManager.SUJET_PER_PAGE));
		fini = listen(ForumManager.NOTIF_END_REQUEST_SUJETS + "all");
		forums.launchSujetsRequest(sousCategorie, "all", 2, "");
		fini.get();
		assertEquals("2", request("GET", "/api/forums/1/categories/10/subcategories/100/topics/").getRequestUrl().queryParameter("page"));
		assertEquals(ForumManager.SUJET_PER_PAGE, sousCategorie.getListSujets("all", 2).size());
		assertEquals(45, sousCategorie.getNbSujets("all"));
		Sujet sujet = sousCategorie.getListSujets("all", 2).get(0);

		answer("GET", "/api/forums/1/topics/500/posts/", POSTS);
		fini = listen(ForumManager.NOTIF_END_REQUEST_MESSAGES_SUJET + "1");
		forums.launchMessagesRequest(sujet, 1);
		fini.get();
		assertEquals("Premier", sujet.getListMessages(1).first().getContenu());
		assertEquals(2, sujet.getListMessages(1).size());
	}

	@Test
	public void offlineAnswersFromTheCacheAndTellsTheError() throws Exception {
		answer("GET", "/api/forums/", FORUMS);
		Broadcast fini = listen(ForumManager.NOTIF_END_REQUEST_FORUMS);
		ForumManager.getInstance(context).launchForumsRequest();
		fini.get();

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ForumManager.erase();
		Broadcast erreur = listen(ForumManager.NOTIF_ERR_REQUEST);
		assertEquals(2, ForumManager.getInstance(context).launchForumsRequest().size());
		erreur.get();
	}
}
