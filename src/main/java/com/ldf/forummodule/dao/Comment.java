package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commentaire d'un article de blog ou d'une photo
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 5630016498541137706L;

	private String id;
	private String pseudo;
	private String description;
	private String avatar;
	private long date;

	public Comment(JSONObject json) {
		id = json.optString("id");
		description = json.optString("content");
		JSONObject user = MessageSujet.sousObjet(json, "user");
		pseudo = user.optString("pseudo");
		avatar = user.optString("tns1");
		date = MessageSujet.parseDate(json.optString("date"));
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getPseudo() {
		return pseudo;
	}

	/**
	 * Commentaires chargés suivis d'une page de plus ; la page 1 remplace les commentaires chargés
	 * @param json : resource de la liste des commentaires (resources, results_count)
	 */
	static List<Comment> ajouterPage(List<Comment> charges, JSONObject json, int page) {
		List<Comment> liste = page == 1 ? new ArrayList<Comment>() : new ArrayList<>(charges);
		JSONArray array = json.optJSONArray("resources");
		for (int i = 0; array != null && i < array.length(); i++) {
			liste.add(new Comment(array.optJSONObject(i)));
		}
		return liste;
	}
}
