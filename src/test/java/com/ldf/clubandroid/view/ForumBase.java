/*
 * Shared fixtures for forum tests: canned JSON for the forum tree, topic lists and messages, plus
 * helpers that open screens, wait for lists, click rows and menus, and read back what was sent.
 * Screens open one from another: a helper takes the intent the current activity started and builds
 * the next activity from it. Row counts always include the footer row the lists add.
 */
package com.ldf.clubandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ldf.ServerTest;
import com.ldf.Start;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Forum tests: Alice, a small tree (Forum Auto > Mécanique > Moteur, Forum Moto > Conduite) and topic 500 of Moteur.
 */
abstract class ForumBase extends ServerTest {

	static final String MOTEUR = "/api/forums/1/categories/10/subcategories/100/";
	static final String SUJET = MOTEUR + "topics/500/";
	static final String URL_SUJET = "clubcara://forum/1/10/100/500";

	void login() throws Exception {
		answer("GET", "/api/auth", "{\"resource\":{\"pseudo\":\"Alice\",\"pseudo_rewritten\":\"alice\",\"id\":7,\"hash\":\"h4sh\"}}");
		Broadcast connexion = listen(ConnexionManager.NOTIF_CONNEXION);
		ConnexionManager.getInstance(context).signIn(new User("Alice", "secret"));
		connexion.get();
	}

	void arbre() {
		// Two forums with id and position from the same index (%1$d), renamed after formatting to
		// Forum Auto and Forum Moto.
		answer("GET", "/api/forums/", liste("{'id':'%d','title':'Forum %s','position':%1$d}", 1, 2, 2).replace("Forum 1", "Forum Auto").replace("Forum 2", "Forum Moto"));
		answer("GET", "/api/forums/1/categories/", liste("{'id':'1%d','title':'Mécanique'}", 0, 1, 1));
		answer("GET", "/api/forums/2/categories/", liste("{'id':'2%d','title':'Conduite'}", 0, 1, 1));
		answer("GET", "/api/forums/1/categories/10/subcategories/", liste("{'id':'10%d','title':'Moteur'}", 0, 1, 1));
	}

	/** Liste {"resource": {"resources": [...], "results_count": total}}, modele formaté avec 500 + i, i (' pour ") */
	static String liste(String modele, int premier, int n, int total) {
		StringBuilder sb = new StringBuilder();
		for (int i = premier; i < premier + n; i++)
			sb.append(sb.length() > 0 ? "," : "").append(String.format(modele, i, String.valueOf(i)));
		return ("{'resource':{'resources':[" + sb + "],'results_count':" + total + "}}").replace('\'', '"');
	}

	static String sujets(int premier, int n, int total) {
		// '5%02d' turns index 3 into id "503", and the href reuses the same number; the title uses
		// the index as text.
		return liste("{'id':'5%02d','title':'Sujet %2$s','href':'http://www.motorboard.example/api" + MOTEUR + "topics/5%1$02d/'}", premier, n, total);
	}

	/** Messages du sujet 500 ; flag 3 = suivi */
	static String messages(int premier, int n, int total, int flag) {
		// The index also gives the minutes of each message's date, e.g. 7 gives 10:07.
		String liste = liste("{'id':'%d','content':'<p>Message %s</p>','date':'2024-01-02T10:%1$02d:00','user':{'pseudo':'Bob'}}", premier, n, total);
		// Cuts the final "}}" to add the topic object after results_count, then closes both
		// objects again.
		return liste.substring(0, liste.length() - 2) + ",\"topic\":{\"id\":\"500\",\"title\":\"Vidange\",\"href\":\"http://www.motorboard.example" + SUJET + "\",\"flag_owntopic\":" + flag + "}}}";
	}

	/** Forum, Mécanique, Moteur : l'écran des sujets, ouvert depuis le tiroir */
	ActivitySujets ouvrirMoteur() throws Exception {
		GlobalClubDrawer drawer = Robolectric.buildActivity(GlobalClubDrawer.class).setup().get();
		// When logged in, the root list is expected to have one extra row first, so the forum row
		// and the row count both shift by one.
		int drapeaux = ConnexionManager.isConnected() ? 1 : 0;
		clic(attendre(drawer, R.id.mp_thread_listview, 2 + drapeaux), drapeaux);
		ActivitySousCategories sousCategories = ouvrir(ActivitySousCategories.class, suivante(drawer));
		// Moteur et la ligne de publicité
		clic(attendre(sousCategories, R.id.sousCategories_listview, 2), 0);
		return ouvrir(ActivitySujets.class, suivante(sousCategories));
	}

	static <T extends Activity> T ouvrir(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.run(100);
		return activity;
	}

	static Intent suivante(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** La liste une fois qu'elle a ce nombre de lignes (pied compris) */
	static ListView attendre(final Activity activity, final int id, final int lignes) throws Exception {
		// Polls until the list exists, has an adapter and holds exactly that many rows; the view
		// and adapter may not exist yet.
		until(new Condition() {
			public boolean holds() {
				ListView liste = (ListView) activity.findViewById(id);
				return liste != null && liste.getAdapter() != null && liste.getAdapter().getCount() == lignes;
			}
		});
		ListView liste = (ListView) activity.findViewById(id);
		org.junit.Assert.assertEquals(lignes, liste.getAdapter().getCount());
		return liste;
	}

	static void clic(ListView liste, int position) {
		// Passes a real row view, so click handlers that read the view get one.
		liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, 0);
	}

	static void menu(Activity activity, String titre) {
		// Builds the menu through the activity itself, then selects each item with that title;
		// nothing happens if none matches.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(titre))
				activity.onOptionsItemSelected(menu.getItem(i));
	}

	static AlertDialog dialogue() throws Exception {
		// Gives the dialog time to appear before the latest one is taken.
		Start.run(50);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Le JSON envoyé (champ content d'un formulaire, ou corps) de la dernière requête sur ce chemin */
	JSONObject envoi(String method, String path) {
		try {
			// With (?s) the regex keeps everything from the first { to the last }, so a form body
			// yields the JSON in its content part, and a plain JSON body stays unchanged.
			return new JSONObject(request(method, path).getBody().readUtf8().replaceAll("(?s)[^{]*(\\{.*\\}).*", "$1"));
		} catch (JSONException e) {
			// A body that is not JSON fails the test instead of being passed on.
			throw new AssertionError(e);
		}
	}

	static View pied(ListView liste) {
		// The footer is the last row.
		return liste.getAdapter().getView(liste.getAdapter().getCount() - 1, null, liste);
	}
}
