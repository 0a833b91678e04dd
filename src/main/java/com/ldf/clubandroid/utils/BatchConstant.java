/*
 * Holds the string constants used with Batch: screen names, event names, the action values that go
 * with those events, and the keys of an event's data. Only these strings are defined; the class
 * has no behavior.
 */
package com.ldf.clubandroid.utils;

/**
 * Noms des écrans, des évènements et de leurs clés envoyés à Batch.
 */
public class BatchConstant {

	// Ecrans
	public static final String TAG_BLOG_DETAILS = "BLOG_DETAILS";
	public static final String TAG_ECRIRE = "ECRIRE";
	public static final String TAG_FORUM_SUB_CATEGORIES = "FORUM_SUB_CATEGORIES";
	public static final String TAG_LIVE = "LIVE";
	public static final String TAG_LOGIN_SELECTOR = "LOGIN_SELECTOR";

	// Evènements et actions
	public static final String EVENT_RUBRIQUE = "RUBRIQUE";
	/**
	 * Action values are lower case, unlike the upper-case event and screen names.
	 */
	public static final String EVENT_RUBRIQUE_ACTION_LISTING_CATEGORY = "listing_category";
	public static final String EVENT_CONTENU = "CONTENU";
	public static final String EVENT_CONTENU_ACTION_CREATE_POST = "create_post";
	public static final String EVENT_COMPTE = "COMPTE";
	public static final String EVENT_COMPTE_ACTION_LOGIN_SUCCEED = "login_succeed";
	public static final String EVENT_COMPTE_ACTION_LOGIN_FAILED = "login_failed";

	// Clés des données d'évènement
	public static final String EVENT_KEY_ACTION = "action";
	/**
	 * These keys name entries of a data Map such as the one BatchHelper.tagEvent copies into
	 * BatchEventData.
	 */
	public static final String EVENT_KEY_CONTENT_ID = "content_id";
	public static final String EVENT_KEY_FORUM = "forum";
	public static final String EVENT_KEY_CATEGORY = "category";
	public static final String EVENT_KEY_SUB_CATEGORY = "sub_category";
}
