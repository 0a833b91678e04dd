// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): gesture factory.
package com.atinternet.tracker;

public class Gestures {

	private final Tracker tracker;

	Gestures(Tracker tracker) {
		this.tracker = tracker;
	}

	public Gesture add(String name) {
		return new Gesture(tracker, Tracker.name(name));
	}

	public Gesture add(String name, String chapter1) {
		return new Gesture(tracker, Tracker.name(name, chapter1));
	}
}
