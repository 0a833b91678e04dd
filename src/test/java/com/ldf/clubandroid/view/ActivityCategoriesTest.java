/*
 * Tests forum browsing from the drawer. It covers paging a topic list, opening a topic, the
 * logged-in flags row with its own paging, and an offline error followed by cached categories.
 * Each paging check serves the next page under the same path, then reads the page query parameter
 * of the last request to that path.
 */
package com.ldf.clubandroid.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ldf.Start;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCategoriesTest extends ForumBase {

	@Test
	public void browsesFromTheDrawerToATopicPageByPage() throws Exception {
		arbre();
		// 30 topics out of 32 give 31 rows with the footer visible. Page 2 adds the last 2 and
		// hides the footer, and the count of 33 still includes that hidden row.
		answer("GET", MOTEUR + "topics/last/", sujets(0, 30, 32));
		ActivitySujets sujets = ouvrirMoteur();
		assertEquals("Moteur", sujets.getSupportActionBar().getTitle());
		ListView liste = attendre(sujets, R.id.mp_thread_listview, 31);
		assertEquals(View.VISIBLE, pied(liste).getVisibility());

		answer("GET", MOTEUR + "topics/last/", sujets(30, 2, 32));
		clic(liste, 30);
		attendre(sujets, R.id.mp_thread_listview, 33);
		assertEquals("2", request("GET", MOTEUR + "topics/last/").getRequestUrl().queryParameter("page"));
		assertEquals(View.GONE, pied(liste).getVisibility());

		// Clicking a topic row starts the message activity with that Sujet as the "sujet" extra.
		clic(liste, 31);
		Intent lecture = suivante(sujets);
		assertEquals(ActivityMessagesSujet.class.getName(), lecture.getComponent().getClassName());
		assertEquals("Sujet 31", ((Sujet) lecture.getSerializableExtra("sujet")).getTitre());
	}

	@Test
	public void theFlagsRowShowsOnlyWhenLoggedInAndOpensTheFollowedTopics() throws Exception {
		arbre();
		GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		// Logged out, there are two categories with two texts each; logging in adds the flags row
		// on top, making 3.
		ListView categories = attendre(drawer, R.id.mp_thread_listview, 2);
		assertEquals(Arrays.asList("M", "Mécanique", "C", "Conduite"), Start.texts(categories));

		login();
		categories = attendre(drawer, R.id.mp_thread_listview, 3);
		assertEquals("Tous mes drapeaux", Start.texts(categories).get(0));

		String drapeaux = sujets(0, 35, 36);
		// The first flags page has 35 of 36 topics plus a next_page_href, inserted before the
		// closing braces; the second page adds the last one.
		answer("GET", "/api/forums/flags/favorites/", drapeaux.replace("}}", ",\"next_page_href\":\"" + server.url("/api/forums/flags/favorites/?page=2") + "\"}}"));
		clic(categories, 0);
		ActivitySujets suivis = ouvrir(ActivitySujets.class, suivante(drawer));
		assertEquals("Tous mes drapeaux", suivis.getSupportActionBar().getTitle());
		ListView liste = attendre(suivis, R.id.mp_thread_listview, 36);
		answer("GET", "/api/forums/flags/favorites/", sujets(35, 1, 36));
		clic(liste, 35);
		attendre(suivis, R.id.mp_thread_listview, 37);
		assertEquals("2", request("GET", "/api/forums/flags/favorites/").getRequestUrl().queryParameter("page"));

		// Signing out removes the flags row from the drawer that is already open.
		ConnexionManager.getInstance(context).signOut();
		attendre(drawer, R.id.mp_thread_listview, 2);
	}

	@Test
	public void offlineTellsTheErrorThenShowsTheCache() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo reseau = cm.getActiveNetworkInfo();
		// With no active network, the drawer shows the load error instead of categories.
		shadowOf(cm).setActiveNetworkInfo(null);
		GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		Start.run(200);
		assertTrue(Start.texts(drawer.findViewById(R.id.content_frame)).contains("Impossible de charger les forums."));

		shadowOf(cm).setActiveNetworkInfo(reseau);
		arbre();
		View liste = drawer.findViewById(R.id.mp_thread_listview);
		// Once the network is back, a downward drag from y 0 to y 2000 brings the two categories
		// in.
		liste.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		liste.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		attendre(drawer, R.id.mp_thread_listview, 2);

		shadowOf(cm).setActiveNetworkInfo(null);
		// The in-memory forum state is erased and there is no network, yet a new drawer still
		// lists 2 categories, which must come from the cache.
		ForumManager.erase();
		attendre(Robolectric.buildActivity(GlobalClubDrawer.class).setup().get(), R.id.mp_thread_listview, 2);
	}
}
