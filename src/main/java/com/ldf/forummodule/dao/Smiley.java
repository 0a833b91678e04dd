/*
 * Holds a smiley's BBCode text and image URL; a missing key leaves an empty string.
 */
package com.ldf.forummodule.dao;

import org.json.JSONObject;

/**
 * Smiley : son code BBCode et son image
 */
public class Smiley {

	private String codeBB;
	private String urlImg;

	public Smiley(JSONObject json) {
		codeBB = json.optString("code");
		urlImg = json.optString("url");
	}

	public String getCodeBB() {
		return codeBB;
	}

	public String getUrlImg() {
		return urlImg;
	}
}
