/*
 * Drives the member profile screen under Robolectric against canned server replies. It checks how
 * the friend state and display flags in a member's JSON decide which blocks show, and what each
 * friend button sends back. compte registers the member's GET reply built by membre, then starts
 * the activity with the pseudo as extra. The logged-in member comes from login in the base class,
 * so each test calls it before opening a profile whose look depends on who is viewing.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ldf.Start;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCompteTest extends CompteBase {

	/**
	 * Builds one member's JSON: the display pseudo is the given one with its first letter
	 * upper-cased, e.g. "sophie" gives "Sophie". etat is spliced in raw, so it must be
	 * comma-separated JSON members without braces.
	 */
	private static String membre(String pseudo, String etat) {
		return "{\"resource\":{\"pseudo\":\"" + pseudo.toUpperCase().charAt(0) + pseudo.substring(1) + "\",\"pseudo_rewritten\":\"" + pseudo + "\",\"email\":\"" + pseudo
				+ "@club.example\",\"personal_website\":\"http://" + pseudo + ".example\"," + etat + "}}";
	}

	/**
	 * A null etat registers no reply; the own-profile test uses this and then checks that no GET
	 * was recorded.
	 */
	private ActivityCompte compte(String pseudo, String etat) throws Exception {
		if (etat != null)
			answer("GET", "/api/users/" + pseudo + "/", membre(pseudo, etat));
		ActivityCompte activity = Robolectric.buildActivity(ActivityCompte.class, new Intent().putExtra("pseudo", pseudo)).setup().get();
		// Gives the profile load time to run before the caller inspects views.
		Start.run(400);
		return activity;
	}

	/**
	 * Only VISIBLE counts, so GONE and INVISIBLE both give false.
	 */
	private static boolean shown(ActivityCompte activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aFriendRequestFromTheFriendsListIsAccepted() throws Exception {
		login();
		answer("GET", "/api/users/julie/friends/to_validate/", "{\"resource\":{\"resources\":[{\"id\":3,\"pseudo\":\"Sophie\",\"pseudo_rewritten\":\"sophie\"}]}}");
		answer("PUT", "/api/users/sophie/", membre("sophie", "\"is_friend\":true"));
		GlobalClubDrawer drawer = drawer("clubcara://amis");
		drawer.findViewById(R.id.amis_to_validate).performClick();
		((ListView) drawer.findViewById(R.id.amis_list)).performItemClick(null, 0, 0);
		// Tapping the first pending request must start the profile with the rewritten, lower-case
		// pseudo.
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals("sophie", intent.getStringExtra("pseudo"));

		ActivityCompte sophie = compte("sophie", "\"is_friend\":false,\"is_friend_to_validate\":true");
		assertEquals("Sophie", sophie.getSupportActionBar().getTitle());
		assertTrue(texts(sophie.findViewById(android.R.id.content)).containsAll(Arrays.asList("Profil", "Messages", "Photos", "Blog",
				"Sophie souhaite devenir votre ami.")));
		// Accepting hides the validate block at once, before the PUT has been answered.
		sophie.findViewById(R.id.ouiValidate).performClick();
		assertFalse(shown(sophie, R.id.layoutValidate));
		Start.run(300);
		assertEquals("{\"is_friend\":true}", request("PUT", "/api/users/sophie/").getBody().readUtf8());
	}

	@Test
	public void theFriendButtonsFollowTheFriendState() throws Exception {
		login();
		ActivityCompte lea = compte("lea", "\"is_friend\":false,\"is_friend_to_validate\":true");
		assertFalse(shown(lea, R.id.layoutAddFriend));
		lea.findViewById(R.id.nonValidate).performClick();
		Start.run(300);
		// Refusing sends both flags as false, compared as exact text including the space after the
		// comma.
		assertEquals("{\"is_friend_to_validate\":false, \"is_friend\":false}", request("PUT", "/api/users/lea/").getBody().readUtf8());

		ActivityCompte paul = compte("paul", "\"is_friend\":false");
		assertFalse(shown(paul, R.id.layoutValidate));
		paul.findViewById(R.id.layoutAddFriend).performClick();
		assertFalse(shown(paul, R.id.layoutAddFriend));
		Start.run(300);
		assertEquals("{\"is_friend_invited\":true}", request("PUT", "/api/users/paul/").getBody().readUtf8());

		// Neither an existing friend nor an already invited member may get the add or validate
		// block.
		for (String etat : new String[] {"\"is_friend\":true", "\"is_friend\":false,\"is_friend_invited\":true"}) {
			ActivityCompte marc = compte("marc", etat);
			assertFalse(shown(marc, R.id.layoutAddFriend));
			assertFalse(shown(marc, R.id.layoutValidate));
		}
	}

	@Test
	public void eMailAndWebsiteShowOnlyWhenAllowedOrOnTheOwnProfile() throws Exception {
		login();
		ActivityCompte marc = compte("marc", "\"display_email\":true,\"display_personal_website\":false");
		assertTrue(shown(marc, R.id.layoutMail));
		assertFalse(shown(marc, R.id.layoutSite));
		ActivityCompte paul = compte("paul", "\"display_email\":false,\"display_personal_website\":true");
		assertFalse(shown(paul, R.id.layoutMail));
		assertTrue(shown(paul, R.id.layoutSite));
		assertFalse(shown(paul, R.id.click));

		// julie is the member login signs in, so her own profile is expected to need no GET and to
		// show mail, site and click regardless of display flags.
		ActivityCompte julie = compte("julie", null);
		assertNull(request("GET", "/api/users/julie/"));
		assertTrue(shown(julie, R.id.layoutMail));
		assertTrue(shown(julie, R.id.layoutSite));
		assertTrue(shown(julie, R.id.click));
		assertTrue(texts(julie.findViewById(android.R.id.content)).containsAll(Arrays.asList("Mon profil", "Mes photos", "Mon blog")));
	}
}
