/*
 * Reads one gallery avatar from JSON, keeping its id and tns1 value; optString leaves either as an
 * empty string when its key is missing.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Avatar de la galerie d'avatars du membre
 */
public class AvatarItem implements Serializable {

	private static final long serialVersionUID = 7415869925003061712L;

	private String id;
	private String tns1;

	public AvatarItem(JSONObject json) {
		id = json.optString("id");
		tns1 = json.optString("tns1");
	}

	public String getId() {
		return id;
	}

	public String getTns1() {
		return tns1;
	}
}
