/*
 * Holds constants for the forum module: hash kind, user agent, API base, the system property name
 * for a substitute server, the resize address template with its type and parameter, and the
 * default color flags.
 */
package com.ldf.forummodule.config;

import com.ldf.forummodule.utils.Utils;

public class Config {

	public static final Utils.HashType HASH_TYPE = Utils.HashType.MD5;

	public static final String USER_AGENT = "ClubCara/1.0 (5) iPhone iPhone OS/6.1.3";

	// Base des méthodes relatives (api membres)
	public static final String URL_API = "http://members.example/api/";

	// Serveur de remplacement : propriété système (ex. http://127.0.0.1:8642)
	public static final String PROPERTY_SERVER = "clubcara.server";

	/**
	 * Placeholders sit between double underscores; "__H____PARAM__" is __H__ directly followed by
	 * __PARAM__, with no separator between the height and the parameter.
	 */
	public static final String URL_RESIZE = "http://resize.imgcdn.example/__TYPE__/__W__,__H____PARAM__/ext/e36c83bb/__IMG__";
	public static final String RESIZE_TYPE = "r";
	public static final String RESIZE_PARAM = "";

	public static final int COLOR_DEFAULT = -14325337;
	public static final boolean COLOR_VARIATION = true;
	public static final boolean COLOR_LOCKED = true;
}
