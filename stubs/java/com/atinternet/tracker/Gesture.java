// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): a click hit
// (click=N for navigation, click=A for a touch/action).
package com.atinternet.tracker;

public class Gesture {

	private final Tracker tracker;
	private final String name;
	private int level2 = -1;

	Gesture(Tracker tracker, String name) {
		this.tracker = tracker;
		this.name = name;
	}

	public Gesture setLevel2(int level2) {
		this.level2 = level2;
		return this;
	}

	public void sendNavigation() {
		send("N");
	}

	public void sendTouch() {
		send("A");
	}

	private void send(String click) {
		tracker.send("p=" + name + (level2 >= 0 ? "&s2=" + level2 : "") + "&click=" + click);
	}
}
