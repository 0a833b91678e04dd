/*
 * Tests the topic reader, opened from a topic app URL: paging through messages, following the
 * topic, reloading on a broadcast, and reporting a message. Row counts awaited with attendre
 * include the footer row. The server replies are swapped between steps, so each step sees the
 * reply registered just before it.
 */
package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ldf.forummodule.manager.ForumManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMessagesSujetTest extends ForumBase {

	@Test
	public void readsATopicUrlPageByPageAndFollowsIt() throws Exception {
		login();
		// 35 of 36 messages arrive, so the list has 36 rows: 35 messages plus the footer.
		answer("GET", SUJET + "posts/", messages(0, 35, 36, -1));
		ActivityMessagesSujet lecture = ouvrir(ActivityMessagesSujet.class, GlobalClubDrawer.getPushIntent(URL_SUJET, context));
		ListView liste = attendre(lecture, R.id.mp_thread_listview, 36);
		assertEquals("Vidange", lecture.getSupportActionBar().getTitle());
		View ligne = liste.getAdapter().getView(0, null, liste);
		assertEquals("<p>Message 0</p>", shadowOf((WebView) ligne.findViewById(R.id.messages_sujet_text)).getLastLoadDataWithBaseURL().data);

		answer("GET", SUJET + "posts/", messages(35, 1, 36, -1));
		// Clicking the footer at position 35 loads the next page, whose reply brings the 36th
		// message. The footer is then hidden because the count reaches the total.
		clic(liste, 35);
		attendre(lecture, R.id.mp_thread_listview, 37);
		assertEquals("2", request("GET", SUJET + "posts/").getRequestUrl().queryParameter("page"));
		assertEquals(View.GONE, pied(liste).getVisibility());

		answer("PUT", SUJET, "{\"resource\":{\"id\":\"500\"}}");
		menu(lecture, "Suivre le sujet");
		until(() -> "Sujet ajouté à vos drapeaux.".equals(ShadowToast.getTextOfLatestToast()));
		// Following the topic sends flag_owntopic 3, the followed flag.
		assertTrue(request("PUT", SUJET).getBody().readUtf8().contains("\"flag_owntopic\":3"));

		// Clearing leaves the refresh GET as the only request recorded.
		requests.clear();
		context.sendBroadcast(new Intent(ForumManager.NOTIF_MESSAGE_SUJET_REFRESH));
		until(() -> request("GET", SUJET + "posts/") != null);
		// The broadcast reloads the page last read, page 2, not page 1.
		assertEquals("2", request("GET", SUJET + "posts/").getRequestUrl().queryParameter("page"));
	}

	@Test
	public void aReportClosesOnSuccessAndStaysOpenOnError() throws Exception {
		answer("GET", SUJET + "posts/", messages(0, 2, 2, -1));
		ActivityMessagesSujet lecture = ouvrir(ActivityMessagesSujet.class, GlobalClubDrawer.getPushIntent(URL_SUJET, context));
		// Not logged in here; two messages plus the footer.
		ListView liste = attendre(lecture, R.id.mp_thread_listview, 3);
		// The options button of the second row opens the report dialog.
		liste.getAdapter().getView(1, null, liste).findViewById(R.id.messages_sujet_options_button).performClick();
		AlertDialog signaler = dialogue();
		((EditText) signaler.findViewById(R.id.editStatus)).setText("Hors sujet");

		// On a 500 reply the error toast shows and the dialog stays open, so the same text can be
		// sent again.
		answer("POST", SUJET + "posts/1/alert/", 500, "{\"error\":\"indisponible\"}");
		signaler.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Erreur lors du signalement.", ShadowToast.getTextOfLatestToast());
		assertTrue(signaler.isShowing());

		// Replacing the reply makes the retry succeed, which closes the dialog.
		answer("POST", SUJET + "posts/1/alert/", "{\"resource\":{\"id\":\"9\"}}");
		signaler.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !signaler.isShowing());
		assertEquals("Message signalé.", ShadowToast.getTextOfLatestToast());
		assertEquals("Hors sujet", envoi("POST", SUJET + "posts/1/alert/").getString("message"));
	}
}
