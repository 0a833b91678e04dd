package com.ldf.clubandroid.dao;

import org.json.JSONObject;

import java.util.Date;

/**
 * Entree du menu. Cles : titre, titreNonConnecte, url (clubcara://...), ictelon / icteloff (url
 * http de l'icone ou, sinon, icone des ressources), imgNameOn / imgNameOff (nom du fichier et de la
 * ressource), date_debut / date_fin (secondes depuis 1970, date_fin 0 = sans fin), version
 * (versionCode minimal), fullImage, connectionOnly.
 */
public class HideMenuItem {

	private String titre;
	private String titreNonConnecte;
	private String url;
	private String ictelon;
	private String icteloff;
	private String imgNameOn;
	private String imgNameOff;
	private Date date_debut;
	private Date date_fin;
	private int version;
	private boolean fullImage;
	private boolean connectionOnly;

	public HideMenuItem(JSONObject json) {
		titre = json.optString("titre");
		titreNonConnecte = json.optString("titreNonConnecte");
		url = json.optString("url");
		ictelon = json.optString("ictelon");
		icteloff = json.optString("icteloff");
		imgNameOn = json.optString("imgNameOn");
		imgNameOff = json.optString("imgNameOff");
		date_debut = new Date(json.optLong("date_debut") * 1000);
		date_fin = new Date(json.optLong("date_fin") * 1000);
		version = json.optInt("version");
		fullImage = json.optBoolean("fullImage");
		connectionOnly = json.optBoolean("connectionOnly");
	}

	public String getTitre() {
		return titre;
	}

	public String getTitreNonConnecte() {
		return titreNonConnecte;
	}

	public String getUrl() {
		return url;
	}

	public String getIctelon() {
		return ictelon;
	}

	public String getIcteloff() {
		return icteloff;
	}

	public String getImgNameOn() {
		return imgNameOn;
	}

	public String getImgNameOff() {
		return imgNameOff;
	}

	public Date getDate_debut() {
		return date_debut;
	}

	public Date getDate_fin() {
		return date_fin;
	}

	public int getVersion() {
		return version;
	}

	public boolean isFullImage() {
		return fullImage;
	}

	public boolean isConnectionOnly() {
		return connectionOnly;
	}
}
