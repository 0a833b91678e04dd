package com.ldf.forummodule.dao;

import com.ldf.forummodule.manager.ForumManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sous-catégorie d'une catégorie, avec ses pages de sujets
 */
public class SousCategorie implements Serializable {

	private static final long serialVersionUID = 6702369013365125310L;

	private Categorie parentCategorie;
	private String id;
	private String titre;
	private String description;

	/** Pages de sujets par clé de liste (2e argument de ForumManager.launchSujetsRequest) puis par page */
	private HashMap<String, HashMap<Integer, List<Sujet>>> listSujets = new HashMap<>();
	private HashMap<String, Integer> nbSujets = new HashMap<>();

	SousCategorie(Categorie parentCategorie, JSONObject json) {
		this.parentCategorie = parentCategorie;
		update(json);
	}

	void update(JSONObject json) {
		id = json.optString("id");
		titre = json.optString("title");
		description = json.optString("description");
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	/** Sujets de la page, null si elle n'est pas chargée */
	public List<Sujet> getListSujets(String forum, int page) {
		HashMap<Integer, List<Sujet>> pages = listSujets.get(forum);
		return pages == null ? null : pages.get(page);
	}

	/** Nombre total de sujets de la liste, 0 si inconnu */
	public int getNbSujets(String forum) {
		Integer nb = nbSujets.get(forum);
		return nb == null ? 0 : nb;
	}

	public Categorie getParentCategorie() {
		return parentCategorie;
	}

	public String getTitre() {
		return titre;
	}

	/** Adresse API de la sous-catégorie, sans "/" final */
	public String getUrlApi() {
		return ForumManager.URL_SOUS_CATEGORIES.replace("__ID_FORUM__", parentCategorie.getParentForum().getId())
				.replace("__ID_CATE__", parentCategorie.getId()) + id;
	}

	/**
	 * Met à jour une page de sujets
	 * @param json : resource de la liste des sujets (resources, results_count)
	 */
	public void updateFromJSONSousCategories(String forum, int page, JSONObject json) throws JSONException {
		HashMap<Integer, List<Sujet>> pages = listSujets.get(forum);
		if (pages == null)
			pages = new HashMap<>();
		// Les sujets déjà connus gardent leurs messages chargés
		HashMap<String, Sujet> connus = new HashMap<>();
		for (List<Sujet> liste : pages.values())
			for (Sujet sujet : liste)
				connus.put(sujet.getId(), sujet);
		JSONArray array = json.getJSONArray("resources");
		List<Sujet> sujets = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonSujet = array.getJSONObject(i);
			Sujet sujet = connus.get(jsonSujet.optString("id"));
			if (sujet == null)
				sujet = new Sujet(this, jsonSujet);
			else
				sujet.update(jsonSujet);
			sujets.add(sujet);
		}
		pages.put(page, sujets);
		listSujets.put(forum, pages);
		nbSujets.put(forum, json.optInt("results_count", sujets.size()));
	}
}
