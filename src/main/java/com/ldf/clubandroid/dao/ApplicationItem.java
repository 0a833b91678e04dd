package com.ldf.clubandroid.dao;

import org.json.JSONObject;

/**
 * Une de nos autres applications : {"packageName": ..., "titre": ..., "thumb": url de l'icone}
 */
public class ApplicationItem {

	private String packageName;
	private String titre;
	private String thumb;

	public ApplicationItem(JSONObject json) {
		packageName = json.optString("packageName");
		titre = json.optString("titre");
		thumb = json.optString("thumb");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitre() {
		return titre;
	}

	public String getThumb() {
		return thumb;
	}
}
