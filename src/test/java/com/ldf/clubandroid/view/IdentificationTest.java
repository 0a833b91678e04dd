package com.ldf.clubandroid.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.ldf.Start;
import com.ldf.forummodule.manager.ConnexionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentificationTest extends CompteBase {

	/**
	 * Clicks a drawer button, takes the Intent it started from the Robolectric shadow and checks
	 * that it targets the expected class. It then builds that activity from the same Intent with
	 * setup(), so the activity is created, started and resumed as if the system had launched it.
	 * If the click starts nothing, the Intent is null and the test fails at getComponent.
	 */
	private <T extends Activity> T open(GlobalClubDrawer drawer, int button, Class<T> type) {
		drawer.findViewById(button).performClick();
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Serves both the sign-in and the account creation screens, so both layouts must have these
	 * four ids. Each call overwrites all three fields and submits, which lets a test retry several
	 * times on the same open screen.
	 */
	private static void fill(Activity activity, String pseudo, String email, String mdp) {
		((EditText) activity.findViewById(R.id.connexion_pseudo)).setText(pseudo);
		((EditText) activity.findViewById(R.id.connexion_email)).setText(email);
		((EditText) activity.findViewById(R.id.connexion_mdp)).setText(mdp);
		activity.findViewById(R.id.connexion_valider).performClick();
	}

	private void waitAccount(final GlobalClubDrawer drawer) throws Exception {
		until(new Condition() {
			public boolean holds() {
				return content(drawer) instanceof FragmentCompte;
			}
		});
		// The assert after until makes the test fail here if the wait ended without FragmentCompte
		// in the drawer.
		assertTrue(content(drawer) instanceof FragmentCompte);
	}

	@Test
	public void logInFromTheDrawerShowsTheAccountAndTheMessagesCount() throws Exception {
		answer("GET", "/api/auth", JULIE);
		GlobalClubDrawer drawer = drawer("clubcara://compte");
		assertTrue(content(drawer) instanceof FragmentIdentifier);
		ActivityConnexion connexion = open(drawer, R.id.sid_connect_button, ActivityConnexion.class);
		fill(connexion, "Julie", "", "julie123");
		waitAccount(drawer);
		// A successful sign-in closes ActivityConnexion on its own, while the account appears in
		// the drawer that opened it.
		assertTrue(connexion.isFinishing());
		// The password is not sent as typed: the request must carry exactly this value for
		// julie123 in its password query parameter.
		assertEquals("c0daa3a2245e0dfd6c34b843bef9ce51", request("GET", "/api/auth").getRequestUrl().queryParameter("password"));
		((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		Start.run(200);
		// The left drawer, opened without animation, must list the account entry and the messages
		// entry together with a count of 2.
		assertTrue(texts(drawer.findViewById(R.id.left_drawer)).containsAll(java.util.Arrays.asList("Mon compte", "Messages", "2")));
	}

	@Test
	public void aWrongPasswordShowsConnectionError() throws Exception {
		answer("GET", "/api/auth", 401, "{\"error\":\"refus\",\"error_code\":401}");
		ActivityConnexion connexion = open(drawer("clubcara://compte"), R.id.sid_connect_button, ActivityConnexion.class);
		fill(connexion, "Julie", "", "faux");
		Start.run(300);
		assertEquals("Connexion impossible.", toast());
		// On a refused sign-in the screen stays open and its form (R.id.scroll) is shown, ready
		// for another try.
		assertFalse(connexion.isFinishing());
		assertTrue(connexion.findViewById(R.id.scroll).isShown());
	}

	@Test
	public void createAnAccountAndTellTheErrorsApart() throws Exception {
		GlobalClubDrawer drawer = drawer("clubcara://compte");
		ActivityCreateAccount creation = open(drawer, R.id.sid_createaccount_button, ActivityCreateAccount.class);
		// Each answer is registered just before its fill, so the four submits meet four different
		// replies: 409, 406, a dropped connection, then success.
		answer("POST", "/api/users", 409, "{\"error\":\"Pseudo déjà utilisé\",\"error_code\":409}");
		fill(creation, "Julie", "j@club.example", "secret");
		Start.run(300);
		assertEquals("Création du compte impossible.", toast());
		answer("POST", "/api/users", 406, "{\"error\":\"Adresse refusée\",\"error_code\":406}");
		fill(creation, "Paul", "paul@yopmail.com", "secret");
		Start.run(300);
		// The 409 and 406 answers must lead to two different toasts, so the app tells a taken
		// pseudo apart from a refused address.
		assertEquals("Cette adresse e-mail n'est pas acceptée.", toast());
		// This MockResponse is put straight into answers under the method-and-path key; with
		// DISCONNECT_AT_START, mockwebserver closes the connection before answering, which must
		// give the network error toast.
		answers.put("POST /api/users", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		fill(creation, "Paul", "paul@club.example", "secret");
		Start.run(300);
		assertEquals("Erreur réseau, veuillez réessayer.", toast());

		// Both the creation and the sign-in answers use JULIE with each spelling of the name
		// turned into Paul.
		answer("POST", "/api/users", JULIE.replace("Julie", "Paul").replace("julie", "paul"));
		answer("GET", "/api/auth", JULIE.replace("Julie", "Paul").replace("julie", "paul"));
		fill(creation, "Paul", "paul@club.example", "secret");
		waitAccount(drawer);
		assertTrue(creation.isFinishing());
		assertEquals("Compte créé.", toast());
		// The expected paul is the lowercase julie of the fixture, renamed by the replace calls
		// above.
		assertEquals("paul", ConnexionManager.getUser().getPseudoToUse());
		assertTrue(request("POST", "/api/users").getBody().readUtf8().contains("\"email\":\"paul@club.example\""));
	}

	@Test
	public void googleSignInUsesTheDeviceAccount() throws Exception {
		answer("POST", "/api/ext_auth", JULIE);
		answer("GET", "/api/auth", JULIE);
		GlobalClubDrawer drawer = drawer("clubcara://compte");
		// The Google sign-in relies on an account of type com.google on the device, and that
		// account's name must reach the ext_auth body as email.
		shadowOf(AccountManager.get(context)).addAccount(new Account("julie.martin@gmail.com", "com.google"));
		drawer.findViewById(R.id.plus_sign_in_button).performClick();
		// The started screen is never run: the test takes the Intent started for a result and
		// answers it with RESULT_OK and an empty Intent.
		ShadowActivity.IntentForResult signIn = shadowOf(drawer).getNextStartedActivityForResult();
		shadowOf(drawer).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		waitAccount(drawer);
		RecordedRequest extAuth = request("POST", "/api/ext_auth");
		assertEquals("google", extAuth.getRequestUrl().queryParameter("client"));
		assertTrue(extAuth.getBody().readUtf8().contains("\"email\":\"julie.martin@gmail.com\""));
	}

	@Test
	public void facebookSignInNeedsTheDeviceAccount() throws Exception {
		answer("POST", "/api/ext_auth", JULIE);
		answer("GET", "/api/auth", JULIE);
		GlobalClubDrawer drawer = drawer("clubcara://compte");
		drawer.findViewById(R.id.facebook_sign_in_button).performClick();
		// Without a com.facebook.auth.login account, the first click must send nothing: no
		// ext_auth request is recorded and the sign-in fragment stays in place.
		Start.run(300);
		assertNull(request("POST", "/api/ext_auth"));
		assertTrue(content(drawer) instanceof FragmentIdentifier);

		shadowOf(AccountManager.get(context)).addAccount(new Account("julie.martin@facebook.example", "com.facebook.auth.login"));
		drawer.findViewById(R.id.facebook_sign_in_button).performClick();
		waitAccount(drawer);
		assertEquals("facebook", request("POST", "/api/ext_auth").getRequestUrl().queryParameter("client"));
	}

	@Test
	public void comingBackChecksTheCachedUserAgain() throws Exception {
		login();
		ActivityController<GlobalClubDrawer> controller = Robolectric.buildActivity(GlobalClubDrawer.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("clubcara://compte"))).setup();
		Start.run(300);
		assertTrue(content(controller.get()) instanceof FragmentCompte);
		// a first return clears the flags that earlier tests left in CustomApp's statics
		controller.pause().stop().restart().resume().pause().stop();
		Start.run(200);
		// The 401 is set only after the first return, so only the second return meets a refused
		// check.
		answer("GET", "/api/auth", 401, "{\"error\":\"refus\",\"error_code\":401}");
		controller.restart().resume();
		Start.run(500);
		// A refused check drops the cached user, and the drawer falls back to FragmentIdentifier.
		assertFalse(ConnexionManager.isConnected());
		assertTrue(content(controller.get()) instanceof FragmentIdentifier);
	}

	@Test
	public void signOutFromTheAccountMenu() throws Exception {
		login();
		GlobalClubDrawer drawer = drawer("clubcara://compte");
		assertTrue(shadowOf(drawer).clickMenuItem(R.id.menu_compte_deconnexion));
		Start.run(200);
		assertFalse(ConnexionManager.isConnected());
		assertTrue(content(drawer) instanceof FragmentIdentifier);
		// The manager itself is checked, not only the screen: connect() must fail once signed out.
		assertFalse(ConnexionManager.getInstance(context).connect());
	}
}
