package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Message posté par un membre dans le forum (liste des posts de la page membre)
 */
public class PostUser implements Serializable {

	private static final long serialVersionUID = -6259290744416350419L;

	private String id;
	private String contenu;
	private String titre;
	private String pushUrl;
	private long date;

	public PostUser(Context context, JSONObject json) {
		id = json.optString("id");
		contenu = json.optString("content").replaceAll("<[^>]*>", "").trim();
		titre = MessageSujet.sousObjet(json, "topic").optString("title");
		pushUrl = json.optString("push_url");
		date = MessageSujet.parseDate(json.optString("date"));
	}

	/** Texte du message, sans balises */
	public String getDescription() {
		return contenu;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getId() {
		return id;
	}

	/** Adresse clubcara:// du sujet du message */
	public String getPushUrl() {
		return pushUrl;
	}

	/** Titre du sujet du message */
	public String getTitle() {
		return titre;
	}
}
