/*
 * Tests two drawer pages opened by app URLs: the apps list and the privacy page. open only builds
 * the activity; apps waits for loading and returns the ListView of the content fragment.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.ldf.ServerTest;
import com.ldf.Start;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DrawerPagesTest extends ServerTest {

	private GlobalClubDrawer open(String url) {
		return Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
	}

	private static ListView apps(GlobalClubDrawer activity) throws Exception {
		Start.run(500);
		// Assumes the content frame holds a ListFragment; on any other page this cast throws.
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
	}

	@Test
	public void ourAppsShowsTheBundledListThenTheServersWithoutTheAppItself() throws Exception {
		GlobalClubDrawer activity = open("clubcara://applications");
		// With no server reply registered, the bundled list is what shows.
		assertEquals(Arrays.asList("Club Moto", "Club Rando"), Start.texts(apps(activity)));

		answer("GET", "/app-tv/list/android/mobile", "{\"r\":[{\"packageName\":\"com.ldf.clubcara.view\",\"titre\":\"Club Cara\"},"
				+ "{\"packageName\":\"com.ldf.clubvelo.view\",\"titre\":\"Club Vélo\"}]}");
		// Leaving the page and coming back reloads it, so the stubbed server list is fetched. The
		// entry with the app's own package is dropped, leaving one.
		activity.onNewIntent(GlobalClubDrawer.getPushIntent("clubcara://confidentialite", activity));
		activity.onNewIntent(GlobalClubDrawer.getPushIntent("clubcara://applications", activity));
		ListView list = apps(activity);
		assertEquals(Arrays.asList("Club Vélo"), Start.texts(list));
		shadowOf(list).performItemClick(0);
		// A tap opens the store page of the clicked app by its package name.
		assertEquals("market://details?id=com.ldf.clubvelo.view", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void privacyOpensBothChartersAndHidesTheSettings() {
		GlobalClubDrawer activity = open("clubcara://confidentialite");
		// The settings block is hidden on this page.
		assertEquals(View.GONE, activity.findViewById(R.id.reglages_privacy).getVisibility());
		activity.findViewById(R.id.rgpdGlobal).performClick();
		assertEquals("http://www.portal.example/equipe/charte/charte-donnees-personnelles-cookies",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.rgpdForum).performClick();
		Intent forum = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://www.portal.example/equipe/charte/Charte-donnees-personnelles-et-cookies-forum", forum.getDataString());
	}
}
