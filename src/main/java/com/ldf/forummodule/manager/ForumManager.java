/*
 * Loads forum data (the forum list, categories, subcategories, topic pages, flagged topics,
 * message pages and smileys) from a web API and a local JSON cache, and updates the model objects
 * in place. Each launch method first applies any cached JSON to the object it was given and
 * returns that same object at once. If there is a web connection, it then starts a background task
 * that fetches the data, updates the same object, rewrites the cache and sends a broadcast intent
 * when done. Without a connection it sends an error broadcast instead. All of this goes through
 * one shared instance and the Context most recently passed to getInstance.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ldf.forummodule.R;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Club;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; erase and viderCache drop the instance, so the next
 * getInstance builds a new one, reloaded from the forums cache.
 */
public class ForumManager {

	/**
	 * Overwritten on every getInstance call, so tasks still running send their broadcasts and
	 * toasts through whichever Context was passed last.
	 */
	private static Context mContext;
	private static ForumManager instance;
	/**
	 * Created anew each time getInstance builds a new instance; it holds recent MessagesTask
	 * objects in launch order.
	 */
	public static Queue<MessagesTask> messageTaskPool;

	/* Notifications */
	public static final String NOTIF_END_REQUEST_FORUMS = "clubcara-end_req_forums";
	public static final String NOTIF_END_REQUEST_CATEGORIES = "clubcara-end_req_categories";
	public static final String NOTIF_END_REQUEST_SOUS_CATEGORIES = "clubcara-end_req_sous_categories";
	/**
	 * SUJETS, SUJETS_DRAPEAUX and MESSAGES_SUJET are also broadcast with a suffix appended (the
	 * forum string or the page number), so a receiver can listen for one specific list.
	 */
	public static final String NOTIF_END_REQUEST_SUJETS = "clubcara-end_req_sujets";
	public static final String NOTIF_END_REQUEST_SUJETS_DRAPEAUX = "clubcara-end_req_sujets_drapeaux";
	public static final String NOTIF_END_REQUEST_MESSAGES_SUJET = "clubcara-end_req_messages_sujet";
	public static final String NOTIF_ERR_REQUEST = "clubcara-err_req";

	public static final String NOTIF_SIGNALER_OK = "clubcara-signaler_ok";
	public static final String NOTIF_SIGNALER_ERR = "clubcara-signaler_err";
	public static final String NOTIF_FAVORIS_OK = "clubcara-favoris-ok";
	public static final String NOTIF_FAVORIS_ERR= "clubcara-favoris_err";
	public static final String NOTIF_SMILIES_ERR= "clubcara-smilies_err";
	public static final String NOTIF_SMILIES_OK = "clubcara-smilies_ok";

	public static final String NOTIF_MESSAGE_SUJET_REFRESH = "clubcara-need-message-sujet-refresh";
	public static final String INTENT_ACCUEIL = "intent_accueil";

	/* Constantes */
	public static final int MESSAGE_PER_PAGE = 35;
	/**
	 * Sent as results_per_page for topic pages; MESSAGE_PER_PAGE is sent both for message pages
	 * and for the first page of a flag listing.
	 */
	public static final int SUJET_PER_PAGE = 30;

	public static final String KEY_RESULT_CATEGORIES = "KEY_RESULT_CATEGORIES";
	public final String URL_FORUM = "http://www.motorboard.example/api/forums/";
	public static final String URL_CATEGORIES = "http://www.motorboard.example/api/forums/__ID_FORUM__/categories/";
	public static final String URL_SOUS_CATEGORIES = URL_CATEGORIES+"__ID_CATE__/subcategories/";
	/**
	 * __FLAG__ takes the flag id and __NB__ the page size; later pages of a flag listing use the
	 * next-page link stored in its DrapeauxResult instead.
	 */
	public static final String URL_DRAPEAUX = "http://www.motorboard.example/api/forums/flags/__FLAG__/?v=3&results_per_page=__NB__";

