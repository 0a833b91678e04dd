package com.ldf.forummodule.manager;

import com.ldf.ServerTest;
import com.ldf.forummodule.dao.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserManagerTest extends ServerTest {

	@Test
	public void readsAMemberInfosPostsAlbumsAndBlog() throws Exception {
		UserManager users = UserManager.getInstance(context);
		User bob = users.getUser("bob");

		answer("GET", "/api/users/bob/", "{\"resource\":{\"pseudo\":\"Bob\",\"pseudo_rewritten\":\"bob\",\"status\":\"En route\",\"nb_posts\":12}}");
		Broadcast ok = listen(UserManager.NOTIF_USER_OK);
		users.getUserInfos("bob");
		ok.get();
		assertEquals("En route", bob.getStatus());

		answer("GET", "/api/users/bob/forum_posts/", "{\"resources\":[{\"id\":\"1\",\"content\":\"Salut\",\"push_url\":\"clubcara://topic/500\",\"topic\":{\"title\":\"Vidange\"}}],\"results_count\":1}");
		ok = listen(UserManager.NOTIF_POSTUSER_OK);
		users.launchPostUserGetting("bob", 1);
		assertEquals(1, ok.get().getIntExtra("count", 0));
		assertEquals("clubcara://topic/500", bob.getListPostUser().get(0).getPushUrl());

		answer("GET", "/api/users/bob/categories/", "{\"resource\":{\"resources\":[{\"id\":\"3\",\"title\":\"Road trip\",\"nb_photos\":2},"
				+ "{\"id\":\"4\",\"title\":\"Privé\",\"is_accessible\":false}],\"results_count\":2}}");
		ok = listen(UserManager.NOTIF_ALBUM_OK);
		users.launchAlbumsGetting("bob", 1);
		ok.get();
		assertEquals(1, bob.getListeAlbums().size());

		answer("GET", "/api/users/bob/medias/articles/", "{\"resource\":{\"resources\":[{\"id\":\"8\",\"title\":\"Mon auto\",\"description\":\"Essai\"}],\"results_count\":1}}");
		ok = listen(UserManager.NOTIF_FEED_BLOG_OK);
		users.launchFeedBlogGetting("bob", 1);
		ok.get();
		assertEquals("Mon auto", bob.getFeedBlog().get(0).getTitle());
	}

	@Test
	public void anErrorAnswerIsReported() throws Exception {
		Broadcast erreur = listen(UserManager.NOTIF_USER_ERR);
		UserManager.getInstance(context).getUserInfos("nobody");
		erreur.get();
	}
}
