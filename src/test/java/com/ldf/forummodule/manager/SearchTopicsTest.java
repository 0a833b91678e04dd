/*
 * Checks that ConnexionManager.searchTopics puts the search words in the path with page,
 * results_per_page and search_forums parameters, parses the answer into SearchResult objects and
 * announces it with NOTIF_TOPIC_RECHERCHE_OK.
 */
package com.ldf.forummodule.manager;

import com.ldf.ServerTest;
import com.ldf.forummodule.dao.SearchResult;

import org.junit.Test;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;

public class SearchTopicsTest extends ServerTest {

	@Test
	public void searchTopicsGivesTheResultsParsed() throws Exception {
		// The space in the search words appears as + in the path the answer is registered for.
		answer("GET", "/api/forums/search/bruit+moteur/", "{\"resources\":[{\"id\":\"500\",\"title\":\"Bruit moteur\",\"forum_title\":\"Forum Auto\","
				+ "\"excerpt\":\"Ma Clio fait un bruit.\",\"href\":\"http://www.motorboard.example/api/forums/1/topics/500/\"}],\"results_count\":30}");
		// The listener is registered before the call so the broadcast cannot be missed.
		Broadcast ok = listen(ConnexionManager.NOTIF_TOPIC_RECHERCHE_OK);
		ConnexionManager.getInstance(context).searchTopics("bruit moteur", 2, "1", true);
		// With results_count 30 and 25 results per page, maxPage is expected to be 2 (30 / 25
		// rounded up).
		assertEquals(2, ok.get().getIntExtra("maxPage", 0));
		SearchResult resultat = ConnexionManager.getInstance(context).getSearchResult().get(0);
		assertEquals("Bruit moteur", resultat.getTitre());
		assertEquals("Forum Auto", resultat.getForum());
		assertEquals("Ma Clio fait un bruit.", resultat.getExtrait());
		assertEquals("http://www.motorboard.example/api/forums/1/topics/500/", resultat.getSujet().getUrlAPI());
		HttpUrl url = request("GET", "/api/forums/search/bruit+moteur/").getRequestUrl();
		assertEquals("2", url.queryParameter("page"));
		assertEquals("25", url.queryParameter("results_per_page"));
		assertEquals("1", url.queryParameter("search_forums"));
	}
}
