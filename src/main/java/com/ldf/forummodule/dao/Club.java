package com.ldf.forummodule.dao;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Racine de l'arbre du forum : la liste des forums
 */
public class Club {

	private Set<Forum> listForums = new TreeSet<>();

	public Club() {
	}

	public Set<Forum> getListForums() {
		return listForums;
	}

	/**
	 * Met à jour les forums, les forums déjà connus gardent leurs catégories
	 * @param json : resource de la liste des forums (resources, results_count)
	 */
	public void updateFromJSONClub(JSONObject json) throws JSONException {
		HashMap<String, Forum> connus = new HashMap<>();
		for (Forum forum : listForums)
			connus.put(forum.getId(), forum);
		JSONArray array = json.getJSONArray("resources");
		Set<Forum> forums = new TreeSet<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonForum = array.getJSONObject(i);
			Forum forum = connus.get(jsonForum.optString("id"));
			if (forum == null)
				forum = new Forum(jsonForum);
			else
				forum.update(jsonForum);
			forums.add(forum);
		}
		listForums = forums;
	}
}
