package com.ldf.clubandroid.view;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.ldf.ServerTest;
import com.ldf.Start;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GlobalClubDrawerTest extends ServerTest {

	@Test
	public void theLauncherShowsTheMenuAndOpensAnItem() throws Exception {
		GlobalClubDrawer activity = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		Start.run(200);
		assertTrue(Start.texts(activity.findViewById(R.id.left_drawer)).containsAll(Arrays.asList("Forum", "Se connecter",
				"Messages", "Amis", "Live", "Nos applications", "Confidentialité", "Notifications")));

		activity.onNewIntent(GlobalClubDrawer.getPushIntent("clubcara://confidentialite", activity));
		Start.run(200);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentConfidentiel);
	}

	@Test
	public void getPushIntentRoutesTheAppUrls() {
		Intent web = GlobalClubDrawer.getPushIntent("clubcara://webapp/http://www.example.org/page", context);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.org/page", web.getDataString());
		assertEquals("bob", GlobalClubDrawer.getPushIntent("clubcara://compte/bob", context).getStringExtra("pseudo"));
		assertNull(GlobalClubDrawer.getPushIntent("clubcara://inconnu/1", context));
		assertNull(GlobalClubDrawer.getPushIntent("ftp://example.org", context));
	}
}
