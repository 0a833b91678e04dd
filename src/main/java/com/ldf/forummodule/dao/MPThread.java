package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fil de messages privés
 */
public class MPThread implements Serializable {

	private static final long serialVersionUID = -2377829000245601318L;

	private String id;
	private String urlAPI;
	private String titre;
	private String auteur;
	private String participants;
	private int nbMessage;
	private boolean nonLu;
	private long date;
	private SortedSet<MessagePrive> listMessagesPrive = new TreeSet<>();

	/**
	 * Fil de la liste des fils ; un JSON sans titre (id seul) laisse le fil à construire
	 */
	public MPThread(Context context, JSONObject json) {
		id = json.optString("id");
		if (json.has("title"))
			parse(json);
	}

	/**
	 * Construit le fil depuis sa ressource
	 */
	public void construct(Context context, JSONObject json) throws Forum.UnsupportedOptionsException {
		if (json == null)
			throw new Forum.UnsupportedOptionsException("Fil de messages " + id + " sans ressource");
		parse(json);
	}

	private void parse(JSONObject json) {
		id = json.optString("id", id);
		urlAPI = json.optString("href");
		titre = json.optString("title");
		auteur = MessageSujet.sousObjet(json, "user").optString("pseudo");
		nbMessage = json.optInt("nb_messages");
		nonLu = json.optBoolean("unread");
		date = MessageSujet.parseDate(json.optString("date_last_message"));
		StringBuilder noms = new StringBuilder(auteur);
		JSONArray destinataires = json.optJSONArray("recipients");
		for (int i = 0; destinataires != null && i < destinataires.length(); i++) {
			JSONObject destinataire = destinataires.optJSONObject(i);
			if (destinataire != null)
				noms.append(", ").append(destinataire.optString("pseudo"));
		}
		participants = noms.toString();
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getId() {
		return id;
	}

	/** Messages chargés, du plus récent au plus ancien */
	public SortedSet<MessagePrive> getListMessagesPrive() {
		return new TreeSet<>(listMessagesPrive);
	}

	public int getNbMessage() {
		return nbMessage;
	}

	/** Auteur puis destinataires, séparés par des virgules */
	public String getParticipants() {
		return participants;
	}

	/** null tant que le fil n'est pas construit */
	public String getTitre() {
		return titre;
	}

	/** Adresse API du fil, terminée par "/" */
	public String getUrlAPI() {
		return urlAPI;
	}

	public boolean isNonLu() {
		return nonLu;
	}

	/**
	 * Ajoute une page de messages ; la page 1 (la plus récente) remplace les messages chargés
	 */
	public void setListMessagesPrive(SortedSet<MessagePrive> liste, int page) {
		SortedSet<MessagePrive> messages = page == 1 ? new TreeSet<MessagePrive>() : new TreeSet<>(listMessagesPrive);
		messages.addAll(liste);
		listMessagesPrive = messages;
	}
}
