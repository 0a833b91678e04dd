/*
 * Shared setup for account tests: signs julie in, opens the drawer on an app URL, and finds
 * fragments and texts in the resulting screens.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Account tests: julie, the member logged in, and the launcher opened on an app URL.
 */
abstract class CompteBase extends ServerTest {

	static final String JULIE = "{\"resource\":{\"id\":1,\"pseudo\":\"Julie\",\"pseudo_rewritten\":\"julie\",\"hash\":\"h1\",\"email\":\"julie@club.example\","
			+ "\"tns1\":\"http://img.example/41.png\",\"status\":\"En route\",\"personal_website\":\"http://julie.example\",\"nb_unread_thread\":2}}";

	void login() throws Exception {
		// The auth reply must be registered before signIn, which requests it.
		answer("GET", "/api/auth", JULIE);
		// The listener is registered before signIn so the connection broadcast cannot be missed;
		// get is then called to wait for it.
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Julie", "x"));
		connexion.get();
	}

	GlobalClubDrawer drawer(String url) throws Exception {
		GlobalClubDrawer activity = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		Start.run(300);
		return activity;
	}

	static Fragment content(GlobalClubDrawer drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The tab of that class in the account shown by the activity */
	static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
		// Only child fragments of a FragmentCompte are searched; the first instance of the type is
		// returned, or null if none.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof FragmentCompte)
				for (Fragment t : f.getChildFragmentManager().getFragments())
					if (type.isInstance(t))
						return type.cast(t);
		return null;
	}

	static List<String> texts(View view) {
		return Start.texts(view);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void waitFor(final View view, final String text) throws Exception {
		until(new Condition() {
			public boolean holds() {
				return texts(view).contains(text);
			}
		});
		// The assertion message lists the texts found, so a failure shows what was on screen.
		assertTrue(texts(view) + "", texts(view).contains(text));
	}
}
