// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): a screen view hit.
package com.atinternet.tracker;

public class Screen {

	private final Tracker tracker;
	private final String name;
	private final CustomVars customVars = new CustomVars();
	private int level2 = -1;

	Screen(Tracker tracker, String name) {
		this.tracker = tracker;
		this.name = name;
	}

	public Screen setLevel2(int level2) {
		this.level2 = level2;
		return this;
	}

	public CustomVars CustomVars() {
		return customVars;
	}

	public void sendView() {
		tracker.send("p=" + name + (level2 >= 0 ? "&s2=" + level2 : "") + customVars.parameters());
	}
}
