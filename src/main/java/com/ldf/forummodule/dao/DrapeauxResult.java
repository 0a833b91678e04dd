package com.ldf.forummodule.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sujets à drapeau de tous les forums, page après page
 */
public class DrapeauxResult {

	private List<Sujet> listSujets = new ArrayList<>();
	private int nbSujets;
	private String nextPageHref = "";

	/**
	 * @param json : réponse entière ({"resource": {resources, results_count, next_page_href}})
	 */
	public DrapeauxResult(JSONObject json) throws JSONException {
		add(json);
	}

	/** Ajoute la page suivante (réponse entière) */
	public void add(JSONObject json) throws JSONException {
		JSONObject resource = json.getJSONObject("resource");
		JSONArray array = resource.getJSONArray("resources");
		List<Sujet> sujets = new ArrayList<>(listSujets);
		for (int i = 0; i < array.length(); i++) {
			sujets.add(new Sujet(array.getJSONObject(i)));
		}
		listSujets = sujets;
		nbSujets = resource.optInt("results_count", sujets.size());
		nextPageHref = resource.optString("next_page_href", "");
	}

	public List<Sujet> getListSujets() {
		return listSujets;
	}

	public int getNbSujets() {
		return nbSujets;
	}

	/** Adresse de la page suivante, "" s'il n'y en a pas */
	public String getNextPageHref() {
		return nextPageHref;
	}
}
