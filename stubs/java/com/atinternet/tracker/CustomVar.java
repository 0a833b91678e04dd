// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): one custom variable.
package com.atinternet.tracker;

public class CustomVar {

	public enum CustomVarType {
		App
	}

	final int varId;
	final String value;
	final CustomVarType type;

	CustomVar(int varId, String value, CustomVarType type) {
		this.varId = varId;
		this.value = value;
		this.type = type;
	}
}
