package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.manager.ForumManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum du club, avec ses catégories
 */
public class Forum implements Serializable, Comparable<Forum> {

	private static final long serialVersionUID = 2931626093164932874L;

	/** Couleur des forums et catégories sans couleur lisible */
	private static final int COULEUR_DEFAUT = 0xFF888888;

	/** Ressource que l'application ne sait pas construire */
	public static class UnsupportedOptionsException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnsupportedOptionsException(String message) {
			super(message);
		}
	}

	private String id;
	private String idForum;
	private String titre;
	private int color;
	private int position;
	private SortedSet<Categorie> listCategories = new TreeSet<>();

	Forum(JSONObject json) {
		update(json);
	}

	void update(JSONObject json) {
		id = json.optString("id");
		idForum = json.optString("id_forum", id);
		titre = json.optString("title");
		position = json.optInt("position");
		color = parseColor(json.optString("color"));
	}

	/** Couleur "#RRGGBB" en int opaque */
	static int parseColor(String couleur) {
		try {
			return (int) Long.parseLong(couleur.replace("#", ""), 16) | 0xFF000000;
		} catch (NumberFormatException e) {
			return COULEUR_DEFAUT;
		}
	}

	@Override
	public int compareTo(Forum autre) {
		if (position != autre.position)
			return position - autre.position;
		return MessageSujet.compareIds(id, autre.id);
	}

	public int getColor() {
		return color;
	}

	public String getId() {
		return id;
	}

	/** Identifiant du forum pour le suivi (id_forum) */
	public String getIdForum() {
		return idForum;
	}

	public SortedSet<Categorie> getListCategories() {
		return listCategories;
	}

	public String getTitre() {
		return titre;
	}

	/** Adresse API du forum, sans "/" final */
	public String getUrlAPI() {
		return ForumManager.URL_CATEGORIES.replace("__ID_FORUM__/categories/", id);
	}

	/**
	 * Page de sujets à drapeau d'un seul forum : aucun écran ne la lit (ActivitySujets montre les drapeaux de tous
	 * les forums, ForumManager.getDrapeaux), elle n'est pas gardée.
	 */
	public void updateFromJSONDrapeaux(Context context, String cle, int page, JSONObject json) throws JSONException {
	}

	/**
	 * Met à jour les catégories
	 * @param json : resource de la liste des catégories (resources, results_count)
	 */
	public void updateFromJSONForum(Context context, JSONObject json) throws JSONException {
		HashMap<String, Categorie> connues = new HashMap<>();
		for (Categorie categorie : listCategories)
			connues.put(categorie.getId(), categorie);
		JSONArray array = json.getJSONArray("resources");
		SortedSet<Categorie> categories = new TreeSet<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonCategorie = array.getJSONObject(i);
			Categorie categorie = connues.get(jsonCategorie.optString("id"));
			if (categorie == null)
				categorie = new Categorie(this, jsonCategorie);
			else
				categorie.update(jsonCategorie);
			categories.add(categorie);
		}
		listCategories = categories;
	}
}
