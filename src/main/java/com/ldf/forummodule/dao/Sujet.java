/*
 * Models a forum topic built from a JSON summary and then filled page by page with its messages.
 * update refreshes the summary fields from any topic JSON, whether it comes from a topic list or
 * from the "topic" object inside a message page. updateFromJSONSujet stores each page's messages
 * as a sorted set keyed by page number. Every message keeps a back reference to this Sujet.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sujet (topic) d'une sous-catégorie, avec ses pages de messages
 */
public class Sujet implements Serializable {

	private static final long serialVersionUID = -3187334671021398850L;

	private SousCategorie parentSousCategorie;
	private String id;
	private String urlAPI;
	private String titre;
	private String auteur;
	private String avatar;
	private String dernierPosteur;
	private int nbMessages;
	private long dateDernierMessage;
	private boolean important;
	private boolean ferme;
	private boolean favori;
	private boolean participe;
	private boolean lu;

	/** Pages de messages, par numéro de page */
	private HashMap<Integer, SortedSet<MessageSujet>> listMessages = new HashMap<>();

	public Sujet(JSONObject json) {
		this(null, json);
	}

	public Sujet(SousCategorie parentSousCategorie, JSONObject json) {
		this.parentSousCategorie = parentSousCategorie;
		update(json);
	}

	void update(JSONObject json) {
		id = json.optString("id");
		urlAPI = json.optString("href");
		titre = json.optString("title");
		JSONObject user = MessageSujet.sousObjet(json, "user");
		auteur = user.optString("pseudo");
		avatar = user.optString("tns1");
		dernierPosteur = json.optString("last_poster");
		// A missing "nb_posts" keeps the previous count instead of resetting it to 0.
		nbMessages = json.optInt("nb_posts", nbMessages);
		dateDernierMessage = MessageSujet.parseDate(json.optString("date_last_post"));
		important = json.optBoolean("sticky");
		ferme = json.optBoolean("locked");
		// The topic is a favourite only when the flag equals 3; a missing flag defaults to -1 and
		// reads as not a favourite.
		favori = json.optInt("flag_owntopic", -1) == 3;
		participe = json.optBoolean("participated");
		// The topic counts as read once the last-read post id reaches the last post id. Both ids
		// default to 0 when absent, so a JSON with neither key counts as read.
		lu = json.optLong("last_post_read_id") >= json.optLong("last_post_id");
	}

	/**
	 * Met à jour une page de messages
	 * @param json : resource de la liste des messages (resources, results_count, topic)
	 * @param fromNetwork : false pour le cache, qui ne remplace pas une page déjà chargée
	 */
	public void updateFromJSONSujet(Context context, int page, JSONObject json, boolean fromNetwork) throws JSONException {
		// Cached data never overwrites a page that is already loaded, while network data always
		// replaces it.
		if (!fromNetwork && listMessages.get(page) != null)
			return;
		// The embedded topic summary, when present, refreshes the title, flags and counters before
		// the messages are read.
		JSONObject topic = json.optJSONObject("topic");
		if (topic != null)
			update(topic);
		JSONArray array = json.getJSONArray("resources");
		// The set uses MessageSujet ordering, oldest first. Two messages with the same date and id
		// collapse into one.
		SortedSet<MessageSujet> messages = new TreeSet<>();
		for (int i = 0; i < array.length(); i++) {
			messages.add(new MessageSujet(this, array.getJSONObject(i)));
		}
		// The total comes from results_count and falls back to the previous count when that key is
		// absent.
		nbMessages = json.optInt("results_count", nbMessages);
		listMessages.put(page, messages);
	}

	public String getAuteur() {
		return auteur;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(dateDernierMessage, maintenant);
	}

	public String getDernierPosteur() {
		return dernierPosteur;
	}

	public String getId() {
		return id;
	}

	/** Messages de la page, null si elle n'est pas chargée */
	public SortedSet<MessageSujet> getListMessages(int page) {
		return listMessages.get(page);
	}

	public int getNbMessages() {
		return nbMessages;
	}

	public SousCategorie getParentSousCategorie() {
		return parentSousCategorie;
	}

	public String getTitre() {
		return titre;
	}

	/** Adresse API du sujet, terminée par "/" */
	public String getUrlAPI() {
		return urlAPI;
	}

	public boolean isFavori() {
		return favori;
	}

	public boolean isFerme() {
		return ferme;
	}

	public boolean isImportant() {
		return important;
	}

	public boolean isLu() {
		return lu;
	}

	public boolean isParticipe() {
		return participe;
	}
}
