// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker), which can't be had here:
// nothing goes to the network; every hit sent is kept in getSentHits() and logged.
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tracker {

	private final Context context;
	private final HashMap<String, Object> configuration;
	private final List<String> sentHits = new ArrayList<String>();

	public Tracker(Context context, HashMap<String, Object> configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	public Screens Screens() {
		return new Screens(this);
	}

	public Gestures Gestures() {
		return new Gestures(this);
	}

	/** Hits sent so far, oldest first, as "s=site&p=chapters::name&s2=level2&..." strings. */
	public List<String> getSentHits() {
		return sentHits;
	}

	void send(String parameters) {
		String hit = "s=" + configuration.get("site") + "&" + parameters;
		sentHits.add(hit);
		Log.d("ATTracker", hit);
	}

	static String name(String name, String... chapters) {
		StringBuilder sb = new StringBuilder();
		for (String chapter : chapters) {
			if (chapter != null)
				sb.append(chapter).append("::");
		}
		return sb.append(name).toString();
	}
}
