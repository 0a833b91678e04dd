package com.ldf.clubandroid.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.Start;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentCompteTest extends CompteBase {

	/**
	 * Path of album 61's photo list; appending a photo id gives the path that both the stubbed
	 * photo href and the expected DELETE use, so the two match.
	 */
	private static final String PHOTOS = "/api/users/julie/categories/61/medias/photos/";

	/**
	 * The sign-in comes before the drawer is built, so the account page opens for a signed-in
	 * user; each test registers its replies before calling this.
	 */
	private GlobalClubDrawer compte() throws Exception {
		login();
		return drawer("clubcara://compte");
	}

	/**
	 * Looked up again on each call, so after a click opens a new dialog this returns that one and
	 * not an earlier one.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search returning the view itself when it matches, otherwise the first match
	 * among its descendants in child order; it returns null if nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		// The instanceof test in the loop condition ends the loop at once for leaf views, so the
		// ViewGroup casts are never applied to them.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The count must be exact: the photo test first waits for 2 rows and, after a delete, for 1,
	 * so "at least" would pass too early.
	 */
	private static void waitItems(final AdapterView<?> list, final int count) throws Exception {
		until(new Condition() {
			public boolean holds() {
				// The null check keeps the condition from throwing while no adapter has been set
				// yet.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		assertEquals(count, list.getAdapter().getCount());
	}

	/** The avatar button, then a picture from the picker (request 122) */
	private static void pickAvatar(GlobalClubDrawer drawer) {
		// Both permissions are granted first, so the avatar click can go straight to the picker
		// and not to a permission request.
		shadowOf(drawer.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		drawer.findViewById(R.id.click).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(122, picker.requestCode);
		// The picker result carries a 4x4 bitmap under the "data" extra, which keeps the upload
		// body small.
		shadowOf(drawer).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theOwnAccountShowsItsTabsAndChangesStatusAndAvatar() throws Exception {
		// Replies for the status update, the avatar upload, a two-avatar list (ids 41 and 42) and
		// the selection of avatar 42 are all set before the page opens.
		answer("PUT", "/api/users/julie/", JULIE);
		answer("POST", "/api/users/julie/avatars/", "{\"resource\":{\"id\":\"43\",\"tns1\":\"http://img.example/43.png\"}}");
		answer("GET", "/api/users/julie/avatars/", "{\"resource\":{\"resources\":[{\"id\":\"41\",\"tns1\":\"a\"},{\"id\":\"42\",\"tns1\":\"b\"}]}}");
		answer("PUT", "/api/users/julie/avatars/42/", "{\"resource\":{\"id\":\"42\",\"tns1\":\"b\"}}");
		GlobalClubDrawer drawer = compte();
		// Both the four tab titles and the profile header values, name and current status, must be
		// among the page's texts.
		assertTrue(texts(content(drawer).getView()).containsAll(Arrays.asList("Mon profil", "Messages", "Mes photos", "Mon blog", "Julie", "En route")));

		drawer.findViewById(R.id.statusView).performClick();
		Start.run(100);
		((EditText) dialog().findViewById(R.id.editStatus)).setText("Au garage");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(drawer.findViewById(R.id.statusView), "Au garage");
		// The status change counts as sent only if the new text is in the body of the profile PUT,
		// not just shown in the view.
		assertTrue(request("PUT", "/api/users/julie/").getBody().readUtf8().contains("Au garage"));

		pickAvatar(drawer);
		// The upload runs asynchronously, so the test waits until the POST has been recorded
		// before reading its body.
		until(new Condition() {
			public boolean holds() {
				return request("POST", "/api/users/julie/avatars/") != null;
			}
		});
		Start.run(300);
		assertTrue(request("POST", "/api/users/julie/avatars/").getBody().readUtf8().contains("\"type\":\"avatar\""));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		assertTrue(shadowOf(drawer).clickMenuItem(R.id.menu_compte_avatars));
		Start.run(100);
		// The avatar chooser is a child fragment of the content fragment tagged DialogAvatar, so
		// it is looked up in that child manager and not in the activity's.
		DialogFragment avatars = (DialogFragment) content(drawer).getChildFragmentManager().findFragmentByTag("DialogAvatar");
		// The grid lives in the dialog's own window, so it is searched from that window's decor
		// view.
		GridView grille = find(avatars.getDialog().getWindow().getDecorView(), GridView.class);
		waitItems(grille, 2);
		// Position 1 is the second avatar in the reply, id 42, so the selection goes to
		// avatars/42/ with exactly the body checked below.
		grille.performItemClick(null, 1, 1);
		Start.run(300);
		assertEquals("{\"is_current\": true}", request("PUT", "/api/users/julie/avatars/42/").getBody().readUtf8());
		assertFalse(avatars.isAdded());
	}

	@Test
	public void aPostOpensItsTopic() throws Exception {
		// The post carries a topic and a push_url; clicking its row must start the topic messages
		// screen.
		answer("GET", "/api/users/julie/forum_posts/", "{\"resources\":[{\"id\":\"5001\",\"content\":\"<p>Ça chauffe</p>\",\"date\":\"2024-03-01T08:15:00\","
				+ "\"topic\":{\"id\":\"1002\",\"title\":\"Surchauffe\"},\"push_url\":\"clubcara://forum/1/10/100/1002\"}],\"results_count\":1}");
		GlobalClubDrawer drawer = compte();
		ListView posts = (ListView) tab(drawer, FragmentComptePosts.class).getView().findViewById(R.id.mp_thread_listview);
		waitItems(posts, 1);
		posts.performItemClick(null, 0, 0);
		assertEquals(ActivityMessagesSujet.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photosOpenTheirAlbumAndOwnPhotosCanBeDeleted() throws Exception {
		answer("GET", "/api/users/julie/categories/", "{\"resource\":{\"resources\":[{\"id\":\"61\",\"title\":\"Vacances\",\"nb_photos\":2}],\"results_count\":1}}");
		// Only photo 801 has an href, built from the test server's URL under PHOTOS, so the delete
		// path it leads to is the one stubbed below.
		answer("GET", PHOTOS, "{\"resource\":{\"resources\":[{\"id\":\"801\",\"href\":\"" + server.url(PHOTOS + "801/")
				+ "\"},{\"id\":\"802\"}],\"results_count\":2}}");
		answer("DELETE", PHOTOS + "801/", "{\"resource\":{\"id\":\"801\"}}");
		GlobalClubDrawer drawer = compte();
		GridView grille = (GridView) tab(drawer, FragmentComptePhotos.class).getView().findViewById(R.id.photos_grid);
		waitItems(grille, 2);

		// Clicking position 1 passes the whole album and that position to the gallery, which the
		// extras below check.
		grille.performItemClick(null, 1, 1);
		Intent galerie = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ActivityGalleryPhotos.class.getName(), galerie.getComponent().getClassName());
		assertEquals("Vacances", ((AlbumPhoto) galerie.getSerializableExtra("album")).getTitre());
		assertEquals(1, galerie.getIntExtra("position", 0));

		// The long-click listener is called directly on position 0, photo 801, which brings up the
		// delete confirmation.
		grille.getOnItemLongClickListener().onItemLongClick(grille, null, 0, 0);
		Start.run(100);
		// The list reply is replaced before confirming, so the reload after the delete returns one
		// photo and waitItems can see 1 row.
		answer("GET", PHOTOS, "{\"resource\":{\"resources\":[{\"id\":\"802\"}],\"results_count\":1}}");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitItems(grille, 1);
		assertNotNull(request("DELETE", PHOTOS + "801/"));
	}

	@Test
	public void blogArticlesOpenTheArticle() throws Exception {
		answer("GET", "/api/users/julie/medias/articles/", "{\"resource\":{\"resources\":[{\"id\":\"701\",\"title\":\"Road trip\","
				+ "\"description\":\"Huit jours\",\"date\":\"2024-03-06T21:00:00\"}],\"results_count\":1}}");
		GlobalClubDrawer drawer = compte();
		ListView blog = (ListView) tab(drawer, FragmentCompteBlog.class).getView().findViewById(R.id.mp_thread_listview);
		waitItems(blog, 1);
		blog.performItemClick(null, 0, 0);
		Intent article = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ActivityArticleDetail.class.getName(), article.getComponent().getClassName());
		// The article screen gets the rewritten name of the account owner along with the article
		// itself.
		assertEquals("julie", article.getStringExtra("pseudo"));
		assertEquals("Road trip", ((BlogItem) article.getSerializableExtra("article")).getTitle());
	}

	@Test
	public void aNewBlogNoteFromTheAccountMenu() throws Exception {
		answer("POST", "/api/users/julie/medias/articles/", "{\"resource\":{\"id\":\"703\"}}");
		GlobalClubDrawer drawer = compte();
		// The account menu's note item must start the writing screen in blog mode.
		assertTrue(shadowOf(drawer).clickMenuItem(R.id.menu_compte_note));
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals(ActivityEcrirePost.TYPE_BLOG, intent.getIntExtra("type_post", -1));
		// Robolectric does not launch a started intent, so the writing screen is built here from
		// the intent the drawer started.
		ActivityEcrirePost ecrire = Robolectric.buildActivity(ActivityEcrirePost.class, intent).setup().get();
		((EditText) ecrire.findViewById(R.id.ecrire_post_titre)).setText("Vidange");
		((EditText) ecrire.findViewById(R.id.ecrire_post_text)).setText("Tous les 15000 km");
		ecrire.findViewById(R.id.ecrire_post_send).performClick();
		Start.run(100);
		// Sending asks for a confirmation first; its positive button triggers the POST.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(500);
		assertEquals("Note publiée.", toast());
		assertTrue(ecrire.isFinishing());
		assertTrue(request("POST", "/api/users/julie/medias/articles/").getBody().readUtf8().contains("Vidange"));
	}

	@Test
	public void uploadAndStatusErrorsAreShown() throws Exception {
		// Both endpoints answer 401 with an error body, so the status update and the avatar upload
		// each fail.
		answer("PUT", "/api/users/julie/", 401, "{\"error\":\"refus\",\"error_code\":401}");
		answer("POST", "/api/users/julie/avatars/", 401, "{\"error\":\"refus\",\"error_code\":401}");
		GlobalClubDrawer drawer = compte();
		drawer.findViewById(R.id.statusView).performClick();
		Start.run(100);
		// The status dialog is confirmed without editing; after the failure the shown status must
		// stay as it was.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(300);
		assertEquals("Erreur lors de l'envoi.", toast());
		assertEquals("En route", ((TextView) drawer.findViewById(R.id.statusView)).getText().toString());

		// Both failures show the same toast text, so the toast record is reset to make sure the
		// next check sees the upload's toast and not the status one.
		ShadowToast.reset();
		pickAvatar(drawer);
		Start.run(500);
		assertEquals("Erreur lors de l'envoi.", toast());
	}
}