	/**
	 * Keyed by flag id. It is synchronized because AllDrapeauxTask writes it on a background
	 * thread while getDrapeaux and launchDrapeauxRequest read it from the caller's thread.
	 */
	private Map<String, DrapeauxResult> mDrapeaux = Collections.synchronizedMap(new HashMap<String, DrapeauxResult>());
	/**
	 * Forum tree filled from the cache in the constructor and from the network in ForumsTask;
	 * viderCache replaces it with an empty Club.
	 */
	public Club club = new Club();

	/**
	 * Null until parseSmileys succeeds; then it is replaced as a whole list, never edited in
	 * place.
	 */
	private List<Smiley> listSmilies;

	/**
	 * Applying the forums cache here lets getListForums return the last known forums before any
	 * network reply.
	 */
	private ForumManager() {
		super();

		//Dans un premier temps on charge/affiche le cache, puis on récupère des fichiers JSON
		JSONObject cache = getCacheForums();
		if(cache!=null){
			try {
				club.updateFromJSONClub(cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The next getInstance call builds a fresh instance and a fresh task queue; references already
	 * held keep the old instance.
	 */
	public static void erase(){
		instance = null;
	}
	/**
	 * The save methods further down build cache names in the same way, so each load/save pair must
	 * stay in step; for example, forum 7 maps to cache-categories-7.
	 */
	private JSONObject getCacheCategories(Forum parentForum) {
		if(parentForum==null) return null;
		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-categories"+"-"+parentForum.getId());
		return cache;
	}
	private JSONObject getCacheForums(){
		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-forums");
		return cache;
	}
	/**
	 * For subcategory 4, topic 12 and page 2, the name is cache-messagessujet-4-12.2; a topic
	 * without a parent subcategory is never cached.
	 */
	private JSONObject getCacheMessagesSujet(Sujet sujet, int pageNumber) {

		if(sujet.getParentSousCategorie()==null) return null;
		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-messagessujet"+"-"+sujet.getParentSousCategorie().getId()+"-"+sujet.getId()+"."+pageNumber);
		return cache;
	}
	private JSONObject getCacheSmilies() {
		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-smilies");
		return cache;
	}
	/**
	 * The parent category and its parent forum must be non-null, because the name reads both ids.
	 */
	private JSONObject getCacheSousCategories(Categorie parentCategorie) {

		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-souscategories"+"-"+parentCategorie.getParentForum().getId()+"-"+parentCategorie.getId());
		return cache;
	}
	/**
	 * With category 3, subcategory 4, filter 5, forum 6 and page 1, the name is
	 * cache-sujets-3-4-5-6.1, so each filter and page is cached separately.
	 */
	private JSONObject getCacheSujets(SousCategorie sousCategorie, String forum, int pageNumber, String topicId) {

		JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "cache-sujets"+"-"+sousCategorie.getParentCategorie().getId()+"-"+sousCategorie.getId()+"-"+topicId+"-"+forum+"."+pageNumber);
		return cache;
	}

	/**
	 * Stores ctx even when the instance already exists.
	 */
	public static ForumManager getInstance(Context ctx) {
		mContext = ctx;
		if(instance == null){
			instance = new ForumManager();
			messageTaskPool = new LinkedList<MessagesTask>();
		}
		return instance;
	}

	/**
	 * Expects a resource object holding a resources array. A missing level throws inside the try
	 * block and returns false. The new list is assigned only after every entry has parsed, so a
	 * failure leaves the previous list in place.
	 */
	private boolean parseSmileys(JSONObject cache) {
		if(cache == null) return false;

		List<Smiley> smileys = new ArrayList<Smiley>();
		try {
			JSONObject resource = cache.optJSONObject("resource");
			JSONArray array = resource.optJSONArray("resources");
			for (int i = 0; i < array.length(); i++) {
				Smiley smiley = new Smiley(array.getJSONObject(i));
				smileys.add(smiley);
			}
			this.listSmilies = smileys;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs on a plain thread; the result comes back as NOTIF_FAVORIS_OK or NOTIF_FAVORIS_ERR, with
	 * isFav as an extra.
	 */
	public void executeFavoris(boolean isFav, Sujet sujet) {

		Thread t = new Thread(new FavorisTask(sujet, isFav));
		t.start();
	}

	/**
	 * Null until an AllDrapeauxTask has stored a result for this flag, or after resetDrapeaux.
	 */
	public DrapeauxResult getDrapeaux(String flagName) {
		return mDrapeaux.get(flagName);
	}

	public Set<Forum> getListForums() {
		return club.getListForums();
	}


	public List<Smiley> getListSmilies() {
		return listSmilies;
	}

	/**
	 * Returns parentForum straight away, filled from the cache if one exists; the network update
	 * lands in the same object later and is announced by NOTIF_END_REQUEST_CATEGORIES.
	 */
	public Forum launchCategoriesRequest(Forum parentForum) {
		JSONObject cache = getCacheCategories(parentForum);

		if(cache!=null){
			try {
				parentForum.updateFromJSONForum(mContext,cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//Si pas de réseau, pas d'online.
		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
			return parentForum;
		}

		Utils.execute(new CategoriesTask(), parentForum);
		return parentForum;
	}

	public Forum launchDrapeauxRequest(Forum parentForum, String forum, int pageNumber, String idFlag) {

				//Si pas de réseau, pas d'online.
				if(!Utils.hasWebConnection(mContext)){
					mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
					return parentForum;
				}
				// Three cases. With no forum and nothing stored for the flag, the first page of
				// the flag listing is fetched. With no forum but a stored result, fetching
				// continues from its next-page link. With a forum, one page of that forum's topics
				// for the flag is fetched.
				if(parentForum == null && mDrapeaux.get(idFlag)==null){
					Utils.execute(new AllDrapeauxTask(), forum, idFlag);
					return parentForum;
				}
				else if(parentForum == null) Utils.execute(new AllDrapeauxTask(), forum, idFlag, mDrapeaux.get(idFlag).getNextPageHref());
				else Utils.execute(new DrapeauxTask(), parentForum, forum, pageNumber, idFlag);
				return parentForum;
	}

	/**
	 * Returns the forums currently held (possibly from the cache); the refreshed set comes later,
	 * announced by NOTIF_END_REQUEST_FORUMS.
	 */
	public Set<Forum> launchForumsRequest() {
		//Si pas de réseau, pas d'online.

		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
			return getListForums();
		}

		Utils.execute(new ForumsTask());
		return getListForums();
	}

	public Sujet launchMessagesRequest(Sujet sujet, int pageNumber) {

		JSONObject cache = getCacheMessagesSujet(sujet, pageNumber);

		if(cache!=null){
			try {
				sujet.updateFromJSONSujet(mContext,pageNumber, cache, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//Si pas de réseau, pas d'online.
		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
			return sujet;
		}

		MessagesTask task = new MessagesTask();
		Utils.execute(task , sujet, pageNumber);
		// Each launch adds its task. Once five are queued, the oldest is removed and cancelled,
		// leaving four; so the fifth launch cancels the first. Tasks are not removed when they
		// finish, and cancelling one that has already completed has no effect.
		messageTaskPool.add(task);
		if(messageTaskPool.size()>=5)
			messageTaskPool.remove().cancel(true);
		return sujet;
	}

	public void launchSmiliesRequest() {

		// NOTIF_SMILIES_OK may be sent twice: once here from memory or cache, and again after the
		// network reply.
		if(listSmilies!=null&&!listSmilies.isEmpty()){
			mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
		}
		else
		{
			JSONObject cache = getCacheSmilies();
			if(cache!=null){
				parseSmileys(cache);
				mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
			}
		}
		//Si pas de réseau, pas d'online.
		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
			return;
		}

		Thread t = new Thread(new Runnable() {
			public void run()
			{
				try{
					// The list and the cache are replaced only when the reply parses; otherwise
					// the error is broadcast and the earlier list stays.
					JSONObject json = ApiManager.callAPI("http://members.vehiclehub.example/api/smileys/", true, false);
					if (parseSmileys(json)){
						saveCacheSmilies(json);
						mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
					}
					else
						mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
				}catch(Exception e){
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
				}
			}
		});
		t.start();
	}

	public Categorie launchSousCategoriesRequest(Categorie parentCategorie) {
		JSONObject cache = getCacheSousCategories(parentCategorie);
		if(cache!=null){
			try {
				parentCategorie.updateFromJSONSousCategories(mContext,cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//Si pas de réseau, pas d'online.
		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
			return parentCategorie;
		}

		Utils.execute(new SousCategorieTask(), parentCategorie);
		return parentCategorie;
	}

	/**
	 * Returns null at once for a null subcategory.
	 */
	public SousCategorie launchSujetsRequest(SousCategorie sousCat, String forum, int pageNumber, String filter) {
		if(sousCat==null) return sousCat;
		// The cache is read only when this page isn't already in memory, and its broadcast carries
		// the forum suffix, the same as the network result.
		if(sousCat.getListSujets(forum, pageNumber)==null||sousCat.getListSujets(forum, pageNumber).size()==0){
			JSONObject cache = getCacheSujets(sousCat, forum, pageNumber, filter);
			if(cache!=null){
				try {
					sousCat.updateFromJSONSousCategories(forum, pageNumber, cache);
					mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS+forum));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		//Si pas de réseau, pas d'online.
		if(!Utils.hasWebConnection(mContext)){
			mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
			return sousCat;
		}

		Utils.execute(new SujetsTask(), sousCat, forum, pageNumber, filter);
		return sousCat;
	}

	/**
	 * The result comes back as NOTIF_SIGNALER_OK or NOTIF_SIGNALER_ERR.
	 */
	public void notifyBadPost(MessageSujet message, String description) {

		new AlertTask().execute(message, description);
	}

	/**
	 * The next launchDrapeauxRequest without a forum for this flag starts again from the first
	 * page.
	 */
	public void resetDrapeaux(String idFlag) {
		mDrapeaux.remove(idFlag);
	}

	public void saveCacheCategories(Forum parentForum, JSONObject json) {
		CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "cache-categories"+"-"+parentForum.getId());
	}

	public void saveCacheForums(JSONObject cache){
		CacheManager.createCache(cache, "/Android/data/com.ldf.clubcara.view", "cache-forums");
	}
	public void saveCacheMessagesSujet(Sujet sujet, JSONObject json, int pageNumber) {
		if(sujet.getParentSousCategorie()==null) return;
		CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "cache-messagessujet"+"-"+sujet.getParentSousCategorie().getId()+"-"+sujet.getId()+"."+pageNumber);
	}
	public void saveCacheSmilies(JSONObject json) {
		CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "cache-smilies");
	}
	public void saveCacheSousCategories(Categorie parentCategorie, JSONObject json) {
		CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "cache-souscategories"+"-"+parentCategorie.getParentForum().getId()+"-"+parentCategorie.getId());
	}
	public void saveCacheSujets(SousCategorie sousCategorie, JSONObject json, String forum, int pageNumber, String topicId) {
		CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "cache-sujets"+"-"+sousCategorie.getParentCategorie().getId()+"-"+sousCategorie.getId()+"-"+topicId+"-"+forum+"."+pageNumber);
	}

	/**
	 * Empties the forum tree and every cached file, then drops the instance; code still holding
	 * this instance sees the empty Club.
	 */
	public void viderCache() {
		club = new Club();
		CacheManager.deleteFolderContent("/Android/data/com.ldf.clubcara.view");
		instance = null;
	}

	/**
	 * Sends the report as a multipart form whose content field is a JSON object with a message
	 * key; hash_check is added only when a user is connected.
	 */
	private class AlertTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean ok = false;
			MessageSujet message = (MessageSujet)params[0];
			String message_to_send = (String)params[1];
			String url = message.getParentSujet().getUrlAPI()+"posts/"+message.getId()+"/alert/";
			JSONObject alertMessage = new JSONObject();
			try {
				alertMessage.put("message", message_to_send);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			builder.addFormDataPart("content", alertMessage.toString());
			if(ConnexionManager.isConnected())
				builder.addFormDataPart("hash_check", ConnexionManager.getUser().getHash());
			JSONObject json = ApiManager.callAPIPostWithUrl(url, builder.build(), true, false);
			// Success means a reply was received and it has no error key.
			if(json!=null&&!json.has("error"))
				ok = true;
			return ok;
		}

		public void onPostExecute(Boolean result) {
			if(result)
				mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_OK));
			else 	mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_ERR));
		};
	}
	
