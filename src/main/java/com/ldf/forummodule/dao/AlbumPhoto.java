/*
 * Holds a member's photo album: id, title, owner's pseudo, photo count, accessibility flag and the
 * loaded photos. The JSON constructor fills these from an API object and builds the photo-list
 * address from UserManager's template with the album id. The hand-built constructor leaves id and
 * url null and the count at 0.
 */
package com.ldf.forummodule.dao;

import com.ldf.forummodule.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Album photo d'un membre
 */
public class AlbumPhoto implements Serializable {

	private static final long serialVersionUID = -7711524930951284469L;

	private static final String URL_API = "https://club.autoforum.example/api/";

	private String id;
	private String titre;
	private String pseudo;
	private String url;
	private int totalCount;
	/**
	 * Starts true, and the JSON constructor keeps true when is_accessible is absent.
	 */
	private boolean accessible = true;
	private List<Photo> listePhotos = new ArrayList<>();

	/**
	 * Album formé à la main (photo isolée)
	 */
	public AlbumPhoto(String titre, String pseudo) {
		this.titre = titre;
		this.pseudo = pseudo;
	}

	public AlbumPhoto(JSONObject json, String pseudo) {
		this.pseudo = pseudo;
		id = json.optString("id");
		titre = json.optString("title");
		totalCount = json.optInt("nb_photos");
		accessible = json.optBoolean("is_accessible", true);
		// Only __CATEGORYID__ is replaced here; __USER__ stays in the address, as getUrl notes.
		url = URL_API + UserManager.METHOD_GET_LIST_PHOTOS.replace("__CATEGORYID__", id);
	}

	public String getId() {
		return id;
	}

	public List<Photo> getListePhotos() {
		return listePhotos;
	}

	public String getPseudo() {
		return pseudo;
	}

	public String getTitre() {
		return titre;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/** Adresse des photos, __USER__ à remplacer par le pseudo ; null pour un album formé à la main */
	public String getUrl() {
		return url;
	}

	public boolean isAccessible() {
		return accessible;
	}

	/**
	 * Keeps the given list object itself, so later changes to it show through getListePhotos.
	 */
	public void setListePhotos(List<Photo> listePhotos) {
		this.listePhotos = listePhotos;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
