// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): screen factory.
package com.atinternet.tracker;

public class Screens {

	private final Tracker tracker;

	Screens(Tracker tracker) {
		this.tracker = tracker;
	}

	public Screen add(String name) {
		return new Screen(tracker, Tracker.name(name));
	}

	public Screen add(String name, String chapter1) {
		return new Screen(tracker, Tracker.name(name, chapter1));
	}

	public Screen add(String name, String chapter1, String chapter2) {
		return new Screen(tracker, Tracker.name(name, chapter1, chapter2));
	}

	public Screen add(String name, String chapter1, String chapter2, String chapter3) {
		return new Screen(tracker, Tracker.name(name, chapter1, chapter2, chapter3));
	}
}
