/*
 * Wraps one search hit. The same JSON builds a Sujet with no parent sous-catégorie, the forum
 * title and excerpt are read beside it, and getTitre reads through to that Sujet.
 */
package com.ldf.forummodule.dao;

import org.json.JSONObject;

/**
 * Sujet trouvé par la recherche dans les forums
 */
public class SearchResult {

	private Sujet sujet;
	private String forum;
	private String extrait;

	public SearchResult(JSONObject json) {
		sujet = new Sujet(json);
		forum = json.optString("forum_title");
		extrait = json.optString("excerpt");
	}

	public String getExtrait() {
		return extrait;
	}

	public String getForum() {
		return forum;
	}

	public Sujet getSujet() {
		return sujet;
	}

	public String getTitre() {
		return sujet.getTitre();
	}
}
