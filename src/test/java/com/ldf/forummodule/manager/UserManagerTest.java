/*
 * Tests UserManager against mock answers: albums marked is_accessible false are dropped from a
 * member's list, a call without a page asks for page 1 and reports totalPage, and a failed profile
 * request sends NOTIF_USER_ERR.
 */
package com.ldf.forummodule.manager;

import com.ldf.ServerTest;
import com.ldf.forummodule.dao.AlbumPhoto;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class UserManagerTest extends ServerTest {

	@Test
	public void albumsThatAreNotAccessibleAreLeftOut() throws Exception {
		answer("GET", "/api/users/bob/categories/", "{\"resource\":{\"resources\":[{\"id\":\"3\",\"title\":\"Road trip\",\"nb_photos\":2},"
				+ "{\"id\":\"4\",\"title\":\"Privé\",\"is_accessible\":false}],\"results_count\":2}}");
		Broadcast ok = listen(UserManager.NOTIF_ALBUM_OK);
		UserManager.getInstance(context).launchAlbumsGetting("bob", 1);
		// The result is awaited before the albums are read, so the list is checked only after the
		// notification.
		ok.get();
		List<AlbumPhoto> albums = UserManager.getInstance(context).getUser("bob").getListeAlbums();
		assertEquals(1, albums.size());
		assertEquals("Road trip", albums.get(0).getTitre());
	}

	@Test
	public void withoutAPageTheFirstPageComesAndTenAlbumsMakeTwoPages() throws Exception {
		// The answer holds one album but claims results_count 10; the test expects totalPage 2
		// from that count while the list keeps the single album received.
		answer("GET", "/api/users/bob/categories/", "{\"resource\":{\"resources\":[{\"id\":\"3\",\"title\":\"Road trip\"}],\"results_count\":10}}");
		Broadcast ok = listen(UserManager.NOTIF_ALBUM_OK);
		UserManager.getInstance(context).launchAlbumsGetting("bob");
		assertEquals(2, ok.get().getIntExtra("totalPage", 0));
		assertEquals("1", request("GET", "/api/users/bob/categories/").getRequestUrl().queryParameter("page"));
		assertEquals(1, UserManager.getInstance(context).getUser("bob").getListeAlbums().size());
	}

	@Test
	public void anErrorAnswerIsReported() throws Exception {
		// No answer is registered for nobody; the test passes once the error broadcast arrives.
		Broadcast erreur = listen(UserManager.NOTIF_USER_ERR);
		UserManager.getInstance(context).getUserInfos("nobody");
		erreur.get();
	}
}
