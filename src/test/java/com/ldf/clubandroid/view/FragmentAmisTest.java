/*
 * Tests the friends page reached from the drawer menu: its three lists, opening a friend's
 * profile, member search, and the error toasts. ouvrirAmis signs julie in, opens the drawer and
 * taps the menu entry whose URL is the friends page. Each test registers its list replies before
 * calling it, since loading starts as the page opens.
 */
package com.ldf.clubandroid.view;

import android.widget.EditText;
import android.widget.ListView;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.clubandroid.adapter.MenuAdapter;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FragmentAmisTest extends ServerTest {

	private static final String AMIS = "/api/users/julie/friends/";

	/**
	 * The rewritten pseudo is the lower-cased one, and results_count is the number of pseudos
	 * given.
	 */
	private static String membres(String... pseudos) {
		StringBuilder liste = new StringBuilder();
		for (String pseudo : pseudos)
			liste.append(liste.length() == 0 ? "" : ",").append("{\"pseudo\":\"").append(pseudo).append("\",\"pseudo_rewritten\":\"")
					.append(pseudo.toLowerCase()).append("\"}");
		return "{\"resource\":{\"resources\":[" + liste + "],\"results_count\":" + pseudos.length + "}}";
	}

	private GlobalClubDrawer ouvrirAmis() throws Exception {
		answer("GET", "/api/auth", "{\"resource\":{\"id\":1,\"pseudo\":\"Julie\",\"pseudo_rewritten\":\"julie\",\"hash\":\"h\"}}");
		// Registered before signIn so the connection broadcast cannot be missed.
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Julie", "x"));
		connexion.get();
		GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		ListView menu = (ListView) drawer.findViewById(R.id.left_drawer);
		// Taps each menu entry whose URL is the friends page.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuAdapter) menu.getAdapter()).getItemAtPosition(i).getUrl().equals("clubcara://amis"))
				menu.performItemClick(null, i, i);
		Start.run(300);
		return drawer;
	}

	@Test
	public void theThreeListsStayApartAndAFriendOpensHisPage() throws Exception {
		answer("GET", AMIS, membres("Marc"));
		answer("GET", AMIS + "invited/", membres("Paul", "Lea"));
		answer("GET", AMIS + "to_validate/", membres("Sophie"));
		final GlobalClubDrawer drawer = ouvrirAmis();
		final ListView liste = (ListView) drawer.findViewById(R.id.amis_list);
		// Waits for the to-validate counter, so all three counts have loaded.
		until(() -> Start.texts(drawer.findViewById(R.id.content_frame)).contains("Demandes à accepter (1)"));
		assertEquals(Arrays.asList("Mes amis (1)", "Invitations envoyées (2)", "Demandes à accepter (1)", "Marc"),
				Start.texts(drawer.findViewById(R.id.content_frame)).subList(1, 5));
		drawer.findViewById(R.id.amis_invited).performClick();
		Start.run(100);
		assertEquals(Arrays.asList("Paul", "Lea"), Start.texts(liste));
		drawer.findViewById(R.id.amis_to_validate).performClick();
		Start.run(100);
		assertEquals(Collections.singletonList("Sophie"), Start.texts(liste));

		// Back on all friends, row 0 is Marc, which must start his profile with the lower-case
		// pseudo.
		drawer.findViewById(R.id.amis_tous).performClick();
		liste.performItemClick(null, 0, 0);
		assertEquals("marc", shadowOf(drawer).getNextStartedActivity().getStringExtra("pseudo"));
	}

	@Test
	public void theSearchFindsMembersAndErrorsAreShown() throws Exception {
		GlobalClubDrawer drawer = ouvrirAmis();
		// No list replies are registered, so loading fails and shows this toast.
		until(() -> "Impossible de charger vos amis.".equals(ShadowToast.getTextOfLatestToast()));

		answer("GET", "/api/users/", membres("Sophie"));
		((EditText) drawer.findViewById(R.id.amis_recherche_text)).setText("so");
		drawer.findViewById(R.id.amis_recherche_button).performClick();
		final ListView liste = (ListView) drawer.findViewById(R.id.amis_list);
		until(() -> liste.getAdapter().getCount() == 1);
		Start.run(100);
		// The q parameter carries "s=so" as a whole.
		assertEquals("s=so", request("GET", "/api/users/").getRequestUrl().queryParameter("q"));
		assertEquals(Collections.singletonList("Sophie"), Start.texts(liste));
		liste.performItemClick(null, 0, 0);
		assertEquals("sophie", shadowOf(drawer).getNextStartedActivity().getStringExtra("pseudo"));

		// Removing the reply makes the next search fail and show its toast.
		answers.remove("GET /api/users/");
		drawer.findViewById(R.id.amis_recherche_button).performClick();
		until(() -> "La recherche a échoué.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("La recherche a échoué.", ShadowToast.getTextOfLatestToast());
	}
}
