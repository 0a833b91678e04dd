package com.ldf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (start.sh): opens the launcher under Robolectric against the server that clubcara.server names, lets
 * the first screen load, opens the drawer and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ActivityController<GlobalClubDrawer> controller = Robolectric.buildActivity(GlobalClubDrawer.class).setup();
		GlobalClubDrawer activity = controller.get();
		run(3000);
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		run(500);
		System.out.println("== " + activity.getSupportActionBar().getTitle());
		for (String text : texts(activity.getWindow().getDecorView()))
			System.out.println(text);
		controller.pause().stop().destroy();
	}

	/** Lets the main looper and the background calls run for that long */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The texts shown under a view, in order */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (!view.isShown())
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
