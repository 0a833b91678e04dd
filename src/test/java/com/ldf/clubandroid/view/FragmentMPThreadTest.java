package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.clubandroid.adapter.MenuAdapter;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.dao.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentMPThreadTest extends ServerTest {

	private static final String THREADS = "/api/users/julie/threads/";
	/**
	 * Kept after ouvrirMessages so errorsAreShown can pause and resume the same activity to make
	 * it load again.
	 */
	private ActivityController<GlobalClubDrawer> lanceur;

	/**
	 * The id sets the thread's href, under THREADS, and its title "Fil <id>", which tests look for
	 * in the list texts.
	 */
	private static String thread(int id, int nb) {
		return "{\"id\":\"" + id + "\",\"href\":\"http://members.example" + THREADS + id + "/\",\"title\":\"Fil " + id
				+ "\",\"user\":{\"pseudo\":\"Julie\"},\"recipients\":[{\"pseudo\":\"Marc\"}],\"nb_messages\":" + nb + "}";
	}

	/**
	 * The id also serves as the single day digit of the date, so it only yields a valid date for
	 * ids 1 to 9.
	 */
	private static String message(int id, String pseudo) {
		return "{\"id\":\"" + id + "\",\"content\":\"<p>Salut</p>\",\"date\":\"2024-03-0" + id + "T08:00:00\",\"user\":{\"pseudo\":\"" + pseudo
				+ "\",\"pseudo_rewritten\":\"" + pseudo.toLowerCase() + "\"}}";
	}

	private static String liste(int count, String... items) {
		// Every list reply reports 3 unread threads, which the drawer shows next to the Messages
		// entry.
		return "{\"resource\":{\"resources\":[" + String.join(",", items) + "],\"results_count\":" + count + ",\"nb_unread_thread\":3}}";
	}

	private GlobalClubDrawer ouvrirMessages(String threads) throws Exception {
		answer("GET", "/api/auth", "{\"resource\":{\"id\":1,\"pseudo\":\"Julie\",\"pseudo_rewritten\":\"julie\",\"hash\":\"h\"}}");
		// With null no thread reply is registered, which errorsAreShown uses to make the first
		// load fail.
		if (threads != null)
			answer("GET", THREADS, threads);
		// The listener is set before signIn so the connection notice cannot be missed.
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Julie", "x"));
		connexion.get();
		lanceur = Robolectric.buildActivity(GlobalClubDrawer.class).setup();
		ListView menu = (ListView) lanceur.get().findViewById(R.id.left_drawer);
		// Every entry is scanned and any one whose URL matches is clicked; with no match nothing
		// is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuAdapter) menu.getAdapter()).getItemAtPosition(i).getUrl().equals("clubcara://message"))
				menu.performItemClick(null, i, i);
		Start.run(300);
		return lanceur.get();
	}

	private static void oui() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(200);
	}

	/**
	 * The title may be blank, as for a reply; the confirmation is accepted through oui.
	 */
	private static ActivityEcrirePost envoyer(Intent intent, String titre) throws Exception {
		ActivityEcrirePost ecrire = Robolectric.buildActivity(ActivityEcrirePost.class, intent).setup().get();
		((EditText) ecrire.findViewById(R.id.ecrire_post_titre)).setText(titre);
		((EditText) ecrire.findViewById(R.id.ecrire_post_text)).setText("Bonjour");
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		Start.run(200);
		oui();
		return ecrire;
	}

	@Test
	public void aThreadShowsItsMessagesAndTakesAReply() throws Exception {
		GlobalClubDrawer drawer = ouvrirMessages(liste(1, thread(301, 2)));
		final ListView threads = (ListView) drawer.findViewById(R.id.mp_thread_listview);
		// With one thread the count must exceed 1, so the wait ends once the thread row is in
		// place next to the list's extra row.
		until(() -> threads.getAdapter().getCount() > 1);
		assertTrue(Start.texts(threads).contains("Fil 301"));
		((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		Start.run(200);
		java.util.List<String> menu = Start.texts(drawer.findViewById(R.id.left_drawer));
		// The unread count is the text that follows Messages in the menu, here 3 from
		// nb_unread_thread.
		assertEquals("3", menu.get(menu.indexOf("Messages") + 1));
		((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).closeDrawers();

		answer("GET", THREADS + "301/messages/", liste(2, message(1, "Marc"), message(2, "Julie")));
		threads.performItemClick(null, 0, 0);
		ActivityMessagesPrive fil = Robolectric.buildActivity(ActivityMessagesPrive.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
		final ListView messages = (ListView) fil.findViewById(R.id.mp_thread_listview);
		until(() -> messages.getAdapter() != null);
		Start.run(200);
		assertTrue(Start.texts(messages).containsAll(Arrays.asList("Marc", "Julie")));
		// The sender area of the first message opens that sender's profile, keyed by the rewritten
		// name.
		messages.getChildAt(0).findViewById(R.id.messages_sujet_view).performClick();
		assertEquals("marc", shadowOf(fil).getNextStartedActivity().getStringExtra("pseudo"));

		// Menu item 1 of the message screen starts a reply in private-message mode.
		shadowOf(fil).clickMenuItem(1);
		Intent reponse = shadowOf(fil).getNextStartedActivity();
		assertEquals(ActivityEcrirePost.TYPE_MESSAGE_PRIVE, reponse.getIntExtra("type_post", -1));
		// After the reply is sent the thread and its messages are fetched again; these replies
		// report three messages, so the open list grows to three rows.
		answer("POST", THREADS + "301/messages/", "{\"resource\":{}}");
		answer("GET", THREADS + "301/", "{\"resource\":" + thread(301, 3) + "}");
		answer("GET", THREADS + "301/messages/", liste(3, message(1, "Marc"), message(2, "Julie"), message(3, "Julie")));
		assertTrue(envoyer(reponse, "").isFinishing());
		until(() -> messages.getAdapter().getCount() == 3);
		assertTrue(request("POST", THREADS + "301/messages/").getBody().readUtf8().contains("\"content\":\"Bonjour\""));
	}

	@Test
	public void aNewThreadGoesToTheChosenFriends() throws Exception {
		answer("GET", "/api/users/julie/friends/", liste(2, "{\"pseudo\":\"Marc\",\"pseudo_rewritten\":\"marc\"}",
				"{\"pseudo\":\"Sophie\",\"pseudo_rewritten\":\"sophie\"}"));
		GlobalClubDrawer drawer = ouvrirMessages(liste(0));
		// Menu item 1 of the drawer asks which friends the new thread goes to.
		shadowOf(drawer).clickMenuItem(1);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Marc", "Sophie"), Start.texts(choix.getListView()));
		// Picking position 1 chooses the second friend, whose rewritten name must be the only
		// recipient in the POST.
		choix.getListView().performItemClick(choix.getListView().getChildAt(1), 1, 1);
		oui();

		Intent nouveau = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ActivityEcrirePost.TYPE_NOUVEAU_MESSAGE_PRIVE, nouveau.getIntExtra("type_post", -1));
		answer("POST", THREADS, "{\"resource\":{}}");
		envoyer(nouveau, "Sortie");
		until(() -> request("POST", THREADS) != null);
		String envoi = request("POST", THREADS).getBody().readUtf8();
		// The body is the failure message, so a failed check shows what was sent.
		assertTrue(envoi, envoi.contains("\"recipients\":[\"sophie\"]") && envoi.contains("\"title\":\"Sortie\""));
	}

	@Test
	public void threadsAndMessagesArePaged() throws Exception {
		// Twenty threads with results_count 21 make 21 rows, the threads plus a footer; clicking
		// the footer at position 20 asks for page 2, whose one thread makes 22 rows.
		String[] vingt = new String[20];
		for (int i = 0; i < 20; i++)
			vingt[i] = thread(400 + i, 20);
		GlobalClubDrawer drawer = ouvrirMessages(liste(21, vingt));
		final ListView threads = (ListView) drawer.findViewById(R.id.mp_thread_listview);
		until(() -> threads.getAdapter().getCount() == 21);
		assertEquals("1", request("GET", THREADS).getRequestUrl().queryParameter("page"));
		answer("GET", THREADS, liste(21, thread(300, 21)));
		threads.performItemClick(threads.getAdapter().getView(20, null, threads), 20, 20);
		until(() -> threads.getAdapter().getCount() == 22);
		assertEquals("2", request("GET", THREADS).getRequestUrl().queryParameter("page"));

		// 20 messages : une seule page ; 21 : la page 1 de l'écran est la dernière du serveur
		answer("GET", THREADS + "400/messages/", liste(20, message(1, "Marc")));
		// Thread 400 reports 20 messages, a single page, so page 1 is asked for and the one
		// message given fills the list.
		ActivityMessagesPrive fil = Robolectric.buildActivity(ActivityMessagesPrive.class,
				new Intent().putExtra("thread", ConnexionManager.getUser().getListMPThread().get(0))).setup().get();
		final ListView messages = (ListView) fil.findViewById(R.id.mp_thread_listview);
		until(() -> messages.getAdapter() != null);
		assertEquals("1", request("GET", THREADS + "400/messages/").getRequestUrl().queryParameter("page"));
		assertEquals(1, messages.getAdapter().getCount());

		// Thread 300 came from page 2 and reports 21 messages, more than one page, so the screen
		// first asks for page 2.
		answer("GET", THREADS + "300/messages/", liste(21, message(2, "Julie")));
		fil = Robolectric.buildActivity(ActivityMessagesPrive.class,
				new Intent().putExtra("thread", ConnexionManager.getUser().getListMPThread().get(20))).setup().get();
		final ListView messages21 = (ListView) fil.findViewById(R.id.mp_thread_listview);
		until(() -> messages21.getAdapter() != null);
		assertEquals("2", request("GET", THREADS + "300/messages/").getRequestUrl().queryParameter("page"));
		// Two rows: the message of page 2 and, at position 0, a row that loads the earlier page.
		assertEquals(2, messages21.getAdapter().getCount());
		answer("GET", THREADS + "300/messages/", liste(21, message(1, "Marc")));
		// Clicking that row asks for page 1; the wait ends once row 0 holds an item.
		messages21.performItemClick(null, 0, 0);
		until(() -> messages21.getAdapter().getCount() == 2 && messages21.getAdapter().getItem(0) != null);
		assertEquals("1", request("GET", THREADS + "300/messages/").getRequestUrl().queryParameter("page"));
	}

	@Test
	public void aThreadIsDeletedAfterConfirmation() throws Exception {
		GlobalClubDrawer drawer = ouvrirMessages(liste(2, thread(301, 1), thread(302, 1)));
		final ListView threads = (ListView) drawer.findViewById(R.id.mp_thread_listview);
		until(() -> threads.getAdapter().getCount() > 2);
		// Long-clicking thread 301 asks to confirm its deletion.
		threads.getOnItemLongClickListener().onItemLongClick(threads, null, 0, 0);
		Start.run(200);
		assertTrue(Start.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Supprimer cette conversation ?"));
		answer("DELETE", THREADS + "301/", "{\"resource\":{}}");
		// The list is fetched again after the delete, this time with only thread 302.
		answer("GET", THREADS, liste(1, thread(302, 1)));
		oui();
		// Two rows remain, thread 302 and the list's extra row.
		until(() -> threads.getAdapter().getCount() == 2);
		assertNotNull(request("DELETE", THREADS + "301/"));
		assertFalse(Start.texts(threads).contains("Fil 301"));
	}

	@Test
	public void errorsAreShown() throws Exception {
		// No thread reply is registered, so the list shows its failed state.
		final GlobalClubDrawer drawer = ouvrirMessages(null);
		until(() -> drawer.findViewById(R.id.erreurLayout).isShown());
		assertTrue(Start.texts(drawer.findViewById(R.id.erreurLayout)).contains("Impossible de charger les messages."));

		answer("GET", THREADS, liste(1, thread(301, 1)));
		// Pausing and resuming makes the screen load again, now that a reply is registered.
		lanceur.pause().resume();
		final ListView threads = (ListView) drawer.findViewById(R.id.mp_thread_listview);
		until(() -> threads.getAdapter().getCount() > 1);
		// No DELETE reply is registered here, so the deletion fails, a toast says so and the
		// thread stays in the list.
		threads.getOnItemLongClickListener().onItemLongClick(threads, null, 0, 0);
		Start.run(200);
		oui();
		until(() -> "La conversation n'a pas pu être supprimée.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Start.texts(threads).contains("Fil 301"));

		// No reply is registered for this thread's messages, so the message screen shows the same
		// failed state.
		threads.performItemClick(null, 0, 0);
		final ActivityMessagesPrive fil = Robolectric.buildActivity(ActivityMessagesPrive.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
		until(() -> fil.findViewById(R.id.erreurLayout).isShown());
		assertTrue(Start.texts(fil.findViewById(R.id.erreurLayout)).contains("Impossible de charger les messages."));
	}
}
