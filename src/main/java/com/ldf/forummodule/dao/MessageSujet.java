package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Message (post) d'un sujet du forum.
 * Porte aussi la lecture des dates du serveur et leur affichage, partagés par les autres DAO.
 */
public class MessageSujet implements Serializable, Comparable<MessageSujet> {

	private static final long serialVersionUID = 4518879230144527671L;

	/** Format des dates envoyées par le serveur (heure locale) */
	public static final String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss";

	private Sujet parentSujet;
	private String id;
	private String contenu;
	private String auteur;
	private String pseudo;
	private String avatar;
	private long date;

	public MessageSujet(Sujet parentSujet, JSONObject json) {
		this.parentSujet = parentSujet;
		id = json.optString("id");
		contenu = json.optString("content", "");
		JSONObject user = sousObjet(json, "user");
		auteur = user.optString("pseudo");
		pseudo = user.optString("pseudo_rewritten");
		avatar = user.optString("tns1");
		date = parseDate(json.optString("date"));
	}

	/** Objet imbriqué (jamais null) */
	static JSONObject sousObjet(JSONObject json, String key) {
		JSONObject objet = json.optJSONObject(key);
		return objet == null ? new JSONObject() : objet;
	}

	/** Date du serveur en millisecondes, 0 si absente ou illisible */
	static long parseDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT_DATE, Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Date lisible : "Aujourd'hui à 14h05", "Hier à 09h30", "12 mars à 18h00", "3 janvier 2023" */
	static String formatDate(long date, Calendar maintenant) {
		if (date == 0)
			return "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		Calendar hier = (Calendar) maintenant.clone();
		hier.add(Calendar.DAY_OF_YEAR, -1);
		String heure = new SimpleDateFormat("HH'h'mm", Locale.FRENCH).format(cal.getTime());
		if (memeJour(cal, maintenant))
			return "Aujourd'hui à " + heure;
		if (memeJour(cal, hier))
			return "Hier à " + heure;
		if (cal.get(Calendar.YEAR) == maintenant.get(Calendar.YEAR))
			return new SimpleDateFormat("d MMMM", Locale.FRENCH).format(cal.getTime()) + " à " + heure;
		return new SimpleDateFormat("d MMMM yyyy", Locale.FRENCH).format(cal.getTime());
	}

	private static boolean memeJour(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** Ordre des identifiants numériques du serveur */
	static int compareIds(String a, String b) {
		if (a.length() != b.length())
			return a.length() - b.length();
		return a.compareTo(b);
	}

	@Override
	public int compareTo(MessageSujet autre) {
		if (date != autre.date)
			return date < autre.date ? -1 : 1;
		return compareIds(id, autre.id);
	}

	public String getAuteur() {
		return auteur;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContenu() {
		return contenu;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return formatDate(date, maintenant);
	}

	public String getId() {
		return id;
	}

	public Sujet getParentSujet() {
		return parentSujet;
	}

	public String getPseudo() {
		return pseudo;
	}
}
