/*
 * Holds the app's build-time configuration as public static fields: branding names, service base
 * URLs, WebView style sheets, service identifiers, feature switches and ad settings. The compiler
 * inlines primitive and String constants into the classes that read them, so changing one of those
 * requires recompiling its readers. The Boolean, enum and null-valued fields are instead read at
 * run time.
 */
package com.ldf.conf;

import com.ldf.clubandroid.master.CustomApp;
import com.ldf.forummodule.utils.Utils;

public class Constant {

	//////////////////////////
	//////////BRANDING////////
	//////////////////////////

	public static final String APP_SCHEME = "clubcara";
	public static final String PACKAGE_NAME = "com.ldf.clubcara.view";
	public static final String PREFERENCES_KEY_EDITOR = "com.ldf.clubcara";
	public static final String PREFIX_RES = "cc_";
	public static final String URL_LOGO_FORUM = "http://static.motorsite.example/ios/";

	public static final int COLOR_DEFAULT = -14325337;

	public static final boolean COLOR_VARIATION = true;
	public static final boolean DRAWER_FADING_VARIATION = false;
	public static final boolean COLOR_LOCKED = true;


	//////////////////////////
	/////////URL & USER///////
	//////////////////////////

	public static final String URL_FAQ 					= "http://www.healthportal.example/mobile/faq/faq-club-android";
	public static final String URL_PRIVACY 				= "/http://www.healthportal.example/equipe/charte/charte-donnees-personnelles-cookies";
	public static final String URL_PRIVACY_FORUM 		= "/http://www.healthportal.example/equipe/charte/Charte-donnees-personnelles-et-cookies-forum";
	public static final String URL_REGISTRATION 		= "";
	/**
	 * This is a template rather than a usable URL: the tokens __TYPE__, __W__, __H__, __PARAM__
	 * and __IMG__ must be replaced, and __PARAM__ follows __H__ with no separator between them.
	 */
	public static final String URL_RESIZE 				= "http://resize.imgcdn.example/__TYPE__/__W__,__H____PARAM__/ext/e36c83bb/__IMG__";
	/**
	 * Built from PACKAGE_NAME, which gives "/Android/data/com.ldf.clubcara.view", so renaming the
	 * package moves this path too.
	 */
	public static final String DIR_DATA 				= "/Android/data/" + PACKAGE_NAME;
	public static final String URL_WS					= "http://www.carboard.example/api/";
	public static final String URL_WS_CLUB 				= "http://club.motorsite.example/api/";
	public static final String URL_VERSION				= "http://versions.publisher.example/ladms/version/infos/21583/(bundle)/com.ldf.clubandroid.view";

	public static final boolean IS_REGISTRATION_FROM_LINK = false;

	//////////////////////////
	////////PARAMETERS////////
	//////////////////////////

	public static final String USER_AGENT = "ClubCara/1.0 (5) iPhone iPhone OS/6.1.3";

	/**
	 * A complete style element to be inserted into WebView HTML. Images are capped at full width
	 * with their height kept in proportion, and long words may break.
	 */
	public static final String WV_CSS = "<style type=\"text/css\">.quote {"
			+ "width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;"
			+ "color:#000;" + "} body{word-break:break-word;color:#333333;font-size:13px;padding:0px;margin:0px} img {max-width:100%;height:auto;}</style>";

	/**
	 * Uses the same rules as WV_CSS, except for a 15px body font instead of 13px and 5px body
	 * padding instead of 0px.
	 */
	public static final String WV_CSS_BLOG = "<style type=\"text/css\">.quote {"
			+ "width:90%;text-align:center;padding:3px;font-size:12px;background-color:#E9EAF0;border:1px solid #D5D4D5;"
			+ "color:#000;" + "} body{word-break:break-word;color:#333333;font-size:15px;padding:5px;margin:0px} img {max-width:100%;height:auto;}</style>";

	//////////////////////////
	///////////IDS////////////
	//////////////////////////

	public static final String DIDOMI_API_KEY = "";
	public static final String XITI_ID = "XITI_SITE_ID";
	public static final boolean FACEBOOK_ENABLED = true;
    public static final boolean GOOGLE_ENABLED = true;

    public static final String XITI_SERVER = "logi11";
	/**
	 * Holds the same value as XITI_SERVER.
	 */
	public static final String XITI_SERVER_SSL = "logi11";
	public static final String PREFERENCES_KEY_CONSENT_DIDOMI = "consent_didomi";
	public static final String BATCH_API_KEY = "";

	//////////////////////////
	////////ACTIVATION////////
	//////////////////////////

	public static final boolean BLOG_ENABLED = true;
	public static final boolean GRADE_ENABLED = true;

	public static final boolean XITI_ENABLED = true;
	public static final boolean DIDOMI_ENABLED = false;
	public static final boolean BATCH_ENABLED = false;
	public static final boolean LOCALYTICS_ENABLED = false;

	public static final boolean CATEGORY_SEARCH = false;
	public static final Boolean TAG_AMAZON = false;

	//////////////////////////
    //////////GCM & ADS///////
    //////////////////////////

	public static final Boolean INTER_ON_RESUME = true;
	/**
	 * Copies INTER_ON_RESUME, so switching that flag also switches this one. Both are Boolean
	 * objects, so neither is a compile-time constant.
	 */
	public static final Boolean INTER_FROM_BACKGROUND = INTER_ON_RESUME;
	/**
	 * The value is null, so code that reads it cannot assume an account string.
	 */
	public static final String GCM_ACCOUNT = null;

	/**
	 * CustomApp and Utils are imported only for the enum types of AD_TYPE and HASH_TYPE.
	 */
	public static final CustomApp.AdType AD_TYPE = CustomApp.AdType.SMART_AD;


	public static final Utils.HashType HASH_TYPE = Utils.HashType.MD5;



}
