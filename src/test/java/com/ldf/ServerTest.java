/*
 * Base for Robolectric tests that run the app against a local MockWebServer. Before each test it
 * clears the forum cache folder, the managers' state and cookies, then starts the server. Its
 * dispatcher records every request and answers from the answers map, and its URL is published in
 * the clubcara.server property before the managers are created. Subclasses register canned
 * answers, trigger the app, wait with until or listen on the main looper, and inspect what was
 * sent with request.
 */
package com.ldf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;
import com.ldf.forummodule.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app against a MockWebServer, reached through the clubcara.server setting.
 * answer(method, path, json) sets what a path answers; other paths answer 404 with an error.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected MockWebServer server;
	protected Context context;
	/**
	 * Keyed by method plus normalized path, e.g. "GET /api/forums/flags/favorites/". A later
	 * answer for the same key replaces the earlier one, so a test can change a reply midway.
	 */
	protected final Map<String, MockResponse> answers = new HashMap<>();
	/**
	 * Filled on the server's thread and read on the test thread, hence the synchronized blocks.
	 */
	protected final List<RecordedRequest> requests = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		CacheManager.deleteFolderContent("/Android/data/com.ldf.clubcara.view");
		ConnexionManager.erase();
		ForumManager.erase();
		UserManager.erase();
		ApiManager.resetCookies();
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				synchronized (requests) {
					requests.add(request);
				}
				MockResponse response = answers.get(request.getMethod() + " " + path(request));
				return response != null ? response : new MockResponse().setResponseCode(404).setBody("{\"error\":\"not found\"}");
			}
		});
		server.start();
		// server.url("/") ends in a slash, and path() collapses any doubled slashes so requested
		// paths still match the keys.
		System.setProperty("clubcara.server", server.url("/").toString());
		ConnexionManager.getInstance(context);
		ForumManager.getInstance(context);
		UserManager.getInstance(context);
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("clubcara.server");
		server.shutdown();
	}

	/** Path of a request without its query, "//" read as "/" */
	protected static String path(RecordedRequest request) {
		// encodedPath leaves out the query, so "comments/?page=2" matches the "comments/" answer;
		// "/api//x/" becomes "/api/x/".
		return request.getRequestUrl().encodedPath().replaceAll("/+", "/");
	}

	protected void answer(String method, String path, String json) {
		// Status 200 by default with a JSON content type; the overload below sets a status code
		// but no content type.
		answers.put(method + " " + path, new MockResponse().setBody(json).addHeader("Content-Type", "application/json"));
	}

	protected void answer(String method, String path, int code, String json) {
		answers.put(method + " " + path, new MockResponse().setResponseCode(code).setBody(json));
	}

	/** The last request received on that path */
	protected RecordedRequest request(String method, String path) {
		synchronized (requests) {
			// Scans backwards so the most recent matching request wins; returns null when none
			// matches.
			for (int i = requests.size() - 1; i >= 0; i--)
				if (requests.get(i).getMethod().equals(method) && path(requests.get(i)).equals(path))
					return requests.get(i);
		}
		return null;
	}

	/** Main looper run until the condition holds, 10 s at most */
	protected static void until(Condition condition) throws Exception {
		// A timeout throws nothing, so callers must assert afterwards, as Broadcast.get does.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs any work posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected interface Condition {
		boolean holds() throws Exception;
	}

	/** Listens for a broadcast: register before the call, then get() */
	protected Broadcast listen(String action) {
		Broadcast broadcast = new Broadcast();
		context.registerReceiver(broadcast, new IntentFilter(action));
		return broadcast;
	}

	protected class Broadcast extends BroadcastReceiver {
		public Intent intent;

		@Override
		public void onReceive(Context c, Intent i) {
			// Only the first matching broadcast is kept.
			if (intent == null)
				intent = i;
		}

		public Intent get() throws Exception {
			until(new Condition() {
				public boolean holds() {
					return intent != null;
				}
			});
			// The receiver is unregistered before the assert, so a missing broadcast does not
			// leave it registered.
			context.unregisterReceiver(this);
			assertNotNull("no broadcast received", intent);
			return intent;
		}
	}
}
