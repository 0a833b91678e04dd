package com.ldf.forummodule.manager;

import com.ldf.ServerTest;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConnexionManagerTest extends ServerTest {

	private static final String ALICE = "{\"resource\":{\"pseudo\":\"Alice\",\"pseudo_rewritten\":\"alice\",\"id\":7,\"hash\":\"h4sh\",\"nb_unread_thread\":2}}";

	private void login() throws Exception {
		answer("GET", "/api/auth", ALICE);
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Alice", "secret"));
		connexion.get();
	}

	@Test
	public void signInCachesTheUserAndConnectRestoresIt() throws Exception {
		login();
		assertTrue(ConnexionManager.isConnected());
		assertEquals("2", ConnexionManager.getUser().getMessageCount());
		RecordedRequest auth = request("GET", "/api/auth");
		assertEquals("Alice", auth.getRequestUrl().queryParameter("pseudo"));
		assertEquals("secret", auth.getRequestUrl().queryParameter("password"));

		ConnexionManager.erase();
		Broadcast verif = listen(ConnexionManager.NOTIF_VERIF_OK);
		assertTrue(ConnexionManager.getInstance(context).connect());
		assertEquals("alice", ConnexionManager.getUser().getPseudoToUse());
		verif.get();
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		answer("GET", "/api/auth", 401, "{\"error\":\"bad password\"}");
		Broadcast erreur = listen(ConnexionManager.NOTIF_ERROR_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Alice", "wrong"));
		erreur.get();
		assertFalse(ConnexionManager.isConnected());
		assertNull(ConnexionManager.getInstance(context).getUserCache());
	}

	@Test
	public void signOutForgetsTheUser() throws Exception {
		login();
		Broadcast deconnexion = listen(ConnexionManager.NOTIF_DECONNEXION);
		ConnexionManager.getInstance(context).signOut();
		deconnexion.get();
		assertFalse(ConnexionManager.isConnected());
		ConnexionManager.erase();
		assertFalse(ConnexionManager.getInstance(context).connect());
	}

	@Test
	public void createAccountPostsTheMemberAndConnects() throws Exception {
		answer("POST", "/api/users", ALICE);
		Broadcast cree = listen(ConnexionManager.NOTIF_ACCOUNT_CREATED);
		ConnexionManager.getInstance(context).createUser("Alice", "alice@example.org", "secret");
		cree.get();
		assertTrue(ConnexionManager.isConnected());
		String form = request("POST", "/api/users").getBody().readUtf8();
		assertTrue(form, form.contains("\"email\":\"alice@example.org\""));
	}

	@Test
	public void postMessageSujetSendsTheForm() throws Exception {
		login();
		answer("POST", "/api/forums/1/topics/500/posts/", "{\"resource\":{\"id\":\"9\"}}");
		Sujet sujet = new Sujet(new JSONObject("{\"id\":\"500\",\"title\":\"Vidange\",\"href\":\"http://www.motorboard.example/api/forums/1/topics/500/\"}"));
		Broadcast ok = listen(ConnexionManager.NOTIF_POST_MESSAGE_SUJET_OK);
		ConnexionManager.getInstance(context).postMessageSujet(sujet, "Bonjour [b]à tous[/b]");
		ok.get();
		String form = request("POST", "/api/forums/1/topics/500/posts/").getBody().readUtf8();
		assertTrue(form, form.contains("name=\"hash_check\"") && form.contains("h4sh"));
		String content = form.substring(form.indexOf('{'), form.lastIndexOf('}') + 1);
		JSONObject json = new JSONObject(content);
		assertEquals("Bonjour [b]à tous[/b]", json.getString("content"));
		assertEquals("post", json.getString("type"));
	}
}
