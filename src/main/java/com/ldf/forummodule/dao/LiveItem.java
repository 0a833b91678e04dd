/*
 * Turns one live-feed entry from JSON into display data: the entry type, the kind and address of
 * the linked resource, actor and owner pseudos, a date, and a French sentence built once in the
 * constructor. The sentence depends on the type and on whether the owner's rewritten pseudo equals
 * the pseudo passed in. That check lets the connected member read "votre article" or "votre photo"
 * instead of their own name.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entrée du fil d'actualité (live) d'un membre ou de ses amis
 */
public class LiveItem implements Serializable {

	private static final long serialVersionUID = 8803551374962290117L;

	/** Nature de l'entrée */
	public enum Type {
		ARTICLE, PHOTO, COMMENT, FRIEND, FRIEND_COMMENT, STATUS
	}

	/** Nature de la ressource liée (getUrlComment) */
	public enum CommentType {
		ARTICLE, PHOTO
	}

	private String id;
	private Type type;
	private CommentType typeComment;
	private String urlComment;
	private String acteur;
	private String avatar;
	private String owner;
	private String ownerDisplay;
	private String titre;
	private String texte;
	private long date;

	/**
	 * @param pseudo : pseudo du membre connecté
	 */
	public LiveItem(Context context, String pseudo, JSONObject json) {
		id = json.optString("id");
		try {
			// Upper-cased with Locale.US so "friend_comment" maps to FRIEND_COMMENT whatever the
			// device locale; an unknown or missing type makes valueOf throw, and the entry becomes
			// STATUS.
			type = Type.valueOf(json.optString("type").toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			type = Type.STATUS;
		}
		// Without comment_type, an ARTICLE entry defaults to "article" and every other type to
		// "photo"; any value other than "article", in any case, yields PHOTO.
		String typeLie = json.optString("comment_type", type == Type.ARTICLE ? "article" : "photo");
		typeComment = "article".equalsIgnoreCase(typeLie) ? CommentType.ARTICLE : CommentType.PHOTO;
		urlComment = json.optString("url_comment");
		JSONObject user = MessageSujet.sousObjet(json, "user");
		acteur = user.optString("pseudo");
		avatar = user.optString("tns1");
		JSONObject jsonOwner = MessageSujet.sousObjet(json, "owner");
		// The owner's rewritten pseudo falls back to the actor's, and the displayed owner name
		// falls back to the actor's pseudo.
		owner = jsonOwner.optString("pseudo_rewritten", user.optString("pseudo_rewritten"));
		ownerDisplay = jsonOwner.optString("pseudo", acteur);
		titre = json.optString("title");
		date = MessageSujet.parseDate(json.optString("date"));
		// Must run last, because the sentence reads the fields set above; a null pseudo makes the
		// check false, so comment sentences then name the owner.
		texte = construireTexte(owner.equals(pseudo));
	}

	/**
	 * Example: type COMMENT, typeComment ARTICLE and an owner who is not the connected member give
	 * acteur + " a commenté l'article de " + ownerDisplay.
	 */
	private String construireTexte(boolean proprietaireConnecte) {
		boolean article = typeComment == CommentType.ARTICLE;
		switch (type) {
		case ARTICLE:
			return acteur + " a publié un article : " + titre;
		case PHOTO:
			return acteur + " a ajouté une photo";
		case COMMENT:
		case FRIEND_COMMENT:
			if (proprietaireConnecte)
				return acteur + " a commenté " + (article ? "votre article" : "votre photo");
			return acteur + " a commenté " + (article ? "l'article de " : "la photo de ") + ownerDisplay;
		case FRIEND:
			return acteur + " est maintenant ami avec " + ownerDisplay;
		// Reached by STATUS, which also covers every unknown type, and shows the actor and the
		// title.
		default:
			return acteur + " : " + titre;
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getId() {
		return id;
	}

	/** Pseudo (réécrit) du propriétaire de la ressource liée */
	public String getOwnerToUse() {
		return owner;
	}

	/** Phrase affichée pour l'entrée */
	public String getTexte() {
		return texte;
	}

	public String getTitre() {
		return titre;
	}

	public Type getType() {
		return type;
	}

	public CommentType getTypeComment() {
		return typeComment;
	}

	/** Adresse API de la ressource liée (article ou photo) */
	public String getUrlComment() {
		return urlComment;
	}
}
