/*
 * Models one forum category built from JSON and ordered by position, then by id. update refreshes
 * the fields and uses the parent forum's color when no color key is given.
 * updateFromJSONSousCategories rebuilds the sub-category list in response order, reusing known
 * SousCategorie objects by id. The no-argument constructor leaves parentForum null, so getUrl
 * throws NullPointerException on such an instance.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.manager.ForumManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catégorie d'un forum, avec ses sous-catégories.
 * Une catégorie vide (sans id) tient la ligne des drapeaux dans la liste.
 */
public class Categorie implements Serializable, Comparable<Categorie> {

	private static final long serialVersionUID = -1297385512968845627L;

	private Forum parentForum;
	private String id;
	private String titre;
	private String webUrl;
	private int color;
	private int position;
	private List<SousCategorie> listSousCategories;

	public Categorie() {
	}

	Categorie(Forum parentForum, JSONObject json) {
		this.parentForum = parentForum;
		update(json);
	}

	void update(JSONObject json) {
		id = json.optString("id");
		titre = json.optString("title");
		webUrl = json.optString("web_url");
		position = json.optInt("position");
		// A present but unreadable color still goes through Forum.parseColor, which then returns
		// its grey default; only a missing key takes the parent forum's color.
		color = json.has("color") ? Forum.parseColor(json.optString("color")) : parentForum.getColor();
	}

	/**
	 * In Forum's TreeSet, two categories with equal position and id count as one element, so only
	 * one of them is kept.
	 */
	@Override
	public int compareTo(Categorie autre) {
		// Example: positions 2 and 5 give -3, so position 2 sorts first; equal positions fall
		// through to the id comparison.
		if (position != autre.position)
			return position - autre.position;
		// Null ids are compared as empty strings, so the id-less flag-row category can be ordered
		// without a NullPointerException.
		return MessageSujet.compareIds(id == null ? "" : id, autre.id == null ? "" : autre.id);
	}

	public int getColor() {
		return color;
	}

	public String getId() {
		return id;
	}

	/** Sous-catégories, null tant qu'elles ne sont pas chargées */
	public List<SousCategorie> getListSousCategories() {
		return listSousCategories;
	}

	public Forum getParentForum() {
		return parentForum;
	}

	public String getTitre() {
		return titre;
	}

	/** Adresse API de la catégorie, sans "/" final */
	public String getUrl() {
		return ForumManager.URL_CATEGORIES.replace("__ID_FORUM__", parentForum.getId()) + id;
	}

	public String getWebUrl() {
		return webUrl;
	}

	/**
	 * Met à jour les sous-catégories
	 * @param json : resource de la liste des sous-catégories (resources, results_count)
	 */
	public void updateFromJSONSousCategories(Context context, JSONObject json) throws JSONException {
		// Current sub-categories are indexed by id so a refresh updates the existing objects
		// rather than creating new ones.
		HashMap<String, SousCategorie> connues = new HashMap<>();
		if (listSousCategories != null)
			for (SousCategorie sousCategorie : listSousCategories)
				connues.put(sousCategorie.getId(), sousCategorie);
		// getJSONArray throws JSONException when resources is missing; the list field is assigned
		// only at the end, so it then keeps its previous value.
		JSONArray array = json.getJSONArray("resources");
		List<SousCategorie> liste = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonSousCategorie = array.getJSONObject(i);
			// An unknown id creates a new SousCategorie; a known one absent from the response is
			// dropped, since only entries of the response reach the new list.
			SousCategorie sousCategorie = connues.get(jsonSousCategorie.optString("id"));
			if (sousCategorie == null)
				sousCategorie = new SousCategorie(this, jsonSousCategorie);
			else
				sousCategorie.update(jsonSousCategorie);
			// An id repeated in the response is added twice, and if it was already known both
			// entries are the same object.
			liste.add(sousCategorie);
		}
		listSousCategories = liste;
	}
}
