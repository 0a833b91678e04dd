/*
 * Robolectric tests of the drawer activity's routing: the menu a plain launch shows, opening an
 * entry by passing its clubcara URL to onNewIntent, and what getPushIntent returns for web,
 * account, unknown and non-app URLs. The last test checks that a forum link on a cold start only
 * starts the topics screen once the forum levels are loaded.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.ldf.Start;
import com.ldf.forummodule.dao.SousCategorie;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlobalClubDrawerTest extends ForumBase {

	@Test
	public void theLauncherShowsTheMenuAndOpensAnItem() throws Exception {
		GlobalClubDrawer activity = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		Start.run(200);
		assertTrue(Start.texts(activity.findViewById(R.id.left_drawer)).containsAll(Arrays.asList("Forum", "Se connecter",
				"Messages", "Amis", "Live", "Nos applications", "Confidentialité", "Notifications")));

		// The push intent goes through onNewIntent, which must replace the content frame with the
		// privacy fragment.
		activity.onNewIntent(GlobalClubDrawer.getPushIntent("clubcara://confidentialite", activity));
		Start.run(200);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentConfidentiel);
	}

	@Test
	public void getPushIntentRoutesTheAppUrls() {
		// What follows the webapp prefix becomes the data of a view intent.
		Intent web = GlobalClubDrawer.getPushIntent("clubcara://webapp/http://www.example.org/page", context);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.org/page", web.getDataString());
		// The path segment after compte becomes the pseudo extra.
		assertEquals("bob", GlobalClubDrawer.getPushIntent("clubcara://compte/bob", context).getStringExtra("pseudo"));
		// An unknown app path and a non-app scheme both give null instead of an intent.
		assertNull(GlobalClubDrawer.getPushIntent("clubcara://inconnu/1", context));
		assertNull(GlobalClubDrawer.getPushIntent("ftp://example.org", context));
	}

	@Test
	public void aForumLinkOnAColdStartOpensOnceItsLevelsAreLoaded() throws Exception {
		arbre();
		final GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("clubcara://forum/1/10/100"))).setup().get();
		// The topics screen is started only after the forum levels have loaded, so the test waits
		// for any started activity.
		until(new Condition() {
			public boolean holds() {
				return shadowOf(drawer).peekNextStartedActivity() != null;
			}
		});
		Intent sujets = suivante(drawer);
		assertEquals(ActivitySujets.class.getName(), sujets.getComponent().getClassName());
		assertEquals("Moteur", ((SousCategorie) sujets.getSerializableExtra("sous_categorie")).getTitre());
		// Sub-level 99 is not in the loaded levels, so the link gives no intent.
		assertNull(GlobalClubDrawer.getPushIntent("clubcara://forum/1/99", context));
	}
}
