/*
 * Sends HTTP requests to the API through one shared OkHttp client and a process-wide cookie list,
 * and returns the parsed JSON body. Every public verb helper funnels into call. call reroutes the
 * URL through getUrl, adds v=2, and sets the user agent. It can also add a Cookie header and
 * record the cookies from the response. execute() blocks the calling thread until the response
 * arrives. All access to the cookie list is synchronized on the class.
 */
package com.ldf.forummodule.manager;

import android.util.Log;

import com.ldf.forummodule.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appels à l'api : les réponses JSON sont rendues telles quelles (les erreurs portent une clé
 * "error"), null si l'appel échoue ou si la réponse n'est pas du JSON.
 * sendCookies : envoie les cookies de session ; saveCookies : garde les cookies de la réponse.
 */
public class ApiManager {

	private static final String TAG = "ApiManager";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static final OkHttpClient client = new OkHttpClient();
	private static final List<Cookie> cookies = new ArrayList<>();

	/**
	 * @return l'url à appeler : si la propriété système clubcara.server est renseignée
	 *         (ex. http://127.0.0.1:8642), ce serveur avec le même chemin et les mêmes paramètres ;
	 *         sinon l'url telle quelle
	 */
	public static String getUrl(String url) {
		// Only the server part is swapped. A trailing "/" on the property is dropped, then the
		// original encoded path and query are appended, so scheme, host and port are the only
		// parts replaced.
		String server = System.getProperty(Config.PROPERTY_SERVER);
		HttpUrl httpUrl = HttpUrl.parse(url);
		// An unparseable url is returned unchanged here and then rejected by call with null.
		if (server == null || server.isEmpty() || httpUrl == null)
			return url;
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server + httpUrl.encodedPath() + (httpUrl.encodedQuery() != null ? "?" + httpUrl.encodedQuery() : "");
	}

	public static JSONObject callAPI(String url) {
		return callAPI(url, true, false);
	}

	public static JSONObject callAPI(String url, boolean sendCookies, boolean saveCookies) {
		return call(new Request.Builder().get(), url, sendCookies, saveCookies);
	}

	/**
	 * @param relativeMethod méthode de l'api membres (ex. "users")
	 */
	public static JSONObject callAPIPost(String relativeMethod, RequestBody body, boolean sendCookies, boolean saveCookies) {
		// relativeMethod is appended to Config.URL_API with no separator added.
		return callAPIPostWithUrl(Config.URL_API + relativeMethod, body, sendCookies, saveCookies);
	}

	public static JSONObject callAPIPostWithUrl(String url, RequestBody body, boolean sendCookies, boolean saveCookies) {
		return call(new Request.Builder().post(body), url, sendCookies, saveCookies);
	}

	public static JSONObject callAPIPut(String relativeMethod, String jsonBody, boolean sendCookies) {
		return callAPIPutWithUrl(Config.URL_API + relativeMethod, jsonBody, sendCookies);
	}

	public static JSONObject callAPIPutWithUrl(String url, String jsonBody, boolean sendCookies) {
		// A PUT never stores response cookies.
		return call(new Request.Builder().put(RequestBody.create(JSON, jsonBody)), url, sendCookies, false);
	}

	public static JSONObject callAPIDel(String url, String jsonBody) {
		// A null body sends a DELETE with no body. Session cookies are always sent, and none are
		// saved.
		return call(new Request.Builder().delete(jsonBody == null ? null : RequestBody.create(JSON, jsonBody)), url, true, false);
	}

	private static JSONObject call(Request.Builder builder, String url, boolean sendCookies, boolean saveCookies) {
		HttpUrl httpUrl = HttpUrl.parse(getUrl(url));
		if (httpUrl == null) {
			log("Failed : Bad url " + url);
			return null;
		}
		// The parameter is added only when absent, so a caller's own v value is kept.
		if (httpUrl.queryParameter("v") == null)
			httpUrl = httpUrl.newBuilder().addQueryParameter("v", "2").build();
		builder.url(httpUrl).header("User-Agent", Config.USER_AGENT);
		if (sendCookies) {
			StringBuilder header = new StringBuilder();
			// This lookup also purges expired cookies. Matching cookies go out as name=value pairs
			// joined by "; ".
			for (Cookie cookie : getCookieForUrl(httpUrl)) {
				if (header.length() > 0)
					header.append("; ");
				header.append(cookie.name()).append('=').append(cookie.value());
			}
			// When no cookie matches, no Cookie header is set at all.
			if (header.length() > 0)
				builder.header("Cookie", header.toString());
		}
		Response response = null;
		try {
			response = client.newCall(builder.build()).execute();
			if (saveCookies)
				saveCookies(Cookie.parseAll(httpUrl, response.headers()));
			ResponseBody body = response.body();
			// The status code is not checked, so an error response with a JSON body is returned as
			// is. A non-object body, such as a JSON array or HTML, throws JSONException and gives
			// null.
			return body == null ? null : new JSONObject(body.string());
		} catch (IOException e) {
			log("Failed : Bad request IOException " + e.getMessage());
		} catch (JSONException e) {
			log("Failed : Bad request JSONException " + e.getMessage());
		} finally {
			// Closing in finally releases the connection on every path, including after a failed
			// parse.
			if (response != null)
				response.close();
		}
		return null;
	}

	public static synchronized List<Cookie> getCookieForUrl(HttpUrl url) {
		List<Cookie> result = new ArrayList<>();
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
			Cookie cookie = it.next();
			// Expired cookies are removed through the iterator while the list is walked; a direct
			// remove on the list would throw ConcurrentModificationException.
			if (cookie.expiresAt() < System.currentTimeMillis())
				it.remove();
			else if (cookie.matches(url))
				result.add(cookie);
		}
		return result;
	}

	private static synchronized void saveCookies(List<Cookie> newCookies) {
		for (Cookie cookie : newCookies) {
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
				Cookie old = it.next();
				// A new cookie replaces any stored one with the same name, domain and path;
				// cookies that differ in any of these accumulate side by side.
				if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path()))
					it.remove();
			}
			cookies.add(cookie);
		}
	}

	public static synchronized void resetCookies() {
		cookies.clear();
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
