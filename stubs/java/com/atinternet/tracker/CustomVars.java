// Stand-in for the AT Internet SmartTag tracker (com.atinternet:Tracker): custom variables of a screen.
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

public class CustomVars {

	private final List<CustomVar> list = new ArrayList<CustomVar>();

	CustomVars() {
	}

	public CustomVar add(int varId, String value, CustomVar.CustomVarType type) {
		CustomVar customVar = new CustomVar(varId, value, type);
		list.add(customVar);
		return customVar;
	}

	String parameters() {
		StringBuilder sb = new StringBuilder();
		for (CustomVar customVar : list)
			sb.append("&x").append(customVar.varId).append('=').append(customVar.value);
		return sb.toString();
	}
}
