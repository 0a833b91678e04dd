/*
 * Tests the photo gallery screen, opened either with an album extra or from a photo URL, against
 * canned replies. open builds the activity, gives loading time to run and returns its Gallery, so
 * tests can count items and drive the long-press listener.
 */
package com.ldf.clubandroid.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Gallery;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.forummodule.dao.AlbumPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityGalleryPhotosTest extends ServerTest {

	private Gallery open(Intent intent) throws Exception {
		ActivityGalleryPhotos activity = Robolectric.buildActivity(ActivityGalleryPhotos.class, intent).setup().get();
		Start.run(400);
		return (Gallery) activity.findViewById(R.id.gallery);
	}

	@Test
	public void anAlbumShowsItsPhotosAndAPictureIsSaved() throws Exception {
		// Two photos, and only the first has a url, served by the mock server; results_count 2
		// matches the expected gallery count.
		answer("GET", "/api/users/julie/categories/61/medias/photos/", "{\"resource\":{\"resources\":[{\"id\":\"801\",\"url\":\""
				+ server.url("/img/801.jpg") + "\",\"description\":\"Au sommet\"},{\"id\":\"802\"}],\"results_count\":2}}");
		answer("GET", "/img/801.jpg", "image");
		AlbumPhoto album = new AlbumPhoto(new JSONObject("{\"id\":\"61\",\"title\":\"Vacances\",\"nb_photos\":2}"), "julie");
		Gallery gallery = open(new Intent().putExtra("album", album));
		assertEquals(2, gallery.getCount());
		assertEquals(0, gallery.getSelectedItemPosition());

		// A long press on item 0 asks to save. Confirming downloads the served bytes and writes
		// them to the public Pictures folder under a name built from the photo id.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
		Start.run(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(500);
		assertEquals("Image enregistrée.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "clubcara-801.jpg").exists());
	}

	@Test
	public void aPhotoUrlShowsThatPhotoAlone() throws Exception {
		answer("GET", "/api/users/julie/medias/photos/801/", "{\"resource\":{\"id\":\"801\",\"album\":\"Vacances\",\"url\":\"http://img.example/801.jpg\"}}");
		// A photo URL shows just that photo.
		assertEquals(1, open(GlobalClubDrawer.getPushIntent("clubcara://photo/julie/801", context)).getCount());
		// Id 999 has no stubbed reply, so loading fails and the error toast shows.
		open(GlobalClubDrawer.getPushIntent("clubcara://photo/julie/999", context));
		assertEquals("Impossible de charger les photos.", ShadowToast.getTextOfLatestToast());
	}
}
