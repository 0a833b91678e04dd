package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Photo d'un album, avec ses commentaires
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1068467283553125905L;

	private String id;
	private String titre;
	private String description;
	private String album;
	private String url;
	private String thumb;
	private String href;
	private String hrefComment;
	private long date;
	private List<Comment> listCommentaires = new ArrayList<>();

	public Photo(Context context, JSONObject json) {
		id = json.optString("id");
		titre = json.optString("title");
		description = json.optString("description");
		album = json.optString("album");
		url = json.optString("url");
		thumb = json.optString("tns1");
		href = json.optString("href");
		hrefComment = json.optString("comments_href");
		date = MessageSujet.parseDate(json.optString("date"));
	}

	/**
	 * Met à jour une page de commentaires ; la page 1 remplace les commentaires chargés
	 * @param json : resource de la liste des commentaires (resources, results_count)
	 */
	public void updateItemPhoto(JSONObject json, int page) {
		listCommentaires = Comment.ajouterPage(listCommentaires, json, page);
	}

	/** Titre de l'album de la photo */
	public String getAlbum() {
		return album;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getDescription() {
		return description;
	}

	/** Adresse API de la photo (suppression) */
	public String getHref() {
		return href;
	}

	public String getHrefComment() {
		return hrefComment;
	}

	public String getId() {
		return id;
	}

	public List<Comment> getListCommentaires() {
		return listCommentaires;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTitre() {
		return titre;
	}

	public String getUrl() {
		return url;
	}
}
