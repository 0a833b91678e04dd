/*
 * Tests the post editor: composing a reply with a link, a smiley and an uploaded picture;
 * cancelling an upload; creating a topic that needs a title; and refusing empty text. Each step
 * captures the intent the current screen started with suivante and opens the next screen from it.
 * Results are handed back with receiveResult, as the system would on return. Server replies are
 * registered before the click that triggers each request, and the topic or topic list is then
 * polled with attendre until it gains a row.
 */
package com.ldf.clubandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.EditText;

import com.ldf.Start;
import com.ldf.clubandroid.dialog.DialogProgressFragment;
import com.ldf.forummodule.dao.Sujet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityEcrirePostTest extends ForumBase {

	@Test
	public void aReplyWithLinkSmileyAndPictureShowsInTheTopic() throws Exception {
		login();
		answer("GET", SUJET + "posts/", messages(0, 1, 1, -1));
		ActivityMessagesSujet lecture = ouvrir(ActivityMessagesSujet.class, GlobalClubDrawer.getPushIntent(URL_SUJET, context));
		// One message plus the footer row makes two rows.
		attendre(lecture, R.id.mp_thread_listview, 2);
		menu(lecture, "Répondre");
		// The editor opens from the intent the topic screen started, so it carries the reply
		// context; the controller is kept so the editor can be torn down after sending.
		ActivityController<ActivityEcrirePost> controller = Robolectric.buildActivity(ActivityEcrirePost.class, suivante(lecture)).setup();
		ActivityEcrirePost ecrire = controller.get();
		EditText texte = (EditText) ecrire.findViewById(R.id.ecrire_post_text);
		texte.setText("Merci ");

		ecrire.findViewById(R.id.ecrire_post_link).performClick();
		AlertDialog lien = dialogue();
		((EditText) lien.findViewById(R.id.texteLink)).setText("notice");
		((EditText) lien.findViewById(R.id.lienLink)).setText("http://example.org/n");
		// Confirming the link dialog inserts the [url=...]text[/url] bbcode after the typed text,
		// as the final text check shows.
		lien.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		answer("GET", "/api/smileys/", "{\"resource\":{\"resources\":[{\"id\":\"1\",\"code\":\":D\",\"url\":\"http://img.example/rire.gif\"}]}}");
		ecrire.findViewById(R.id.ecrire_post_smiley).performClick();
		Intent smiley = suivante(ecrire);
		ActivitySelectSmiley smileys = ouvrir(ActivitySelectSmiley.class, smiley);
		final WebView grille = (WebView) smileys.findViewById(R.id.webViewSmilies);
		// The smiley grid loads asynchronously, so the test waits until its HTML is set; it must
		// include the gif from the stubbed list.
		until(() -> shadowOf(grille).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(grille).getLastLoadDataWithBaseURL().data.contains("rire.gif"));
		// Simulates a tap on the ":D" smiley. The picker sets its result, which is passed back to
		// the editor as the result of the smiley request.
		shadowOf(grille).getWebViewClient().shouldOverrideUrlLoading(grille, "file:///android_asset/:D");
		shadowOf(ecrire).receiveResult(smiley, Activity.RESULT_OK, shadowOf(smileys).getResultIntent());

		answer("POST", "/api/users/alice/categories/mobile/medias/photos/", "{\"resource\":{\"embed_bbcode\":\"[img]http://img.example/p.png[/img]\"}}");
		ecrire.findViewById(R.id.ecrire_post_photo).performClick();
		Intent photo = suivante(ecrire);
		final ActivitySelectPicture image = ouvrir(ActivitySelectPicture.class, photo);
		// Fakes the camera result with a 2x2 bitmap in the "data" extra; the upload POST follows
		// and the picker finishes once it is answered.
		shadowOf(image).receiveResult(suivante(image), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
		until(image::isFinishing);
		shadowOf(ecrire).receiveResult(photo, Activity.RESULT_OK, shadowOf(image).getResultIntent());
		// The typed text, link, smiley code and image bbcode must appear in that order, with
		// exactly the spacing shown.
		assertEquals("Merci [url=http://example.org/n]notice[/url] :D  [img]http://img.example/p.png[/img] ", texte.getText().toString());

		answer("POST", SUJET + "posts/", "{\"resource\":{\"id\":\"90\"}}");
		// The reload after sending returns two messages, so the topic list grows to three rows.
		answer("GET", SUJET + "posts/", messages(0, 2, 2, -1));
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		AlertDialog envoi = dialogue();
		assertEquals("Envoyer cette réponse ?", shadowOf(envoi).getMessage());
		envoi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(ecrire::isFinishing);
		// Ends the editor's lifecycle before the recorded requests are checked.
		controller.pause().stop().destroy();
		// The body is cloned because reading an okio buffer consumes it, and envoi reads the same
		// body on the next line.
		assertTrue(request("POST", SUJET + "posts/").getBody().clone().readUtf8().contains("name=\"hash_check\""));
		assertEquals(texte.getText().toString(), envoi("POST", SUJET + "posts/").getString("content"));
		attendre(lecture, R.id.mp_thread_listview, 3);
	}

	@Test
	public void theBackKeyAsksToCancelAPictureUpload() throws Exception {
		login();
		// The upload reply is held back one second, so the progress dialog is still open when it
		// is cancelled.
		answers.put("POST /api/users/alice/categories/mobile/medias/photos/", new MockResponse().setBody("{\"resource\":{}}").setBodyDelay(1, TimeUnit.SECONDS));
		final ActivitySelectPicture image = ouvrir(ActivitySelectPicture.class, new Intent(context, ActivitySelectPicture.class));
		shadowOf(image).receiveResult(suivante(image), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
		Start.run(50);
		DialogProgressFragment progression = (DialogProgressFragment) image.getSupportFragmentManager().findFragmentByTag("Progress");
		// Cancelling the dialog stands for the back key; the fragment must record the request and
		// the picker must then finish.
		progression.getDialog().cancel();
		Start.run(50);
		assertTrue(progression.isCancelAsked());
		until(image::isFinishing);
	}

	@Test
	public void aNewTopicNeedsATitleAndShowsInTheTopics() throws Exception {
		login();
		arbre();
		// Topics 500 and 501 plus the footer make the three rows awaited below.
		answer("GET", MOTEUR + "topics/last/", sujets(0, 2, 2));
		ActivitySujets sujets = ouvrirMoteur();
		attendre(sujets, R.id.mp_thread_listview, 3);
		menu(sujets, "Nouveau sujet");
		ActivityController<ActivityEcrirePost> controller = Robolectric.buildActivity(ActivityEcrirePost.class, suivante(sujets)).setup();
		ActivityEcrirePost ecrire = controller.get();
		((EditText) ecrire.findViewById(R.id.ecrire_post_text)).setText("Elle couine à froid.");
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		assertEquals("Veuillez remplir le titre et le message.", ShadowToast.getTextOfLatestToast());
		// A message without a title shows the toast and must not open the confirmation dialog.
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) ecrire.findViewById(R.id.ecrire_post_titre)).setText("Courroie");
		answer("POST", MOTEUR + "topics/last/", "{\"resource\":{\"id\":\"590\"}}");
		answer("GET", MOTEUR + "topics/last/", sujets(0, 3, 3));
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		// With a title set, the confirmation appears and its positive button sends the new topic.
		dialogue().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(ecrire::isFinishing);
		controller.pause().stop().destroy();
		assertEquals("Courroie", envoi("POST", MOTEUR + "topics/last/").getString("title"));
		attendre(sujets, R.id.mp_thread_listview, 4);
	}

	@Test
	public void anEmptyReplyIsRefusedAndCancelAsksOnlyWhenThereIsText() throws Exception {
		// Runs without login or server: a reply to topic 500, passed in as parent_post.
		Intent reponse = new Intent(context, ActivityEcrirePost.class).putExtra("type_post", ActivityEcrirePost.TYPE_REPONSE)
				.putExtra("parent_post", new Sujet(new JSONObject("{\"id\":\"500\",\"title\":\"Vidange\"}")));
		ActivityEcrirePost ecrire = Robolectric.buildActivity(ActivityEcrirePost.class, reponse).setup().get();
		((EditText) ecrire.findViewById(R.id.ecrire_post_text)).setText("  ");
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		assertEquals("Votre message est vide.", ShadowToast.getTextOfLatestToast());

		ecrire.findViewById(R.id.ecrire_post_cancel).performClick();
		AlertDialog fermer = dialogue();
		assertEquals("Abandonner ce message ?", shadowOf(fermer).getMessage());
		// The negative button keeps the editor open; the positive one below closes it.
		fermer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.run(50);
		assertFalse(ecrire.isFinishing());
		ecrire.findViewById(R.id.ecrire_post_cancel).performClick();
		dialogue().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.run(50);
		assertTrue(ecrire.isFinishing());

		// With no text at all, cancel finishes at once without asking.
		ActivityEcrirePost vide = Robolectric.buildActivity(ActivityEcrirePost.class, reponse).setup().get();
		vide.findViewById(R.id.ecrire_post_cancel).performClick();
		assertTrue(vide.isFinishing());
	}
}
