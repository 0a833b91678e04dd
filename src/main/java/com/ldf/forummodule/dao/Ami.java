/*
 * Reads a friend-list member from JSON: display pseudo, rewritten pseudo and thumbnail address,
 * each an empty string when its key is absent, since optString returns that.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Membre d'une liste d'amis (amis, invitations, demandes à valider, recherche)
 */
public class Ami implements Serializable {

	private static final long serialVersionUID = -5542047012394781170L;

	private String pseudo;
	private String pseudoRewritten;
	private String urlImage;

	public Ami(JSONObject json) {
		pseudo = json.optString("pseudo");
		pseudoRewritten = json.optString("pseudo_rewritten");
		urlImage = json.optString("tns1");
	}

	public String getPseudo() {
		return pseudo;
	}

	/**
	 * Returns the rewritten pseudo, not the display one.
	 */
	public String getPseudoToUse() {
		return pseudoRewritten;
	}

	public String getUrlImage() {
		return urlImage;
	}
}