	/**
	 * Runs on its own thread; any exception while building or sending the request ends in
	 * NOTIF_FAVORIS_ERR.
	 */
	private class FavorisTask implements Runnable{

		private Sujet sujet;
		private boolean isFav;
		
		public FavorisTask(Sujet sujet, boolean fav){
			this.sujet=sujet;
			this.isFav=fav;
		}
		
		@Override
		public void run() {

			// 3 marks the topic as followed and -1 clears it; the body also sends the id of the
			// first message on page 1 as last_post_read_id.
			int flag_owntopic = isFav?3:-1;
			try {
				JSONObject json = ApiManager.callAPIPutWithUrl(sujet.getUrlAPI(), "{\"flag_owntopic\":"+flag_owntopic+",\"last_post_read_id\":"+sujet.getListMessages(1).first().getId()+"}", true);

				if(json==null) mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
				else 	if(json.has("error")) mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
				else mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_OK).putExtra("isFav", isFav));

			} catch (Exception e) {
				mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR).putExtra("isFav", isFav));
			}
		}
	}

	/**
	 * Takes the forum string, the flag id and, optionally, a next-page URL; the forum string is
	 * returned so it can suffix the broadcast.
	 */
	private class AllDrapeauxTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject json;
			// An empty third parameter counts as no next page, so the request falls back to the
			// first-page URL.
			boolean nextPage = params.length>2&&!params[2].isEmpty();
			json = ApiManager.callAPI(nextPage?params[2]:URL_DRAPEAUX.replace("__FLAG__", params[1]).replace("__NB__", String.valueOf(MESSAGE_PER_PAGE)), true, false);
			try {
				DrapeauxResult result;
				result = mDrapeaux.get(params[1]);
				// A first-page request, or one with nothing stored, replaces the entry; a
				// next-page request appends to the stored result.
				if (!nextPage||result==null){
					result = new DrapeauxResult(json);
					mDrapeaux.put(params[1], result); // TODO REVOIR LA GESTION DES DRAPEAUX
				}
				else result.add(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		public void onPostExecute(String result_forum) {
			// Sent even when parsing failed, so receivers should read getDrapeaux rather than
			// assume new data.
			mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX+result_forum));
		}
	}

	/**
	 * Returns the updated forum on success, or null on failure; onPostExecute attaches the forum
	 * as an extra only when it is non-null.
	 */
	private class CategoriesTask extends AsyncTask<Forum, Object, Forum> {

		@Override
		protected Forum doInBackground(Forum... params) {
			JSONObject json;
			json = ApiManager.callAPI(URL_CATEGORIES.replace("__ID_FORUM__", String.valueOf(params[0].getId())));
			try {
				json = json.getJSONObject("resource");
				params[0].updateFromJSONForum( mContext,json);
				saveCacheCategories(params[0],json);
				return params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Forum result_forum) {
			Intent intent = new Intent(NOTIF_END_REQUEST_CATEGORIES);
			if(result_forum!=null)intent.putExtra(KEY_RESULT_CATEGORIES, result_forum);
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Takes a Forum, the forum string, the page number and the flag id; for page 2 the URL ends in
	 * /topics/<flag>/?page=2&results_per_page=30. The result is not cached.
	 */
	private class DrapeauxTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json;
			Forum forum = (Forum)params[0];
			json = ApiManager.callAPI(forum.getUrlAPI()+"/topics/"+params[3]+"/?page="+params[2]+"&results_per_page="+SUJET_PER_PAGE, true, false);
			try {
				json = json.getJSONObject("resource");
					forum.updateFromJSONDrapeaux( mContext,(String)params[1],(Integer) params[2],json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (String)params[1];
		}

		@Override
		public void onPostExecute(String result_forum) {
			mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX+result_forum));
		}
	}

	/**
	 * Returns an empty string on success and null on failure; onPostExecute turns this into the
	 * end or error notification.
	 */
	private class ForumsTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json;
			json = ApiManager.callAPI(URL_FORUM);
			try {
				json = json.getJSONObject("resource");
				club.updateFromJSONClub( json);
				saveCacheForums(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return "";
		}

		@Override
		public void onPostExecute(String result_forum) {
			mContext.sendBroadcast(new Intent(result_forum == null ? NOTIF_ERR_REQUEST : NOTIF_END_REQUEST_FORUMS));
		}
	}

	/**
	 * Takes a Sujet and a page number; the page, as text, is returned to suffix the broadcast.
	 */
	private class MessagesTask extends AsyncTask<Object, Object, String> {

		boolean _error = false;
		
		@Override
		protected String doInBackground(Object... params) {
			JSONObject json;
			// Reset on each run so the flag reflects only this request.
			_error = false;
			json = ApiManager.callAPI(((Sujet)params[0]).getUrlAPI()+"posts/?page="+params[1]+"&results_per_page="+MESSAGE_PER_PAGE+"&convert_app_url=true", true, false);
			try {
					JSONObject resource = json.getJSONObject("resource");
				((Sujet)params[0]).updateFromJSONSujet( mContext,(Integer) params[1], resource, true);
				saveCacheMessagesSujet((Sujet)params[0], resource, (Integer) params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				_error=true;
			}
			return ""+params[1];
		}

		/**
		 * AsyncTask skips this for cancelled tasks, so a task cancelled from the queue shows
		 * neither a toast nor a broadcast.
		 */
		@Override
		public void onPostExecute(String result_forum) {
			if(_error){
				Toast.makeText(mContext, mContext.getString(R.string.topicGetError), Toast.LENGTH_SHORT).show();
			}
			else{
				mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET));
				// The plain broadcast reaches every listener, and the page-suffixed one (for
				// example, the name plus "3") reaches only those waiting for that page.
				mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET+result_forum));
			}
		}
	}

	/**
	 * The URL is built from the category's own URL, not from a template; the end broadcast is sent
	 * even if the request failed.
	 */
	private class SousCategorieTask extends AsyncTask<Categorie, Object, String> {

		@Override
		protected String doInBackground(Categorie... params) {
			JSONObject json;
			//Todo GERER L'URL
			json = ApiManager.callAPI(params[0].getUrl()+"/subcategories/");
			try {
				json = json.getJSONObject("resource");
				params[0].updateFromJSONSousCategories( mContext,json);
				saveCacheSousCategories(params[0],json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPostExecute(String result_forum) {
			mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SOUS_CATEGORIES));
		}

	}

	/**
	 * Takes a subcategory, the forum string, the page number and the filter; the filter goes into
	 * both the URL path and the cache name.
	 */
	private class SujetsTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json;
			//Todo ecrire en dur l'url
			json = ApiManager.callAPI(((SousCategorie)params[0]).getUrlApi()+"/topics/"+params[3]+"/?page="+params[2]+"&results_per_page="+SUJET_PER_PAGE, true, false);
			try {
				json = json.getJSONObject("resource");
				((SousCategorie)params[0]).updateFromJSONSousCategories( (String)params[1],(Integer) params[2],json);
				saveCacheSujets((SousCategorie)params[0],json,(String)params[1],(Integer) params[2],(String)params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (String)params[1];
		}

		@Override
		public void onPostExecute(String result_forum) {
			// Sent after both successful and failed runs, with the forum string as suffix.
			mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS+result_forum));
		}
	}
}
