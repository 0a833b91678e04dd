package com.ldf.lamosel.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ldf.ServerTest;
import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.lamosel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushSetupActivityTest extends ServerTest {

	/**
	 * The __ placeholder is replaced by register or unregister to get the two paths answered.
	 */
	private static final String PUSH = "/admin/push/__/21583/(bundle)/com.ldf.clubandroid.view";
	private static final String REGISTERED = "Les notifications de Club Cara sont activées.";

	/**
	 * Holds the current screen so the next launch can close it first.
	 */
	private ActivityController<PushSetupActivity> screen;

	/**
	 * Pauses, stops and destroys any previous screen before building a new one with setup(); a
	 * null intent is accepted and used by the second test.
	 */
	private PushSetupActivity launch(Intent intent) {
		if (screen != null)
			screen.pause().stop().destroy();
		screen = Robolectric.buildActivity(PushSetupActivity.class, intent).setup();
		return screen.get();
	}

	private static String message(PushSetupActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Adds a Google account and gives it the auth token jeton for token type ah; the register form
	 * is expected to carry both the account name and the token.
	 */
	private void addAccount() {
		Account account = new Account("alice@gmail.com", "com.google");
		shadowOf(AccountManager.get(context)).addAccount(account);
		AccountManager.get(context).setAuthToken(account, "ah", "jeton");
	}

	/**
	 * Clicks a button, then waits until the given view exists and is enabled; waiting on next
	 * itself, as after a refusal, means the screen is ready for another try.
	 */
	private void click(final PushSetupActivity activity, int button, final int waitFor) throws Exception {
		activity.findViewById(button).performClick();
		until(new Condition() {
			public boolean holds() {
				return activity.findViewById(waitFor) != null && activity.findViewById(waitFor).isEnabled();
			}
		});
	}

	@Test
	public void registersThenUnregistersAndTheNextLaunchOpensWhereItStopped() throws Exception {
		addAccount();
		answer("POST", PUSH.replace("__", "register"), "{}");
		answer("POST", PUSH.replace("__", "unregister"), "{}");
		GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("clubcara://push"))).setup().get();
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		PushSetupActivity push = launch(intent);
		assertTrue(message(push, R.id.TextViewMessage).startsWith("Activez les notifications pour suivre l'actualité de Club Cara."));

		click(push, R.id.next, R.id.finish);
		assertEquals(REGISTERED, message(push, R.id.TextViewMessage));
		String form = request("POST", PUSH.replace("__", "register")).getBody().readUtf8();
		// The form text is passed as the assert message, so a failure shows what was sent.
		assertTrue(form, form.contains("\"account\":\"alice@gmail.com\"") && form.contains("\"auth_token\":\"jeton\""));
		String id = PushPrefs.get(context).getString("deviceRegistrationID", null);
		// The registration_id sent must be the one saved in PushPrefs under deviceRegistrationID.
		assertTrue(form, form.contains("\"registration_id\":\"" + id + "\""));
		push.findViewById(R.id.finish).performClick();
		assertTrue(push.isFinishing());

		push = launch(intent);
		// A second launch with the same Intent must open on the already-registered step.
		assertTrue(message(push, R.id.TextViewMessage).startsWith("Les notifications de Club Cara sont activées sur cet appareil."));
		click(push, R.id.ok, R.id.finish);
		assertEquals("Les notifications de Club Cara sont désactivées.", message(push, R.id.TextViewMessage));
		// Unregistering must send the same saved id.
		assertTrue(request("POST", PUSH.replace("__", "unregister")).getBody().readUtf8().contains(id));
		push.findViewById(R.id.finish).performClick();

		// After unregistering, a third launch is back at the first step.
		assertTrue(message(launch(intent), R.id.TextViewMessage).startsWith("Activez les notifications"));
	}

	@Test
	public void withoutAccountOrAfterARefusalTheChoiceStaysAndAScreenLeftOpenComesBack() throws Exception {
		PushSetupActivity push = launch(null);
		assertTrue(message(push, R.id.TextViewMessage).startsWith("Aucun compte Google"));
		// With no account, the screen explains why and keeps next disabled.
		assertFalse(push.findViewById(R.id.next).isEnabled());

		addAccount();
		answer("POST", PUSH.replace("__", "register"), 500, "{\"error\":\"refus\"}");
		push = launch(null);
		click(push, R.id.next, R.id.next);
		// A 500 answer keeps the screen on the same step, with the failure text in
		// connecting_text.
		assertTrue(message(push, R.id.connecting_text).startsWith("L'activation des notifications de Club Cara a échoué."));

		answer("POST", PUSH.replace("__", "register"), "{}");
		click(push, R.id.next, R.id.finish);
		// Finish is not clicked here; launch destroys this screen, and the new one must still open
		// on the registered message.
		assertEquals(REGISTERED, message(launch(null), R.id.TextViewMessage));
	}
}
