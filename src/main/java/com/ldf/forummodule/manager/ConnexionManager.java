/*
 * Acts as one shared object that talks to the members and forum web APIs. It signs users in and
 * out, creates accounts, and reads friends, private-message threads, feeds and search results. It
 * also posts messages, topics, comments, votes and images. Public methods start background work,
 * either a plain Thread running an inner Runnable or an AsyncTask handed to Utils.execute, and
 * results come back as broadcast Intents whose actions are the NOTIF_ constants, often with
 * extras. Shared state sits in static fields: the current User, the isConnected flag and the
 * Context used for broadcasts, which getInstance sets and every broadcasting method needs. Fetched
 * lists are stored on the User or in the two search fields, so receivers read them back after the
 * success broadcast.
 */
package com.ldf.forummodule.manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.custom.CountingRequestBody;
import com.ldf.forummodule.custom.UpLoadProgressInterceptor;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.dao.SearchResult;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnexionManager {

	/**
	 * Relative endpoint templates; placeholders such as __USER__, __THREAD_ID__, __SEARCH__,
	 * __NB__, __PAGE__ and __FORUM__ are swapped with String.replace before the API base URL is
	 * prefixed, e.g. METHOD_USER_AVATARS with pseudo abc becomes users/abc/avatars/.
	 */
	public static final String METHOD_AUTH = "auth";
	public static final String METHOD_SOCIAL_AUTH = "ext_auth";
	public static final String METHOD_USER = "users";
	public static final String METHOD_USER_AVATARS = "users/__USER__/avatars/";
	public static final String METHOD_POST_AVATAR = "users/__USER__/avatars/";
	public static final String METHOD_DEFAULT_AVATARS = "users/@default/avatars/";
	public static final String METHOD_USER_DATA = "users/__USER__/";
	/**
	 * The page and results_per_page given here are not used as they stand: GetMPThread keeps only
	 * the text before page= and appends its own page and a page size of NB_MESSAGE_PRIVE.
	 */
	public static final String METHOD_GET_MESSAGES = "users/__USER__/threads/?page=1&results_per_page=200";
	public static final String METHOD_POST_MESSAGE_TOPIC = "";
	/**
	 * SearchTask fills __NB__ with 25 or 3, __PAGE__ with the requested page and __SEARCH__ with
	 * the URL-encoded text; the global variant is used when no forum is given.
	 */
	public static final String METHOD_SEARCH_TOPIC_FORUM = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__&search_forums=__FORUM__";
	public static final String METHOD_SEARCH_TOPIC_GLOBAL = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__";
	public static final String METHOD_POST_TOPIC = "";
	public static final String METHOD_GET_LIST_AMIS = "users/__USER__/friends/";
	public static final String METHOD_GET_FEED_LIVE_ME = "users/__USER__/feed/all/?page=1&results_per_page=200";
	public static final String METHOD_GET_FEED_LIVE_ALL = "users/__USER__/friends/feed/all/?page=1&results_per_page=200";
	public static final String METHOD_POST_ALBUM = "users/__USER__/categories/mobile/medias/photos/";
	public static final String METHOD_NEW_MP_THREAD = "users/__USER__/threads/";
	public static final String METHOD_NEW_NOTE_BLOG = "users/__USER__/medias/articles/";
	public static final String METHOD_SEARCH_AMI = "users/?q=s=__SEARCH__";
	public static final String METHOD_DELETE_THREAD = "users/__USER__/threads/__THREAD_ID__/";
	public static final String METHOD_GET_THREAD = "users/__USER__/threads/__THREAD_ID__/";

	// Broadcast manager actions : notifications
	public static final String NOTIF_CONNEXION = "clubcara-connexion";
	/**
	 * Sent by VerifyConnection when a sign-in that is not a silent verification fails, and also
	 * when a verification gets no response at all.
	 */
	public static final String NOTIF_ERROR_CONNEXION = "clubcara-errorconnexion";
	public static final String NOTIF_DECONNEXION = "clubcara-deconnexion";
	public static final String NOTIF_MESSAGES_OK = "clubcara-messages-ok";
	public static final String NOTIF_MESSAGES_ERR = "clubcara-messages-err";
	public static final String NOTIF_VIEW_VOTE_ERR = "clubcara-viewvote-err";
	public static final String NOTIF_VIEW_VOTE_OK = "clubcara-viewvote-ok";
	public static final String NOTIF_SEND_COMMENT_ERR = "clubcara-comment-err";
	public static final String NOTIF_SEND_COMMENT_OK = "clubcara-comment-ok";
	public static final String NOTIF_STATUS_ERR = "clubcara-status-err";
	public static final String NOTIF_STATUS_OK = "clubcara-status-ok";
	public static final String NOTIF_MESSAGES_PRIVE_OK = "clubcara-messagesprive-ok";
	public static final String NOTIF_MESSAGES_PRIVE_ERR = "clubcara-messagesprive-err";
	public static final String NOTIF_POST_MESSAGE_PRIVE_OK = "clubcara-postmessageprive-ok";
	public static final String NOTIF_POST_MESSAGE_PRIVE_ERR = "clubcara-postmessageprive-err";
	public static final String NOTIF_POST_MESSAGE_SUJET_OK = "clubcara-postmessage-ok";
	public static final String NOTIF_POST_MESSAGE_SUJET_ERR = "clubcara-postmessage-err";
	public static final String NOTIF_MPTHREAD_OK = "clubcara-mpthread-ok";
	public static final String NOTIF_MPTHREAD_ERR = "clubcara-mpthread-err";
	/**
	 * GetAmis appends its list type to this action and to NOTIF_AMIS_ERR, e.g. the OK action
	 * followed by invited/; with CONFIG_AMIS_TOUS the action stays exactly as written here.
	 */
	public static final String NOTIF_AMIS_OK = "clubcara-amis-ok";
	public static final String NOTIF_AMIS_ERR = "clubcara-amis-err";
	/**
	 * GetFeedLive appends -true or -false to this action and to the ERR action, so the friends
	 * feed and the user's own feed get separate actions.
	 */
	public static final String NOTIF_FEED_LIVE_OK = "clubcara-live-ok";
	public static final String NOTIF_FEED_LIVE_ERR = "clubcara-live-err";
	public static final String NOTIF_POST_TOPIC_OK = "clubcara-posttopic-ok";
	public static final String NOTIF_POST_TOPIC_ERR = "clubcara-posttopic-err";
	public static final String NOTIF_ACCOUNT_CREATED = "clubcara-accountcreated";
	/**
	 * Carries a reseau extra, true when no response came back at all, plus an extra flag when the
	 * error response text contains 406.
	 */
	public static final String NOTIF_ACCOUNT_CREATE_ERR = "clubcara-accounterr";
	public static final String NOTIF_AVATAR_OK = "clubcara-avatar-ok";
	public static final String NOTIF_AVATAR_ERR = "clubcara-avatar-err";
	public static final String NOTIF_UPLOAD_OK = "clubcara-upload-ok";
	public static final String NOTIF_UPLOAD_ERR = "clubcara-upload-err";
	public static final String NOTIF_SET_AVATAR_OK = "clubcara-set-avatar-ok";
	public static final String NOTIF_SET_AVATAR_ERR = "clubcara-set-avatar-err";
	public static final String NOTIF_POST_NOTE_BLOG_ERR = "clubcara-postnoteblog-err";
	public static final String NOTIF_POST_NOTE_BLOG_OK = "clubcara-postnoteblog-ok";
	public static final String NOTIF_AMIS_RECHERCHE_ERR = "clubcara-recherche-ami-err";
	public static final String NOTIF_AMIS_RECHERCHE_OK = "clubcara-recherche-ami-ok";
	/**
	 * Sent at once, with no request made, by removePhoto, sendComment and sendViewVote when the
	 * raw isConnected flag is false.
	 */
	public static final String NOTIF_NOT_CONNECTED = "clubcara-not-connected";
	public static final String NOTIF_POST_NEW_MP_THREAD_ERR = "clubcara-postmpthread-err";
	public static final String NOTIF_POST_NEW_MP_THREAD_OK = "clubcara-postmpthread-ok";
	public static final String NOTIF_TOPIC_RECHERCHE_ERR = "clubcara-recherche-topic-err";
	public static final String NOTIF_TOPIC_RECHERCHE_OK = "clubcara-recherche-topic-ok";
	public static final String NOTIF_REMOVE_MESSAGE_ERR = "clubcararemove-message-err";
	public static final String NOTIF_REMOVE_MESSAGE_OK = "clubcararemove-message-ok";
	public static final String NOTIF_REMOVE_PHOTO_ERR = "clubcara-remove-photo-err";
	public static final String NOTIF_REMOVE_PHOTO_OK = "clubcara-remove-photo-ok";
	public static final String NOTIF_RELATED_OK = "clubcara-related-ok";
	public static final String NOTIF_RELATED_ERR = "clubcara-related-err";
	/**
	 * Sent in place of NOTIF_CONNEXION when a silent verification (onlyVerif true) succeeds.
	 */
	public static final String NOTIF_VERIF_OK = "clubcara-verif-ok";

	// Config List amis
	public final static String CONFIG_AMIS_TOUS = "";
	/**
	 * These suffixes are appended both to the friends URL and to the AMIS broadcast actions, so
	 * they must end with a slash to form a valid path.
	 */
	public final static String CONFIG_AMIS_INVITED = "invited/";
	public final static String CONFIG_AMIS_TO_VALIDATE = "to_validate/";

	// Nombre de messages par page
	private final static int NB_COMMENT = 20;
	/**
	 * Page size for private-message threads and for messages inside a thread; NB_COMMENT above is
	 * the page size of the live feed.
	 */
	private final static int NB_MESSAGE_PRIVE = 20;

	/**
	 * Created lazily by getInstance; erase sets it back to null, so the next getInstance also
	 * resets user and isConnected.
	 */
	private static ConnexionManager instance;
	/**
	 * Shared by every worker thread; VerifyConnection and CreateUser replace it, getUserCache
	 * reloads it from the cache, and signOut clears it.
	 */
	private static User user;
	@SuppressWarnings("FieldCanBeLocal")
	private static boolean isConnected = false;
	/**
	 * Used for every broadcast; it stays null until getInstance receives a non-null context, and
	 * each later non-null context replaces it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context mContext;
	/**
	 * Call of the upload in progress: set just before execute, cleared in the finally block, and
	 * cancelled by the progress listener; being a single field, it tracks one upload at a time.
	 */
	private Call mCancelableCall;

	/**
	 * Result of the last friends search, replaced as a whole by FriendsRequest on success and null
	 * until the first success.
	 */
	private List<Ami> listAmisRecherche;
	private List<SearchResult> listResultTopicSearch;

	/**
	 * Only lowers the flag; user and instance stay, so isConnected() returns false until a later
	 * sign-in raises the flag again.
	 */
	public static void destroy() {
		isConnected = false;
	}

	public static void erase() {
		instance = null;
	}

	/**
	 * A null context keeps the previous one; the reset of isConnected and user happens only when a
	 * new instance is created, i.e. on first use or after erase.
	 */
	public static ConnexionManager getInstance(Context context) {
		if (context != null)
			mContext = context;
		if (instance == null) {
			isConnected = false;
			user = null;
			instance = new ConnexionManager();
		}
		return instance;
	}

	public static User getUser() {
		return user;
	}

	/**
	 * Both the flag and a non-null user are needed, so destroy() or a user cleared by signOut both
	 * make this false.
	 */
	public static boolean isConnected() {
		return isConnected && user != null;
	}

	public static boolean isInit() {
		return instance != null;
	}

	/**
	 * Runs synchronously on the caller's thread and returns the parsed JSON reply, or null on a
	 * missing response, network failure, cancellation, unparsable body or OutOfMemoryError; the
	 * dialog's progress bar follows the bytes written.
	 */
	private JSONObject manageImageUploading(RequestBody body, String url, final DialogProgressFragmentAbs dialog) {

		// A fresh client is built per upload so the progress listener can reach this dialog and
		// the current call.
		final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UpLoadProgressInterceptor(new CountingRequestBody.Listener() {
			@Override
			public void onRequestProgress(final long bytesWritten, final long contentLength) {
				// Cancellation is polled on each progress callback: when the dialog reports a
				// cancel request, the pending call is cancelled once, which makes execute below
				// throw an IOException and this method return null.
				if (dialog.isCancelAsked()) {
					if (mCancelableCall != null && !mCancelableCall.isCanceled()) {
						mCancelableCall.cancel();
					}
				} else {
					// The float division keeps fractions before scaling, e.g. 512000 of 1024000
					// bytes gives 0.5 and so 50 percent.
					final int percent = (int) ((float) bytesWritten / contentLength * 100);
					// The progress bar is updated through the dialog's handler, because this
					// callback runs on the upload thread.
					dialog.getHandler().post(new Runnable() {
						public void run() {
							try {
								if (dialog != null && dialog.getDialog() != null) {
									((ProgressDialog) dialog.getDialog()).setProgress(percent);
								}
							} catch (ArithmeticException e) {
								if (dialog != null && dialog.getDialog() != null) {
									((ProgressDialog) dialog.getDialog()).setProgress(0);
								}
							}
						}
					});
				}
			}
		})).cookieJar(new CookieJar() {
			// Cookies from the upload response are dropped; only the cookies ApiManager already
			// holds for the URL are sent with the request.
			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				return ApiManager.getCookieForUrl(url);
			}
		}).build();

		String newUrl = url;
		// Adds v=2 only when no v parameter exists, e.g. .../photos/ becomes .../photos/?v=2,
		// while an existing v value is kept.
		if (Uri.parse(url).getQueryParameter("v") == null) {
			newUrl = Uri.parse(url).buildUpon().appendQueryParameter("v", "2").build().toString();
		}
		mCancelableCall = client.newCall(new Request.Builder().url(ApiManager.getUrl(newUrl)).header("User-Agent", "ClubCara/1.0 (5) iPhone iPhone OS/6.1.3").post(body).build());

		JSONObject responseJson = null;
		try {
			// execute blocks until the whole body is sent and the reply is read, so this must stay
			// off the main thread.
			Response response = mCancelableCall.execute();
			if (response == null)
				return null;
			ResponseBody responseBody = response.body();
			// A reply without a body leaves responseJson null, which callers treat as a failure.
			if (responseBody != null) {
				responseJson = new JSONObject(responseBody.string());
			}
		} catch (IOException e) {
			ApiManager.log("Failed : Bad request IOException " + e.getMessage());
		} catch (JSONException e) {
			ApiManager.log("Failed : Bad request JSONException " + e.getMessage());
		} catch (OutOfMemoryError e) {
			ApiManager.log("Failed : Bad request OutOfMemoryError " + e.getMessage());
		} finally {
			// Clearing the field in finally lets a later progress callback see no call to cancel,
			// whatever the outcome.
			mCancelableCall = null;
		}
		return responseJson;
	}

	/**
	 * @return Tente de connecter l'utilisateur silencieusement (via le cache)
	 */
	public boolean connect() {
		// Loads the cached user into the static field; with no cached user nothing is sent and
		// false is returned.
		getUserCache();
		if (user != null) {
			// The flag is raised and NOTIF_CONNEXION sent before the server has confirmed
			// anything; signIn with onlyVerif true then checks in the background and signs out if
			// the credentials are refused.
			isConnected = true;
			Intent intent = new Intent(NOTIF_CONNEXION);
			mContext.sendBroadcast(intent);
			signIn(user, true);
		}
		return isConnected;
	}

	public void createUser(String pseudo, String email, String mdp) {
		// Argument order matters: CreateUser reads index 0 as pseudo, 1 as email and 2 as
		// password.
		Utils.execute(new CreateUser(), new Object[]{pseudo, email, mdp});
	}

	/**
	 * Returns the last search results, or a new empty list when no search has succeeded yet, so
	 * callers never get null.
	 */
	public List<Ami> getFriendsRequest() {
		if (listAmisRecherche != null)
			return listAmisRecherche;
		return new ArrayList<>();
	}

	/**
	 * Fetches the comments resource of a live item on a new thread and reports it through
	 * NOTIF_RELATED_OK or NOTIF_RELATED_ERR.
	 */
	public void getRelatedRessource(LiveItem live) {
		new Thread(new getRelatedRessource(live)).start();
	}

	/**
	 * Holds the results of the last successful topic search, or a new empty list when none exists.
	 */
	public List<SearchResult> getSearchResult() {
		if (listResultTopicSearch != null)
			return listResultTopicSearch;
		return new ArrayList<>();
	}

	/**
	 * Overwrites the static user even when the cache is empty, so a missing cache leaves user
	 * null.
	 */
	public User getUserCache() {
		user = (User) CacheManager.loadCacheObject("/Android/data/com.ldf.clubcara.view", "User");
		return user;
	}

	/**
	 * Met à jour la liste d'amis de l'utilisateur
	 */
	public void launchAmisGetting(String type) {
		// The type is one of the CONFIG_AMIS_ suffixes; it picks both the friends URL and the
		// broadcast action.
		new Thread(new GetAmis(type)).start();
	}

	/**
	 * Met à jour la liste d'avatar de l'utilisateur
	 */
	public void launchAvatarsGetting() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Needs a signed-in user, since the pseudo fills the URL.
				String url = "http://members.example/api/" + METHOD_USER_AVATARS.replace("__USER__", user.getPseudoToUse());
				JSONObject reponse = ApiManager.callAPI(url, true, false);
				if (reponse == null || reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_AVATAR_ERR));
				} else {
					try {
						// Avatars are read from resource.resources; any parse failure sends
						// NOTIF_AVATAR_ERR and leaves the user's avatar list unchanged.
						JSONArray arrayAvatarsJson = reponse.getJSONObject("resource").getJSONArray("resources");
						List<AvatarItem> listAvatars = new ArrayList<>();
						for (int i = 0; i < arrayAvatarsJson.length(); i++) {
							listAvatars.add(new AvatarItem(arrayAvatarsJson.getJSONObject(i)));
						}
						// The list is stored on the user before the OK broadcast, so receivers can
						// read it at once.
						user.setListAvatars(listAvatars);
						mContext.sendBroadcast(new Intent(NOTIF_AVATAR_OK));
					} catch (Exception e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_AVATAR_ERR));
					}
				}
			}
		}).start();
	}

	/**
	 * Met à jour la page du fil d'actu donnée
	 */
	public void launchFeedLiveGetting(int page, boolean allLive) {
		new Thread(new GetFeedLive(page, allLive)).start();
	}

	/**
	 * Met à jour la liste des messages privés
	 */
	public void launchMPThreadGetting() {
		// -1 tells GetMPThread to derive the page from how many threads the user already holds.
		new Thread(new GetMPThread(-1)).start();
	}

	/**
	 * Retire un thread de message privé de la liste de messages privés
	 */
	public void launchMessagePriveRemoving(MPThread mpThread) {
		// Deletes the thread on the server and reports NOTIF_REMOVE_MESSAGE_OK or _ERR; the local
		// thread list is not changed here.
		new Thread(new RemoveMessagePrive(mpThread)).start();
	}

	/**
	 * @param mpThread
	 *            : thread de MP
	 * @param pageForced
	 *            : Téléchargement forcé d'une certaine page
	 */
	public void launchMessagesPriveGetting(MPThread mpThread, int pageForced) {
		// The thread's title and message count are fetched first when the thread has no title yet.
		new Thread(new GetMessagesPrive(mpThread, pageForced)).start();
	}

	/**
	 * Poste un nouveau message privé dans un thread déjà existant
	 */
	public void postMessagePrive(final MPThread mpThread, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The thread's API URL plus messages/ is both the POST target and the href
					// placed inside the content JSON.
					String url = mpThread.getUrlAPI() + "messages/";
					JSONObject json = new JSONObject();
					json.put("content", content);
					json.put("type", "post");
					json.put("href", url);
					// The form carries two parts: content, the JSON text built above, and
					// hash_check, the signed-in user's hash.
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).addFormDataPart("hash_check", user.getHash()).build();
					JSONObject reponse = ApiManager.callAPIPostWithUrl(url, formBody, true, false);
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_ERR));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_OK));
					}
				} catch (Exception e) {
					// Any failure, including a JSON error or no signed-in user, ends in the ERR
					// broadcast.
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_PRIVE_ERR));
				}
			}
		}).start();
	}

	/**
	 * Poste un nouveau message dans un topic
	 */
	public void postMessageSujet(final Sujet sujet, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Posts go to the topic's API URL plus posts/, with that same URL as href in
					// the content JSON.
					String url = sujet.getUrlAPI() + "posts/";
					JSONObject json = new JSONObject();
					json.put("content", content);
					json.put("type", "post");
					json.put("href", url);
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).addFormDataPart("hash_check", user.getHash()).build();
					JSONObject reponse = ApiManager.callAPIPostWithUrl(url, formBody, true, false);
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_ERR));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_OK));
					}
				} catch (Exception e) {
					// JSON, network and missing-user failures all end here with the ERR broadcast.
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_POST_MESSAGE_SUJET_ERR));
				}
			}
		}).start();
	}

	/**
	 * Poste un nouveau thread de message privé
	 */
	public void postNewMessagePriveThread(final String destinataires, final String title, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The new thread is posted to the signed-in user's threads collection.
					String url = "http://members.example/api/" + METHOD_NEW_MP_THREAD.replace("__USER__", user.getPseudoToUse());
					JSONObject json = new JSONObject();
					json.put("title", title);
					json.put("content", content);
					json.put("type", "thread");
					json.put("href", url);
					// destinataires must be JSON array text, e.g. ["a","b"]; malformed text throws
					// a JSONException, which the catch below turns into the ERR broadcast.
					json.put("recipients", new JSONArray(destinataires));
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).addFormDataPart("hash_check", user.getHash()).build();
					JSONObject reponse = ApiManager.callAPIPostWithUrl(url, formBody, true, false);
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_ERR));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_OK));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_POST_NEW_MP_THREAD_ERR));
				}
			}
		}).start();
	}

	/**
	 * Poste une nouvelle note de blog
	 */
	public void postNewNoteBlog(final String title, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://members.example/api/" + METHOD_NEW_NOTE_BLOG.replace("__USER__", user.getPseudoToUse());
					JSONObject json = new JSONObject();
					json.put("title", title);
					json.put("content", content);
					// The content type article marks a blog note, where messages and topics use
					// post.
					json.put("type", "article");
					json.put("href", url);
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).addFormDataPart("hash_check", user.getHash()).build();
					JSONObject reponse = ApiManager.callAPIPostWithUrl(url, formBody, true, false);
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_ERR));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_OK));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_POST_NOTE_BLOG_ERR));
				}
			}
		}).start();
	}

	/**
	 * Poste un nouveau topic dans la sous catégorie
	 */
	public void postNewTopic(final SousCategorie sousCateg, final String title, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Posts to the subcategory's API URL plus /topics/last/, with the new title
					// and content in the content JSON.
					String url = sousCateg.getUrlApi() + "/topics/last/";
					JSONObject json = new JSONObject();
					json.put("title", title);
					json.put("content", content);
					json.put("type", "post");
					json.put("href", url);
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).addFormDataPart("hash_check", user.getHash()).build();
					JSONObject reponse = ApiManager.callAPIPostWithUrl(url, formBody, true, false);
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_ERR));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_OK));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_POST_TOPIC_ERR));
				}
			}
		}).start();
	}

	public void removePhoto(String href) {
		// Checks the raw flag, not isConnected(), so a raised flag with a null user still starts
		// the request.
		if (isConnected) {
			new Thread(new RemovePhoto(href)).start();
		} else {
			mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
		}
	}

	public void searchTopics(String text, int page, String forum, boolean includeContent) {
		// includeContent picks 25 results per page when true and 3 when false; a null forum
		// searches globally.
		new Thread(new SearchTask(text, page, forum, includeContent)).start();
	}

	public void sendComment(String comment, String href) {
		if (isConnected) {
			new Thread(new SendComment(href, comment)).start();
		} else {
			mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
		}
	}

	/**
	 * Envoie l'incrémentation du compteur pour views ou votes
	 */
	public void sendViewVote(String id, boolean isVote, String urlViewVote, int nombreBefore) {
		if (isConnected) {
			// nombreBefore is the count the caller shows; the task sends it plus one.
			new Thread(new ViewVoteTask(id, isVote, urlViewVote, nombreBefore)).start();
		} else {
			mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
		}
	}

    /**
     * Set l'avatar courant de l'utilisateur
     * @param avatarItem
     */
	public void setAvatar(final AvatarItem avatarItem) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PUTs {"is_current": true} to users/<pseudo>/avatars/<id>/ to make that stored
				// avatar the current one.
				JSONObject reponse = ApiManager.callAPIPutWithUrl("http://members.example/api/" + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse()) + avatarItem.getId() + "/", "{\"is_current\": true}", true);
				if (reponse == null || reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_SET_AVATAR_ERR));
				} else {
					mContext.sendBroadcast(new Intent(NOTIF_SET_AVATAR_OK));
					// A second broadcast, NOTIF_UPLOAD_OK with the avatar's tns1 URL, lets the
					// screens listening for uploads refresh the avatar too.
					mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("url", avatarItem.getTns1()));
				}
			}
		}).start();
	}

	public void setListAmisRecherche(List<Ami> listAmisRecherche) {
		this.listAmisRecherche = listAmisRecherche;
	}

	/**
	 * Tente de connecter l'utilisateur via le pseudo/mdp fourni ou les
	 * paramètres sociaux
	 */
	public void signIn(User user) {
		// Full sign-in: on success the given user replaces the static one and NOTIF_CONNEXION is
		// sent.
		signIn(user, false);
	}

	/**
	 * Déconnecte le membre
	 */
	public void signOut() {
		// Writing null under the same cache key drops the stored user, so a later connect() finds
		// nobody; cookies are reset before the state is cleared and NOTIF_DECONNEXION is sent.
		CacheManager.createCacheObject(null, "/Android/data/com.ldf.clubcara.view", "User");
		ApiManager.resetCookies();
		user = null;
		isConnected = false;
		mContext.sendBroadcast(new Intent(NOTIF_DECONNEXION));
	}

	/**
	 * Met à jour les préférences de l'utilisateur
	 */
	public void updatePrefs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds the JSON by string concatenation of three booleans, e.g.
				// {"push_new_thread":true,"push_friend_request":false,"push_new_media_comment":true};
				// the reply is ignored and nothing is broadcast.
				ApiManager.callAPIPutWithUrl("http://members.example/api/" + METHOD_USER_DATA.replace("__USER__", user.getPseudoToUse()), "{\"push_new_thread\":" + user.isPushMessage() + ",\"push_friend_request\":" + user.isPushFriend() + ",\"push_new_media_comment\":" + user.isPushComment() + "}", true);
			}
		}).start();
	}

    /**
     * Met à jour le statut de la page membre
     * @param status
     */
	public void updateStatus(final String status) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the relative PUT helper rather than a full URL; JSONObject.quote escapes
				// the status, e.g. say "hi" becomes "say \"hi\"" inside the body.
				JSONObject reponse = ApiManager.callAPIPut(METHOD_USER_DATA.replace("__USER__", user.getPseudoToUse()), "{\"status\":" + JSONObject.quote(status) + "}", true);
				if (reponse == null) {
					mContext.sendBroadcast(new Intent(NOTIF_STATUS_ERR));
				} else if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_STATUS_ERR));
				} else {
					// The status sent is echoed back as an extra so the screen can show it without
					// reloading.
					mContext.sendBroadcast(new Intent(NOTIF_STATUS_OK).putExtra("status", status));
				}
			}
		}).start();
	}

	/**
	 * Upload une image par multipart
	 */
	public void uploadImage(final AppCompatActivity activity, final Bitmap bitmap, final String idUnique, final boolean isAvatar, final DialogProgressFragmentAbs dialog) {
		// The dialog is shown on the caller's thread before the upload thread starts, so this must
		// be called from the main thread.
		dialog.show(activity.getSupportFragmentManager(), "Progress");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Avatars go to the avatars collection and album photos to the mobile photo
					// category of the signed-in user.
					String url = isAvatar ? "http://members.example/api/" + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse()) : "http://members.example/api/" + METHOD_POST_ALBUM.replace("__USER__", user.getPseudoToUse());
					// Only album URLs get v=2 at this point, so the href sent in the content
					// differs; manageImageUploading still adds v=2 to the avatar request URL
					// itself.
					if (!isAvatar && Uri.parse(url).getQueryParameter("v") == null) {
						url = Uri.parse(url).buildUpon().appendQueryParameter("v", "2").build().toString();
					}
					JSONObject json = new JSONObject();
					json.put("type", isAvatar ? "avatar" : "photo");
					json.put("description", "");
					json.put("href", url);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] bytes = bos.toByteArray();
					// Multipart form with the content JSON, the hash_check part and a file part
					// named file whose filename is idUnique plus .png.
					RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM) //
							.addFormDataPart("content", json.toString()) //
							.addFormDataPart("hash_check", user.getHash()) //
							.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + idUnique + ".png\""), RequestBody.create(MediaType.parse("image/png"), bytes)).build();
					JSONObject reponse = manageImageUploading(formBody, url, dialog);
					// The dialog is dismissed with state loss allowed, because the activity may
					// already have saved its state while the upload ran.
					dialog.dismissAllowingStateLoss();
					if (reponse == null || reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_ERR));
					} else {
						if (isAvatar) {
							// On success avatars report their tns1 URL and photos their
							// embed_bbcode text; if that field is missing, an empty string is sent
							// instead.
							String urlTns = "";
							try {
								urlTns = reponse.getJSONObject("resource").getString("tns1");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("url", urlTns));
						} else {
							String bbCode = "";
							try {
								bbCode = reponse.getJSONObject("resource").getString("embed_bbcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mContext.sendBroadcast(new Intent(NOTIF_UPLOAD_OK).putExtra("bbCode", bbCode));
						}
					}
				} catch (Exception e) {
					// Exceptions here are only printed; no upload broadcast is sent in that case.
					e.printStackTrace();
				} finally {
					// The bitmap is always recycled at the end, so callers must not draw or reuse
					// it after this call.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		}).start();
	}

	/**
	 * Loads the given page of the thread list instead of the page derived from the number of
	 * threads already held.
	 */
	public void launchMPThreadGetting(int pageForced) {
		new Thread(new GetMPThread(pageForced)).start();
	}

	/**
	 * Tente de connecter l'utilisateur via les paramètres de l'objet (pseudo,
	 * mdp, uid...)
	 */
	public void signIn(User _user, boolean onlyVerif) {
		// Runs VerifyConnection with the user at index 0 and the onlyVerif flag at index 1.
		Utils.execute(new VerifyConnection(), new Object[]{_user, onlyVerif});
	}

	/**
	 * Lance la recherche d'amis
	 */
	public void getFriendsRequest(String search) {
		new Thread(new FriendsRequest(search)).start();
	}

	/**
	 * Loads the comments resource of a live item and hands it to receivers as JSON text, together
	 * with the item and its owner's pseudo.
	 */
	private class getRelatedRessource implements Runnable {

		private LiveItem live;

		public getRelatedRessource(LiveItem live) {
			this.live = live;
		}

		@Override
		public void run() {
			// Récupération du JSON
			JSONObject reponse = ApiManager.callAPI(live.getUrlComment(), true, false);
			if (reponse == null || reponse.has("error")) {
				mContext.sendBroadcast(new Intent(NOTIF_RELATED_ERR));
			} else {
				// The live item, the resource JSON as a string and the owner pseudo travel as
				// extras, so receivers can rebuild the view without another request.
				mContext.sendBroadcast(new Intent(NOTIF_RELATED_OK).putExtra("live", live)
						.putExtra("json", reponse.optJSONObject("resource").toString()) //
						.putExtra("pseudo", live.getOwnerToUse()));
			}
		}
	}

	// Task de recherche de topics en fonction de la saisie utilisateur
	private class SearchTask implements Runnable {

		private String mSearch;
		private int mPage;
		private String mForum;
		private String mNb;

		/**
		 * The flag only sets the page size: 25 results when true, 3 when false.
		 */
		public SearchTask(String search, int page, String forum, boolean isInTopic) {
			mSearch = search;
			mPage = page;
			mForum = forum;
			mNb = isInTopic ? "25" : "3";
		}

		@Override
		public void run() {
			String url;
			// Encodes the search text before it is placed in the path, so spaces and reserved
			// characters stay in one path segment.
			if (mForum == null)
				url = ("http://boards.example/api/" + METHOD_SEARCH_TOPIC_GLOBAL).replace("__SEARCH__", URLEncoder.encode(mSearch)).replace("__PAGE__", String.valueOf(mPage)).replace("__NB__", mNb);
			else
				url = ("http://boards.example/api/" + METHOD_SEARCH_TOPIC_FORUM).replace("__SEARCH__", URLEncoder.encode(mSearch)).replace("__PAGE__", String.valueOf(mPage)).replace("__NB__", mNb).replace("__FORUM__", mForum);
			JSONObject reponse = ApiManager.callAPI(url, true, false);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
				} else {
					try {
						JSONArray tabResultJson = reponse.getJSONArray("resources");
						List<SearchResult> listResultTemp = new ArrayList<>();
						for (int i = 0; i < tabResultJson.length(); i++) {
							listResultTemp.add(new SearchResult(tabResultJson.getJSONObject(i)));
						}
						// Results replace the stored list only after the whole array parsed, so a
						// failed parse keeps the previous results.
						listResultTopicSearch = listResultTemp;
						// Ceiling division of results_count by the page size, e.g. 51 results with
						// 25 per page gives (50)/25+1 = 3 pages; 0 results gives (-1)/25+1 = 1.
						int nbPages = (reponse.getInt("results_count") - 1) / Integer.parseInt(mNb) + 1;
						// A single page is reported as -1, e.g. 25 results at 25 per page give 1
						// and so -1.
						if (nbPages <= 1) {
							nbPages = -1;
						}
						mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_OK).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum).putExtra("maxPage", nbPages));
					} catch (Exception e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
					}
				}
			}
		}
	}

	// Task pour la recherche d'amis
	private class FriendsRequest implements Runnable {

		private String search;

		/**
		 * The search text is URL-encoded when the URL is built and echoed unchanged in the text
		 * extra.
		 */
		public FriendsRequest(String searchUtf8) {
			this.search = searchUtf8;
		}

		public void run() {
			// The encoded text replaces __SEARCH__ inside the q parameter of the users endpoint.
			String url = "http://members.example/api/" + METHOD_SEARCH_AMI.replace("__SEARCH__", URLEncoder.encode(search));
			JSONObject reponse = ApiManager.callAPI(url, true, false);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
				} else {
					try {
						JSONArray tabAmisJson = reponse.getJSONObject("resource").getJSONArray("resources");
						List<Ami> listAmisTemp = new ArrayList<>();
						for (int i = 0; i < tabAmisJson.length(); i++) {
							listAmisTemp.add(new Ami(tabAmisJson.getJSONObject(i)));
						}
						// The list is stored before the OK broadcast so getFriendsRequest()
						// returns it to the receiver.
						listAmisRecherche = listAmisTemp;
						mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_OK).putExtra("text", search));
					} catch (Exception e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
					}
				}
			}
		}
	}

	// Task pour la gestion des vues et votes
	private class ViewVoteTask implements Runnable {

		private String id;
		private boolean vote;
		private String url;
		private int nombreBefore;

		public ViewVoteTask(String id, boolean vote, String url, int nombreBefore) {
			this.id = id;
			this.vote = vote;
			this.url = url;
			this.nombreBefore = nombreBefore;
		}

		public void run() {
			// The new count is computed on the client, e.g. nombreBefore 7 sends 8.
			int nombre = nombreBefore + 1;
			// The JSON key is number_of_votes for votes and number_of_views for views, e.g.
			// {"number_of_views":8}.
			JSONObject reponse = ApiManager.callAPIPutWithUrl(url, "{\"" + (vote ? "number_of_votes" : "number_of_views") + "\":" + nombre + "}", true);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_ERR).putExtra("isVote", vote));
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_ERR).putExtra("isVote", vote));
				} else {
					// Receivers get the new count and the id, so they can update the matching
					// item.
					mContext.sendBroadcast(new Intent(NOTIF_VIEW_VOTE_OK).putExtra("isVote", vote).putExtra("nombre", nombre).putExtra("id", id));
				}
			}
		}
	}

	// Task pour l'envoi de commentaires
	private class SendComment implements Runnable {

		String comment;
		String href;

		public SendComment(String href, String comment) {
			this.comment = comment;
			this.href = href;
		}

		@Override
		public void run() {
			// The comment is sent as a raw JSON body, not a multipart form, posted to href itself
			// with href repeated inside the JSON.
			JSONObject json = new JSONObject();
			try {
				json.put("content", comment);
				json.put("href", href);
				json.put("type", "comment");
			} catch (Exception e) {
				// A failed put is only printed, so the body is sent with whatever fields were
				// added.
				e.printStackTrace();
			}
			RequestBody formBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
			JSONObject reponse = ApiManager.callAPIPostWithUrl(href, formBody, true, false);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_ERR));
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_ERR));
				} else {
					mContext.sendBroadcast(new Intent(NOTIF_SEND_COMMENT_OK));
				}
			}
		}
	}

	// Task pour enlever une photo d'un users
	private class RemovePhoto implements Runnable {
		String href;

		public RemovePhoto(String href) {
			this.href = href;
		}

		@Override
		public void run() {
			// Deletes the resource at the given href; the null second argument is passed through
			// as-is.
			JSONObject reponse = ApiManager.callAPIDel(href, null);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_ERR));
			} else if (reponse.has("error")) {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_ERR));
			} else {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_PHOTO_OK));
			}
		}

	}

	// Détruit un thread de message privé
	private class RemoveMessagePrive implements Runnable {

		private MPThread mpThread;

		public RemoveMessagePrive(MPThread mpThread) {
			this.mpThread = mpThread;
		}

		@Override
		public void run() {
			// The thread id replaces __THREAD_ID__ in the signed-in user's thread URL.
			JSONObject reponse = ApiManager.callAPIDel("http://members.example/api/" + METHOD_DELETE_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId()), null);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_ERR));
			} else if (reponse.has("error")) {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_ERR));
			} else {
				mContext.sendBroadcast(new Intent(NOTIF_REMOVE_MESSAGE_OK));
			}
		}
	}

	// Task de lecture de messages privés d'un thread
	private class GetMessagesPrive implements Runnable {

		private MPThread mpThread;
		private int pageForced;

		public GetMessagesPrive(MPThread mpThread, int pageForced) {
			this.mpThread = mpThread;
			this.pageForced = pageForced;
		}

		public void run() {
			// Construction du thread qq messages si pas déjà fait
			int totalPage;
			// A thread without a title has not been built yet, so its details and message count
			// are fetched and applied first.
			if (mpThread.getTitre() == null) {
				JSONObject reponse = ApiManager.callAPI("http://members.example/api/" + METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId()) + "?convert_app_url=true", true, false);
				if (reponse == null) {
					mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR));
					return;
				} else {
					if (reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR));
						return;
					} else {
						try {
							// An UnsupportedOptionsException is only printed, and the message
							// pages are still fetched.
							mpThread.construct(mContext, reponse.optJSONObject("resource"));
						} catch (Forum.UnsupportedOptionsException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Récupération du JSON des messages privés
			totalPage = (mpThread.getNbMessage() - 1) / NB_MESSAGE_PRIVE + 1;
			// Pages are counted from the end: 45 messages at 20 per page give totalPage (44)/20+1
			// = 3, so pageForced 1 fetches server page 3 and pageForced 3 fetches server page 1.
			String method = "http://members.example/api/" + ConnexionManager.METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId()) + "messages/?page=" + (totalPage + 1 - pageForced) + "&results_per_page=" + NB_MESSAGE_PRIVE + "&convert_app_url=true";
			JSONObject reponse = ApiManager.callAPI(method, true, false);
			if (reponse == null || reponse.has("error")) {
				// On failure the reported page steps back one, e.g. pageForced 3 reports 2, while
				// page 1 stays 1.
				mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced == 1 ? pageForced : pageForced - 1));
			} else {
				try {
					// totalPage now holds the message count from the reply, default -1; the
					// broadcast turns it into pages, e.g. 45 gives (44)/20+1 = 3.
					totalPage = reponse.getJSONObject("resource").optInt("results_count", -1);
					JSONArray tabMessagesJson = reponse.getJSONObject("resource").getJSONArray("resources");
					// The TreeSet orders messages by MessagePrive's natural order and drops any
					// that compare equal; a message that fails to parse is skipped alone.
					SortedSet<MessagePrive> listeMessages = new TreeSet<>();
					for (int i = 0; i < tabMessagesJson.length(); i++) {
						try {
							listeMessages.add(new MessagePrive(mContext, tabMessagesJson.getJSONObject(i)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Ajout des messages de la page au thread
					mpThread.setListMessagesPrive(listeMessages, pageForced);
					// Notification de la fin du téléchargement
					mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_OK).putExtra("totalPage", (totalPage - 1) / NB_MESSAGE_PRIVE + 1).putExtra("page", pageForced));
				} catch (Exception e) {
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced == 1 ? pageForced : pageForced - 1));
				}
			}
		}
	}

	// Télécharge les threads des MP
	private class GetMPThread implements Runnable {

		private int pageForced;

		public GetMPThread(int pageForced) {
			this.pageForced = pageForced;
		}

		public void run() {
			// Without a signed-in user nothing is fetched and nothing is broadcast.
			if (user == null)
				return;
			// Définition de la page à aller télécharger
			int page = user.getListMPThread().size() / NB_MESSAGE_PRIVE + 1;
			// The default page follows what is already loaded, e.g. 40 threads give 40/20+1 = 3
			// and 39 give 2; any value other than -1 overrides it.
			if (pageForced != -1) {
				page = pageForced;
			}
			// Récupération du JSON
			String method = "http://members.example/api/" + (METHOD_GET_MESSAGES.replace("__USER__", user.getPseudoToUse()));
			if (method.contains("page="))
            {
                // Everything from page= on is replaced, e.g.
                // .../threads/?page=1&results_per_page=200 becomes
                // .../threads/?page=3&results_per_page=20.
                method = method.split("page=")[0] + "page=" + page + "&results_per_page=" + NB_MESSAGE_PRIVE;
            }
			// convert_app_url=true is appended after the rebuilt paging parameters.
			JSONObject reponse = ApiManager.callAPI(method + "&convert_app_url=true", true, false);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
				return;
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
					return;
				} else {
					try {
						JSONArray tabThreadsJson = reponse.getJSONObject("resource").getJSONArray("resources");
						List<MPThread> listMessagesTemp = new ArrayList<>();
						for (int i = 0; i < tabThreadsJson.length(); i++) {
							try {
								listMessagesTemp.add(new MPThread(mContext, tabThreadsJson.getJSONObject(i)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The user is checked again because signOut may have cleared it while the
						// request ran.
						if (user == null)
							return;
						// The page number goes with the list, so the user can place this page
						// among the threads it holds.
						user.setMessagesPrive(listMessagesTemp, page);
						int nb = reponse.getJSONObject("resource").optInt("results_count", -1);
                        // The total and unread thread counts default to -1 and 0 when missing, and
                        // both travel as extras.
                        int nbUnread = reponse.getJSONObject("resource").optInt("nb_unread_thread", 0);
						mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_OK).putExtra("count", nb).putExtra("count_unread",nbUnread));
					} catch (JSONException e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_MPTHREAD_ERR));
					}
				}
			}
		}
	}

	// Téléchargement du fil d'actu
	private class GetFeedLive implements Runnable {

		private boolean all;
		private int pageForced;

		public GetFeedLive(int pageForced, boolean all) {
			this.all = all;
			this.pageForced = pageForced;
		}

		public void run() {
			// Définition de la page à aller télécharger
			int page = pageForced;
			// Récupération du JSON
			String method = "http://members.example/api/" + (all ? ConnexionManager.METHOD_GET_FEED_LIVE_ALL : ConnexionManager.METHOD_GET_FEED_LIVE_ME).replace("__USER__", user.getPseudoToUse());
			if (method.contains("page="))
            {
				// The page comes straight from the caller; the template's paging is replaced the
				// same way as for threads, with NB_COMMENT per page.
				method = method.split("page=")[0] + "page=" + page + "&results_per_page=" + NB_COMMENT;
            }
			JSONObject reponse = ApiManager.callAPI(method, true, false);
			if (reponse == null) {
				// Failures report the previous page, e.g. page 4 reports 3, so the list can go
				// back to what it shows.
				mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all).putExtra("page", pageForced == 1 ? pageForced : pageForced - 1));
				return;
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all).putExtra("page", pageForced == 1 ? pageForced : pageForced - 1));
					return;
				} else {
					try {
						JSONArray tabLiveJson = reponse.getJSONObject("resource").getJSONArray("resources");
						List<LiveItem> listLiveTemp = new ArrayList<>();
						for (int i = 0; i < tabLiveJson.length(); i++) {
							try {
								LiveItem item = new LiveItem(mContext, user.getPseudoToUse(), tabLiveJson.getJSONObject(i));
								// Friend-comment items are left out of the feed, and items that
								// fail to parse are skipped alone.
								if (item.getType() != LiveItem.Type.FRIEND_COMMENT) {
									listLiveTemp.add(item);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						user.setListeFeedLive(listLiveTemp, page, all);
						int nb = reponse.getJSONObject("resource").optInt("results_count", -1);
						// Page count here is results_count/20+1, e.g. 40 items give 3 and a
						// missing count (-1) gives 1.
						mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_OK + "-" + all).putExtra("totalPage", nb / NB_COMMENT + 1).putExtra("page", pageForced));
					} catch (Exception e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_FEED_LIVE_ERR + "-" + all).putExtra("page", pageForced == 1 ? pageForced : pageForced - 1));
					}
				}
			}
		}

	}

	// Téléchargement de la liste d'amis
	private class GetAmis implements Runnable {

		private String type;

		public GetAmis(String typeListe) {
			this.type = typeListe;
		}

		public void run() {
			// The type suffix is appended after the friends path, e.g. friends/ plus to_validate/.
			String url = "http://members.example/api/" + METHOD_GET_LIST_AMIS.replace("__USER__", user.getPseudoToUse()) + type;
			JSONObject reponse = ApiManager.callAPI(url, true, false);
			if (reponse == null) {
				mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
			} else {
				if (reponse.has("error")) {
					mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
				} else {
					try {
						JSONArray tabAmisJson = reponse.getJSONObject("resource").getJSONArray("resources");
						List<Ami> listAmisTemp = new ArrayList<>();
						for (int i = 0; i < tabAmisJson.length(); i++) {
							listAmisTemp.add(new Ami(tabAmisJson.getJSONObject(i)));
						}
						// Each list type is stored separately on the user under its type key.
						user.setListeAmis(listAmisTemp, type);
						mContext.sendBroadcast(new Intent(NOTIF_AMIS_OK + type));
					} catch (JSONException e) {
						e.printStackTrace();
						mContext.sendBroadcast(new Intent(NOTIF_AMIS_ERR + type));
					}
				}
			}
		}
	}

	// Création de l'utilisateur
	@SuppressLint("StaticFieldLeak")
	private class CreateUser extends AsyncTask<Object, Object, Boolean> {

		/**
		 * Kept on the task so onPostExecute can tell a network failure (null) from an error reply.
		 */
		private JSONObject reponse = null;

		@Override
		protected Boolean doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			try {
				// Reads the arguments in createUser's order: 0 pseudo, 1 email, 2 password.
				json.put("pseudo", params[0]);
				json.put("password", params[2]);
				json.put("href", "http://members.example/api//users/");
				json.put("type", "user");
				json.put("email", params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).build();
			// Posts to the relative users method; the two booleans passed here are the reverse of
			// those used by the signed-in calls.
			reponse = ApiManager.callAPIPost("users", formBody, false, true);
			// Teste si echec
			if (reponse == null) {
				return false;
			}
			if (reponse.has("error")) {
				return false;
			}
			// The new user holds the pseudo and a hash of the password made with Config.HASH_TYPE,
			// not the password itself.
			user = new User((String) params[0], Utils.getHash(((String) params[2]).getBytes(), Config.HASH_TYPE));
			try {
				user.updateUser(reponse.getJSONObject("resource"));
				// The user is cached only after updateUser succeeds; a JSON error still counts as
				// success but leaves the cache as it was.
				CacheManager.createCacheObject(user, "/Android/data/com.ldf.clubcara.view", "User");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean bool) {
			// Runs on the main thread after doInBackground, so the flag is raised there before the
			// two broadcasts.
			if (bool) {
				isConnected = true;
				mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATED));
				mContext.sendBroadcast(new Intent(NOTIF_CONNEXION));
			} else {
				// A null reply, or JSON that could not be built, is reported as a network problem.
				if (reponse == null)
					mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", true));
				else {
					if (!reponse.has("error")) {
						mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", false));
					} else if (reponse.toString().contains("406")) {
						mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", false).putExtra("yopmail", true));
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", false));
					}
				}
			}
		}
	}

	// Connexion de l'utilisateur
	@SuppressLint("StaticFieldLeak")
	private class VerifyConnection extends AsyncTask<Object, Object, Boolean> {

		/**
		 * Set from the second argument only once a reply exists; when the reply is null it keeps
		 * its default false.
		 */
		private boolean verifOnly;
		/**
		 * True only when the server returned an error, which separates refused credentials from
		 * network failures.
		 */
		private boolean unAuthorized = false;

		@Override
		protected Boolean doInBackground(Object... params) {
			JSONObject reponse = null;
			User _user = (User) params[0];
			// Connexion simple par pseudo/mot de passe
			if (_user.getUid() == null) {
				// A user without uid signs in with pseudo and password as query parameters of a
				// GET on the auth method.
				reponse = ApiManager.callAPI(Uri.parse("http://members.example/api/" + METHOD_AUTH).buildUpon().appendQueryParameter("pseudo", _user.getPseudoDisplay()).appendQueryParameter("password", _user.getMdp()).appendQueryParameter("connected", "3").appendQueryParameter("max_domain", "2").build().toString(), false, true);
			}
			// Connexion sociale
			else {
				// The client value depends only on whether an access token exists, and the token
				// is sent only for that client.
				String client = _user.getFbAccessToken() == null ? "google" : "facebook";
				String url = Uri.parse("http://members.example/api/" + ConnexionManager.METHOD_SOCIAL_AUTH).buildUpon().appendQueryParameter("client", client).build().toString();
				JSONObject json = new JSONObject();
				try {
					json.put("birthday", "");
					json.put("city", "");
					json.put("country", "");
					json.put("email", _user.getEmail());
					if (client.equals("facebook")) {
						json.put("facebook_name", "");
						json.put("facebook_token", _user.getFbAccessToken());
					}
					json.put("first_name", _user.getFirstName());
					json.put("force_join", "1");
					json.put("last_name", _user.getLastName());
					json.put("postcode", "");
					json.put("pseudo", _user.getPseudoDisplay());
					// The gender value is sent as text through String.valueOf.
					json.put("sex", String.valueOf(_user.getGender()));
					json.put("uid", _user.getUid());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", json.toString()).build();
				// Social sign-in posts the profile JSON as the content part of a multipart form.
				reponse = ApiManager.callAPIPostWithUrl(url, formBody, false, true);
			}
			// Teste si echec
			if (reponse == null) {
				// Returning here before verifOnly is read means a network failure is always
				// reported as NOTIF_ERROR_CONNEXION, even during a silent check.
				return false;
			}

			// Hydratation de l'utilisateur
			verifOnly = (Boolean) params[1];
			// Any error reply marks the sign-in as refused and removes the cached user, so the
			// next connect() finds no cached user.
			if (reponse.has("error")) {
				unAuthorized = true;
				CacheManager.createCacheObject(null, "/Android/data/com.ldf.clubcara.view", "User");
				return false;
			}
			// During a verification the static user is kept; otherwise the given user becomes the
			// current one.
			if (!verifOnly) {
				user = _user;
			}
			try {
				// The current user is refreshed from the reply and cached again, so a verification
				// also updates the stored profile.
				if (user != null) {
					user.updateUser(reponse.getJSONObject("resource"));
					CacheManager.createCacheObject(user, "/Android/data/com.ldf.clubcara.view", "User");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean bool) {
			if (bool) {
				// Runs on the main thread; success raises the flag and picks the broadcast by
				// mode.
				isConnected = true;
				if (!verifOnly) {
					mContext.sendBroadcast(new Intent(NOTIF_CONNEXION));
				} else {
					mContext.sendBroadcast(new Intent(NOTIF_VERIF_OK));
				}
			} else {
				if (unAuthorized) {
					isConnected = false;
					if (verifOnly) {
						// A refused silent check signs the user out completely, which clears the
						// cache and cookies and sends NOTIF_DECONNEXION.
						signOut();
					} else {
						mContext.sendBroadcast(new Intent(NOTIF_ERROR_CONNEXION));
					}
				} else {
					// Network failures leave isConnected untouched, so a user raised by connect()
					// stays signed in.
					mContext.sendBroadcast(new Intent(NOTIF_ERROR_CONNEXION));
				}
			}
		}
	}
}
