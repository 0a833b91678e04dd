/*
 * Checks the article detail screen against canned article and comment endpoints. It covers view
 * counting, voting, commenting, comment paging, and the logged-out and refused-vote cases. The
 * article helper builds the article JSON, serves it with a comments link, passes the same object
 * in the intent and lets loading run. The comments helper builds one page of numbered comments
 * together with a total count.
 */
package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.Start;
import com.ldf.forummodule.dao.BlogItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityArticleDetailTest extends CompteBase {

	/**
	 * Base path of the test article; its comments are served under ARTICLE + "comments/".
	 */
	private static final String ARTICLE = "/api/users/julie/medias/articles/701/";

	/**
	 * Comment ids run from from to to inclusive; total is the results_count reported. For example,
	 * comments(1, 25, 27) is a first page of 25 comments out of 27.
	 */
	private String comments(int from, int to, int total) {
		StringBuilder liste = new StringBuilder();
		for (int i = from; i <= to; i++)
			liste.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"content\":\"Commentaire ").append(i)
					.append("\",\"user\":{\"pseudo\":\"Marc\"}}");
		return "{\"resource\":{\"resources\":[" + liste + "],\"results_count\":" + total + "}}";
	}

	private ActivityArticleDetail article(String champs) throws Exception {
		// champs is inserted before the object is closed, e.g. ",\"has_voted\":true". The intent
		// gets json + "}", while the server wraps the same fields with a comments_href.
		String json = "{\"id\":\"701\",\"title\":\"Road trip\",\"number_of_votes\":3,\"number_of_views\":42,\"href\":\"" + server.url(ARTICLE) + "\"" + champs;
		answer("GET", ARTICLE, "{\"resource\":" + json + ",\"comments_href\":\"" + server.url(ARTICLE + "comments/?page=1&results_per_page=25") + "\"}}");
		ActivityArticleDetail activity = Robolectric.buildActivity(ActivityArticleDetail.class, new Intent()
				.putExtra("article", new BlogItem(new JSONObject(json + "}"))).putExtra("pseudo", "julie")).setup().get();
		Start.run(500);
		return activity;
	}

	private static String text(ActivityArticleDetail activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Positions count every list row; in these tests position 1 opens the comment dialog and the
	 * last row is the "Footer" item.
	 */
	private static void click(ActivityArticleDetail activity, int position) {
		((ListView) activity.findViewById(R.id.listviewArticleDetail)).performItemClick(null, position, position);
	}

	@Test
	public void anArticleCountsAViewTakesAVoteAndAComment() throws Exception {
		login();
		answer("GET", ARTICLE + "comments/", comments(1, 1, 1));
		answer("PUT", ARTICLE, "{\"resource\":{\"id\":\"701\"}}");
		answer("POST", ARTICLE + "comments/", "{\"resource\":{\"id\":\"9\"}}");
		ActivityArticleDetail activity = article("");
		assertEquals("Road trip", activity.getSupportActionBar().getTitle());
		assertTrue(texts(activity.findViewById(R.id.listviewArticleDetail)).contains("Commentaire 1"));
		// Opening the article while logged in sends a PUT with 42 + 1 views and shows 43.
		assertEquals("43 vues", text(activity, R.id.nbVues));
		assertEquals("{\"number_of_views\":43}", request("PUT", ARTICLE).getBody().readUtf8());

		activity.findViewById(R.id.plusButton).performClick();
		Start.run(300);
		// Once the vote PUT is answered, the count goes from 3 to 4 and the button stays disabled.
		assertEquals("4 votes", text(activity, R.id.nbVote));
		assertFalse(activity.findViewById(R.id.plusButton).isEnabled());

		click(activity, 1);
		Start.run(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editStatus)).setText("Bravo");
		// The comment list is fetched again after posting, so the served page now holds two
		// comments.
		answer("GET", ARTICLE + "comments/", comments(1, 2, 2));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity.findViewById(R.id.listviewArticleDetail), "Commentaire 2");
		assertEquals("Commentaire envoyé.", toast());
		assertTrue(request("POST", ARTICLE + "comments/").getBody().readUtf8().contains("\"content\":\"Bravo\""));
	}

	@Test
	public void commentsComePageByPage() throws Exception {
		answer("GET", ARTICLE + "comments/", comments(1, 25, 27));
		ActivityArticleDetail activity = article("");
		ListView liste = (ListView) activity.findViewById(R.id.listviewArticleDetail);
		// There are 28 rows with the footer last at 27. Clicking it asks for page 2, and the 2
		// remaining comments replace it, giving 28 − 1 + 2 = 29.
		assertEquals(28, liste.getCount());
		assertEquals("Footer", liste.getItemAtPosition(27));
		answer("GET", ARTICLE + "comments/", comments(26, 27, 27));
		click(activity, 27);
		Start.run(500);
		assertEquals("2", request("GET", ARTICLE + "comments/").getRequestUrl().queryParameter("page"));
		assertEquals(29, liste.getCount());
		assertTrue(liste.getItemAtPosition(28).toString(), !"Footer".equals(liste.getItemAtPosition(28)));
	}

	@Test
	public void loggedOutTheCommentAndTheVoteAskToConnect() throws Exception {
		answer("GET", ARTICLE + "comments/", comments(1, 1, 1));
		ActivityArticleDetail activity = article("");
		// Logged out, no view-count PUT is sent.
		assertNull(request("PUT", ARTICLE));
		click(activity, 1);
		assertEquals("Vous devez être connecté.", toast());
		ShadowToast.reset();
		activity.findViewById(R.id.plusButton).performClick();
		assertEquals("Vous devez être connecté.", toast());
		// The button stays enabled because no vote was attempted.
		assertTrue(activity.findViewById(R.id.plusButton).isEnabled());
	}

	@Test
	public void theVoteButtonIsDisabledOnceVoted() throws Exception {
		login();
		answer("GET", ARTICLE + "comments/", comments(1, 1, 1));
		// has_voted in the article data disables the button at once.
		assertFalse(article(",\"has_voted\":true").findViewById(R.id.plusButton).isEnabled());

		// For a vote refused with 401, the button is disabled during the call, then enabled again,
		// and the count stays at 3.
		answer("PUT", ARTICLE, 401, "{\"error\":\"refus\",\"error_code\":401}");
		ActivityArticleDetail activity = article("");
		activity.findViewById(R.id.plusButton).performClick();
		assertFalse(activity.findViewById(R.id.plusButton).isEnabled());
		Start.run(300);
		assertTrue(activity.findViewById(R.id.plusButton).isEnabled());
		assertEquals("3 votes", text(activity, R.id.nbVote));
	}
}
