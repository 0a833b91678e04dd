/*
 * Stand-in for the remote forum and members API, a server that can't be had here. JDK only; its data is the JSON
 * files beside this file (forum.json, members.json, apps.json, version.json); writes live in memory for the run.
 * Only paths matter, not hosts. Start: java stubs/forum-server/ForumServer.java PORT
 *
 * The data is a tree: a list of objects with an "id" (members: "pseudo_rewritten") under a key becomes the
 * collection <path>/<key>/<id>, so forums/1/categories/10/subcategories/100/topics/1001/posts/5001 or
 * users/julie/medias/articles/701/comments/7011. Answers follow the DAOs of com.ldf.forummodule.dao:
 * {"resource": {...}}, lists {"resource": {"resources": [...], "results_count": N}} paged by page and
 * results_per_page, errors {"error": ..., "error_code": N} with a 4xx status.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ForumServer {

	/** Ressources par chemin (sans /api ni "/" final), dans l'ordre des données */
	static final Map<String, Map<String, Object>> store = new LinkedHashMap<>();
	static final Set<String> COLLECTIONS = Set.of("forums", "categories", "subcategories", "topics", "posts", "alert", "smileys",
			"users", "avatars", "threads", "messages", "all", "articles", "comments", "photos");
	static final Set<String> RECENTS_DABORD = Set.of("articles", "all", "threads", "photos");
	static final Set<String> AUTEUR_REQUIS = Set.of("topics", "posts", "threads", "messages", "articles", "comments", "photos", "avatars");
	static Object apps, version;
	static long nextId = 90000;

	/* Requête en cours (le serveur traite une requête à la fois) */
	static Map<String, String> q;
	static Map<String, Object> contenu, viewer;
	static String host, path, setCookie;
	static boolean fichier;

	static class Err extends RuntimeException {
		final int code;

		Err(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get("stubs/forum-server");
		for (String a : ProcessHandle.current().info().arguments().orElse(new String[0]))
			if (a.endsWith("ForumServer.java"))
				dir = Paths.get(a).toAbsolutePath().getParent();
		for (String f : List.of("forum.json", "members.json"))
			charger("", (Map<String, Object>) lire(dir.resolve(f)));
		apps = lire(dir.resolve("apps.json"));
		version = lire(dir.resolve("version.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", ForumServer::traiter);
		server.start();
		System.out.println("ForumServer (stand-in) : port " + args[0] + ", " + store.size() + " ressources");
	}

	static Object lire(Path p) throws IOException {
		return new Parser(Files.readString(p)).valeur();
	}

	static void charger(String chemin, Map<String, Object> o) {
		Map<String, Object> r = new LinkedHashMap<>();
		o.forEach((k, v) -> {
			if (v instanceof List<?> l && !l.isEmpty() && l.get(0) instanceof Map)
				for (Object e : l) {
					Map<String, Object> m = (Map<String, Object>) e;
					charger(chemin + "/" + k + "/" + m.getOrDefault("pseudo_rewritten", m.get("id")), m);
				}
			else
				r.put(k, v);
		});
		if (!chemin.isEmpty())
			store.put(chemin, r);
	}

	static void traiter(HttpExchange x) throws IOException {
		int status = 200;
		Object rep;
		setCookie = null;
		try {
			rep = router(x);
		} catch (Err e) {
			status = e.code;
			rep = map("error", e.getMessage(), "error_code", e.code);
		} catch (Exception e) {
			e.printStackTrace();
			status = 400;
			rep = map("error", String.valueOf(e), "error_code", 400);
		}
		byte[] b = json(rep).getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (setCookie != null)
			x.getResponseHeaders().add("Set-Cookie", setCookie);
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
		x.close();
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
	}

	static Object router(HttpExchange x) throws IOException {
		String brut = x.getRequestURI().getRawPath(), requete = x.getRequestURI().getRawQuery();
		path = URLDecoder.decode(brut, UTF_8).replaceAll("/+", "/").replaceFirst("^/api(?=/|$)", "").replaceAll("/$", "");
		q = new LinkedHashMap<>();
		if (requete != null)
			for (String p : requete.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		host = "http://" + x.getRequestHeaders().getFirst("Host");
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		byte[] corps = x.getRequestBody().readAllBytes();
		Map<String, String> parts = type.startsWith("multipart/") ? multipart(corps, type) : Map.of();
		String texte = type.startsWith("multipart/") ? parts.get("content") : new String(corps, UTF_8);
		contenu = texte == null || texte.isBlank() ? new LinkedHashMap<>() : (Map<String, Object>) new Parser(texte).valeur();
		fichier = parts.containsKey("file");
		viewer = membreParHash(parts.get("hash_check"));
		String cookie = String.valueOf(x.getRequestHeaders().getFirst("Cookie"));
		Matcher c = Pattern.compile("clubcara_session=([^;]+)").matcher(cookie);
		if (viewer == null && c.find())
			viewer = membreParHash(c.group(1));

		if (path.contains("/version/infos/"))
			return version;
		if (path.startsWith("/app-tv/list"))
			return apps;
		if (path.startsWith("/admin/push/")) // inscription / désinscription push : l'objet envoyé en écho
			return contenu;
		if (viewer == null && Set.of("PUT", "DELETE").contains(x.getRequestMethod()))
			throw new Err(401, "Connexion requise");
		switch (x.getRequestMethod()) {
		case "GET":
			return get();
		case "POST":
			return post();
		case "PUT": {
			String cle = existante(resoudre(path));
			Map<String, Object> o = store.get(cle);
			if (viewer != o && cle.matches("/users/[^/]+"))
				amitie(viewer, o);
			else if (cle.matches(".*/topics/[^/]+")) // drapeaux du membre sur le sujet
				((Map<String, Object>) ((Map<String, Object>) viewer.computeIfAbsent("topic_flags", k -> new LinkedHashMap<>()))
						.computeIfAbsent(dernier(cle), k -> new LinkedHashMap<>())).putAll(contenu);
			else
				o.putAll(contenu);
			if (cle.matches(".*/avatars/[^/]+") && Boolean.TRUE.equals(contenu.get("is_current")))
				avatarCourant(cle);
			return map("resource", vue(cle));
		}
		case "DELETE": {
			String cle = existante(resoudre(path));
			Map<String, Object> v = vue(cle);
			store.keySet().removeIf(k -> k.equals(cle) || k.startsWith(cle + "/"));
			return map("resource", v);
		}
		default:
			throw new Err(405, "Méthode non prise en charge");
		}
	}

	static Object get() {
		Matcher m;
		if (path.equals("/auth")) {
			String pseudo = q.getOrDefault("pseudo", ""), mdp = q.getOrDefault("password", "");
			for (String k : cles("/users/[^/]+")) {
				Map<String, Object> u = store.get(k);
				String pw = String.valueOf(u.get("password"));
				if (pseudo.equalsIgnoreCase(String.valueOf(u.get("pseudo"))) && (pw.equals(mdp) || md5(pw).equalsIgnoreCase(mdp)))
					return connecter(u);
			}
			throw new Err(401, "Pseudo ou mot de passe incorrect");
		}
		if (path.equals("/users")) { // recherche : q=s=<texte>
			String s = q.getOrDefault("q", "").replaceFirst("^s=", "").toLowerCase();
			List<Map<String, Object>> l = new ArrayList<>();
			for (String k : cles("/users/[^/]+"))
				if (String.valueOf(store.get(k).get("pseudo")).toLowerCase().contains(s))
					l.add(resume(dernier(k)));
			return map("resource", page(l));
		}
		if ((m = re("/users/([^/]+)", path)) != null)
			return map("resource", vueMembre(m.group(1), viewer != null && viewer == store.get(path)));
		if ((m = re("/users/([^/]+)/friends(/invited|/to_validate)?", path)) != null) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object p : (List<Object>) membre(m.group(1)).getOrDefault(m.group(2) == null ? "friends" : m.group(2).substring(1), List.of()))
				l.add(resume(p));
			return map("resource", page(l));
		}
		if ((m = re("/users/([^/]+)/friends/feed/all", path)) != null) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object p : (List<Object>) membre(m.group(1)).getOrDefault("friends", List.of()))
				for (String k : enfants("/users/" + p + "/feed/all"))
					l.add(vue(k));
			trier("all", l);
			return map("resource", page(l));
		}
		if ((m = re("/users/([^/]+)/threads", path)) != null) {
			List<Map<String, Object>> l = new ArrayList<>();
			for (String k : fils(m.group(1)))
				l.add(vue(k));
			trier("threads", l);
			Map<String, Object> r = page(l);
			r.put("nb_unread_thread", l.stream().filter(t -> Boolean.TRUE.equals(t.get("unread"))).count());
			return map("resource", r);
		}
		if ((m = re("/users/([^/]+)/forum_posts", path)) != null) { // réponse sans enveloppe "resource"
			List<Map<String, Object>> l = new ArrayList<>();
			for (String k : cles(".*/topics/[^/]+/posts/[^/]+"))
				if (m.group(1).equals(store.get(k).get("author"))) {
					Map<String, Object> v = vue(k), sujet = store.get(parent(parent(k)));
					String[] s = k.split("/");
					v.put("topic", map("id", sujet.get("id"), "title", sujet.get("title"), "href", host + "/api" + parent(parent(k)) + "/"));
					v.put("push_url", "clubcara://forum/" + s[2] + "/" + s[4] + "/" + s[6] + "/" + s[8]);
					l.add(v);
				}
			trier("all", l);
			return page(l);
		}
		if ((m = re("/forums/search/(.+)", path)) != null) { // réponse sans enveloppe "resource"
			String mot = m.group(1).toLowerCase(), forum = q.get("search_forums");
			List<Map<String, Object>> l = new ArrayList<>();
			for (String k : cles("/forums/" + (forum == null ? "" : Pattern.quote(forum) + "/") + ".*topics/[^/]+")) {
				List<String> posts = enfants(k + "/posts");
				if (String.valueOf(store.get(k).get("title")).toLowerCase().contains(mot)) {
					Map<String, Object> v = vue(k);
					v.put("forum_title", store.get("/forums/" + k.split("/")[2]).get("title"));
					v.put("excerpt", posts.isEmpty() ? "" : String.valueOf(store.get(posts.get(0)).get("content")).replaceAll("<[^>]*>", ""));
					l.add(v);
				}
			}
			trier("topics", l);
			return page(l);
		}
		if ((m = re("/forums/flags/([^/]+)", path)) != null)
			return sujets("/forums", m.group(1));
		if ((m = re("(/forums/.+)/topics/([^/0-9][^/]*)", path)) != null) // liste filtrée (last, favorites...)
			return sujets(m.group(1), m.group(2));
		String cle = resoudre(path);
		if (store.containsKey(cle))
			return map("resource", vue(cle));
		List<Map<String, Object>> l = new ArrayList<>();
		for (String k : enfants(collection(cle)))
			l.add(vue(k));
		trier(dernier(cle), l);
		Map<String, Object> r = page(l);
		if (cle.endsWith("/posts"))
			r.put("topic", vue(parent(cle)));
		if (cle.endsWith("/messages") && viewer != null) // fil lu par le membre qui en charge les messages
			((List<Object>) store.get(parent(cle)).getOrDefault("unread", new ArrayList<>())).remove(viewer.get("pseudo_rewritten"));
		return map("resource", r);
	}

	static Object post() {
		if (path.equals("/users")) { // création de compte
			String pseudo = String.valueOf(contenu.getOrDefault("pseudo", "")), email = String.valueOf(contenu.getOrDefault("email", ""));
			if (pseudo.isBlank() || cles("/users/[^/]+").stream().anyMatch(k -> pseudo.equalsIgnoreCase(String.valueOf(store.get(k).get("pseudo")))))
				throw new Err(409, "Pseudo déjà utilisé");
			if (email.contains("yopmail"))
				throw new Err(406, "Adresse e-mail refusée");
			return connecter(nouveauMembre(pseudo, email, String.valueOf(contenu.get("password"))));
		}
		if (path.equals("/ext_auth")) { // connexion sociale : membre trouvé ou créé par uid
			String uid = String.valueOf(contenu.get("uid"));
			for (String k : cles("/users/[^/]+"))
				if (uid.equals(String.valueOf(store.get(k).get("uid"))))
					return connecter(store.get(k));
			Object pseudo = contenu.get("pseudo");
			Map<String, Object> u = nouveauMembre(pseudo == null || pseudo.toString().isBlank() ? String.valueOf(contenu.get("first_name")) : pseudo.toString(),
					String.valueOf(contenu.getOrDefault("email", "")), null);
			u.put("uid", uid);
			return connecter(u);
		}
		String cle = resoudre(path);
		Matcher nouveauSujet = Pattern.compile("(.*/topics)/[^/0-9][^/]*").matcher(cle); // POST .../topics/last/
		if (nouveauSujet.matches())
			cle = nouveauSujet.group(1);
		String coll = dernier(collection(cle));
		if (AUTEUR_REQUIS.contains(coll) && viewer == null)
			throw new Err(401, "Connexion requise");
		if (cle.matches("/users/[^/]+/categories/[^/]+/medias/photos")) // album "mobile" des envois
			store.putIfAbsent(parent(parent(cle)), map("id", dernier(parent(parent(cle))), "title", "Mobile"));
		Map<String, Object> o = new LinkedHashMap<>(contenu);
		o.remove("href");
		o.remove("type");
		if (o.get("content") instanceof String texte)
			o.put("content", html(texte));
		String id = String.valueOf(nextId++), nouvelle = cle + "/" + id;
		o.put("id", id);
		o.put("date", maintenant());
		if (viewer != null && !coll.equals("avatars"))
			o.put("author", viewer.get("pseudo_rewritten"));
		if (fichier) {
			String img = "http://static.motorsite.example/club/photos/" + id + ".png";
			o.putAll(map("tns1", img, "url", img, "embed_bbcode", "[img]" + img + "[/img]"));
		}
		if (coll.equals("topics") || coll.equals("threads")) { // le texte devient le premier message
			Map<String, Object> premier = map("id", String.valueOf(nextId++), "author", o.get("author"), "date", o.get("date"), "content", o.remove("content"));
			if (coll.equals("threads")) {
				List<Object> dest = new ArrayList<>();
				for (Object d : (List<Object>) o.getOrDefault("recipients", List.of()))
					dest.add(String.valueOf(d instanceof Map ? ((Map<String, Object>) d).getOrDefault("pseudo_rewritten", ((Map<String, Object>) d).get("pseudo")) : d).toLowerCase());
				o.put("recipients", dest);
				o.put("unread", new ArrayList<>(dest));
			}
			store.put(nouvelle, o);
			store.put(nouvelle + (coll.equals("topics") ? "/posts/" : "/messages/") + premier.get("id"), premier);
		} else
			store.put(nouvelle, o);
		if (coll.equals("messages")) { // non lu pour les autres participants du fil
			Map<String, Object> fil = store.get(parent(cle));
			List<Object> l = new ArrayList<>((List<Object>) fil.getOrDefault("recipients", List.of()));
			l.add(fil.get("author"));
			l.remove(viewer.get("pseudo_rewritten"));
			fil.put("unread", l);
		}
		if (coll.equals("avatars"))
			avatarCourant(nouvelle);
		if (Set.of("articles", "photos", "comments").contains(coll))
			ajouterAuFil(coll, cle, nouvelle);
		return map("resource", vue(nouvelle));
	}

	/** Sujets sous un chemin (forum, sous-catégorie ou tous), filtrés par drapeau */
	static Object sujets(String sous, String drapeau) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String k : cles(Pattern.quote(sous) + "/.*topics/[^/]+")) {
			Map<String, Object> v = vue(k);
			boolean garde = switch (drapeau) {
			case "favorites" -> num(v.get("flag_owntopic")) == 3;
			case "participated" -> Boolean.TRUE.equals(v.get("participated"));
			default -> true;
			};
			if (garde)
				l.add(v);
		}
		trier("topics", l);
		return map("resource", page(l));
	}

	/** Ressource telle que l'application la lit : href, auteur développé, compteurs */
	static Map<String, Object> vue(String cle) {
		String[] s = cle.substring(1).split("/");
		String coll = s[s.length - 2], href = host + "/api" + cle + "/";
		if (coll.equals("users"))
			return vueMembre(s[1], false);
		Map<String, Object> o = store.get(cle), v = new LinkedHashMap<>(o);
		v.put("href", href);
		if (v.containsKey("author"))
			v.put("user", resume(v.remove("author")));
		switch (coll) {
		case "topics" -> {
			List<String> posts = enfants(cle + "/posts");
			Map<String, Object> premier = posts.isEmpty() ? Map.of() : store.get(posts.get(0)),
					dernier = posts.isEmpty() ? Map.of() : store.get(posts.get(posts.size() - 1));
			v.put("user", resume(premier.get("author")));
			v.put("date", premier.getOrDefault("date", ""));
			v.put("nb_posts", posts.size());
			v.put("last_post_id", num(dernier.get("id")));
			v.put("date_last_post", dernier.getOrDefault("date", ""));
			v.put("last_poster", resume(dernier.get("author")).get("pseudo"));
			v.put("participated", viewer != null && posts.stream().anyMatch(p -> viewer.get("pseudo_rewritten").equals(store.get(p).get("author"))));
			if (viewer != null)
				v.putAll((Map<String, Object>) ((Map<String, Object>) viewer.getOrDefault("topic_flags", Map.of())).getOrDefault(dernier(cle), Map.of()));
			for (Object[] d : new Object[][] {{"flag_owntopic", -1}, {"last_post_read_id", 0}, {"sticky", false}, {"locked", false}})
				v.putIfAbsent((String) d[0], d[1]);
			v.put("forum_id", s[1]);
		}
		case "threads" -> {
			List<String> messages = enfants(cle + "/messages");
			List<Object> dest = new ArrayList<>();
			for (Object d : (List<Object>) o.getOrDefault("recipients", List.of()))
				dest.add(resume(d));
			v.put("recipients", dest);
			v.put("unread", viewer != null && ((List<Object>) o.getOrDefault("unread", List.of())).contains(viewer.get("pseudo_rewritten")));
			v.put("nb_messages", messages.size());
			v.put("date_last_message", messages.isEmpty() ? v.get("date") : store.get(messages.get(messages.size() - 1)).get("date"));
		}
		case "all" -> {
			v.put("owner", resume(o.get("owner")));
			if (o.containsKey("target"))
				v.put("url_comment", host + "/api/" + v.remove("target") + "/");
		}
		case "articles", "photos" -> {
			v.putIfAbsent("user", resume(s[1]));
			v.put("comments_href", href + "comments/?page=1&results_per_page=25");
			v.put("nb_comments", enfants(cle + "/comments").size());
			if (coll.equals("articles")) {
				v.putIfAbsent("number_of_votes", 0);
				v.putIfAbsent("number_of_views", 0);
			} else
				v.put("album", store.getOrDefault(cle.replaceAll("/medias/photos/[^/]+$", ""), Map.of()).getOrDefault("title", ""));
		}
		case "categories" -> {
			if (s[0].equals("users")) {
				v.put("nb_photos", enfants(cle + "/medias/photos").size());
				v.putIfAbsent("is_accessible", true);
			}
		}
		default -> {
		}
		}
		return v;
	}

	/** Profil d'un membre (prive : celui du membre connecté, avec hash et e-mail) */
	static Map<String, Object> vueMembre(String p, boolean prive) {
		Map<String, Object> u = membre(p), v = new LinkedHashMap<>(u);
		for (String k : List.of("password", "friends", "invited", "to_validate", "topic_flags"))
			v.remove(k);
		if (!prive) {
			v.remove("hash");
			v.remove("uid");
			if (!Boolean.TRUE.equals(u.get("display_email")))
				v.remove("email");
		}
		v.put("href", host + "/api/users/" + p + "/");
		v.put("nb_posts", cles(".*/topics/[^/]+/posts/[^/]+").stream().filter(k -> p.equals(store.get(k).get("author"))).count());
		v.put("nb_unread_thread", fils(p).stream().filter(k -> ((List<Object>) store.get(k).getOrDefault("unread", List.of())).contains(p)).count());
		for (String[] r : new String[][] {{"is_friend", "friends"}, {"is_friend_invited", "invited"}, {"is_friend_to_validate", "to_validate"}})
			v.put(r[0], viewer != null && ((List<Object>) viewer.getOrDefault(r[1], List.of())).contains(p));
		return v;
	}

	/** PUT des drapeaux is_friend* sur la page d'un autre membre : invitation, acceptation ou refus */
	static void amitie(Map<String, Object> moi, Map<String, Object> lui) {
		Object m = moi.get("pseudo_rewritten"), l = lui.get("pseudo_rewritten");
		for (String k : List.of("friends", "invited", "to_validate")) {
			((List<Object>) moi.computeIfAbsent(k, x -> new ArrayList<>())).remove(l);
			((List<Object>) lui.computeIfAbsent(k, x -> new ArrayList<>())).remove(m);
		}
		if (Boolean.TRUE.equals(contenu.get("is_friend"))) {
			((List<Object>) moi.get("friends")).add(l);
			((List<Object>) lui.get("friends")).add(m);
		} else if (Boolean.TRUE.equals(contenu.get("is_friend_invited"))) {
			((List<Object>) moi.get("invited")).add(l);
			((List<Object>) lui.get("to_validate")).add(m);
		}
	}

	/** L'avatar choisi ou envoyé devient le courant du membre, les autres ne le sont plus */
	static void avatarCourant(String cle) {
		for (String k : enfants(parent(cle)))
			store.get(k).put("is_current", k.equals(cle));
		store.get(parent(parent(cle))).put("tns1", store.get(cle).get("tns1"));
	}

	/** Entrée du fil (live) du propriétaire pour une note, une photo ou un commentaire posté */
	static void ajouterAuFil(String coll, String cle, String nouvelle) {
		String media = coll.equals("comments") ? parent(cle) : nouvelle, proprio = cle.split("/")[2], id = String.valueOf(nextId++);
		Map<String, Object> o = store.get(nouvelle), e = map("id", id, "type", coll.replaceFirst("s$", ""), "author", o.get("author"), "owner", proprio,
				"title", store.get(media).getOrDefault("title", ""), "date", o.get("date"), "target", media.substring(1));
		if (coll.equals("comments"))
			e.put("comment_type", dernier(parent(media)).replaceFirst("s$", ""));
		store.put("/users/" + proprio + "/feed/all/" + id, e);
	}

	/** Texte posté tel que le service le garde : balises [url] et [img], codes des smileys en HTML */
	static String html(String texte) {
		Map<String, Object> smileys = new HashMap<>();
		StringJoiner codes = new StringJoiner("|");
		for (String k : enfants("/smileys")) {
			smileys.put(String.valueOf(store.get(k).get("code")), store.get(k).get("url"));
			codes.add(Pattern.quote(String.valueOf(store.get(k).get("code"))));
		}
		return Pattern.compile("(?s)\\[url=([^\\]]*)\\](.*?)\\[/url\\]|\\[img\\](.*?)\\[/img\\]|" + codes).matcher(texte).replaceAll(m -> Matcher.quoteReplacement(
				m.group(1) != null ? "<a href=\"" + m.group(1) + "\">" + m.group(2) + "</a>" : "<img src=\"" + (m.group(3) != null ? m.group(3) : smileys.get(m.group())) + "\" />"));
	}

	static Map<String, Object> resume(Object p) {
		Map<String, Object> u = store.get("/users/" + p);
		if (u == null)
			return map("pseudo", String.valueOf(p), "pseudo_rewritten", String.valueOf(p), "tns1", "");
		return map("id", u.get("id"), "pseudo", u.get("pseudo"), "pseudo_rewritten", u.get("pseudo_rewritten"), "tns1", u.getOrDefault("tns1", ""));
	}

	static Map<String, Object> membre(String p) {
		Map<String, Object> u = store.get("/users/" + p);
		if (u == null)
			throw new Err(404, "Membre inconnu : " + p);
		return u;
	}

	static Map<String, Object> membreParHash(String hash) {
		for (String k : cles("/users/[^/]+"))
			if (hash != null && hash.equals(store.get(k).get("hash")))
				return store.get(k);
		return null;
	}

	static Map<String, Object> nouveauMembre(String pseudo, String email, String password) {
		String cle = pseudo.toLowerCase().replaceAll("[^a-z0-9]", "");
		if (cle.isEmpty() || store.containsKey("/users/" + cle))
			cle += nextId;
		Map<String, Object> u = map("id", nextId++, "pseudo", pseudo, "pseudo_rewritten", cle, "password", password, "hash", UUID.randomUUID().toString(),
				"email", email, "tns1", "", "status", "", "friends", new ArrayList<>(), "invited", new ArrayList<>(), "to_validate", new ArrayList<>());
		store.put("/users/" + cle, u);
		return u;
	}

	static Object connecter(Map<String, Object> u) {
		viewer = u;
		setCookie = "clubcara_session=" + u.get("hash") + "; Path=/";
		return map("resource", vueMembre(String.valueOf(u.get("pseudo_rewritten")), true));
	}

	/** Fils de messages privés dont le membre est l'auteur ou un destinataire */
	static List<String> fils(String p) {
		List<String> l = new ArrayList<>();
		for (String k : cles("/users/[^/]+/threads/[^/]+"))
			if (p.equals(store.get(k).get("author")) || ((List<Object>) store.get(k).getOrDefault("recipients", List.of())).contains(p))
				l.add(k);
		return l;
	}

	static void trier(String coll, List<Map<String, Object>> l) {
		if (coll.equals("topics"))
			l.sort(Comparator.comparing((Map<String, Object> m) -> !Boolean.TRUE.equals(m.get("sticky")))
					.thenComparing(m -> Objects.toString(m.get("date_last_post"), ""), Comparator.reverseOrder()));
		else if (RECENTS_DABORD.contains(coll))
			l.sort(Comparator.comparing((Map<String, Object> m) -> Objects.toString(m.getOrDefault("date_last_message", m.get("date")), ""), Comparator.reverseOrder()));
	}

	/** Page demandée (page, results_per_page ; tout par défaut), avec l'adresse de la suivante */
	static Map<String, Object> page(List<Map<String, Object>> l) {
		int n = l.size(), parPage = Math.max(1, entier(q.get("results_per_page"), n)), p = Math.max(1, entier(q.get("page"), 1));
		Map<String, Object> r = map("resources", new ArrayList<>(l.subList(Math.min(n, (p - 1) * parPage), Math.min(n, p * parPage))),
				"results_count", n, "page", p, "results_per_page", parPage);
		if (p * parPage < n) {
			StringJoiner suite = new StringJoiner("&");
			q.put("page", String.valueOf(p + 1));
			q.forEach((k, v) -> suite.add(k + "=" + v));
			r.put("next_page_href", host + "/api" + path + "/?" + suite);
		}
		return r;
	}

	/** Chemin stocké : un identifiant connu ailleurs (fil privé d'un autre membre, photo par medias/photos/<id>) y mène */
	static String resoudre(String p) {
		if (store.containsKey(p) || !enfants(p).isEmpty())
			return p;
		String[] s = p.split("/");
		for (int i = s.length - 1; i >= 2; i--) {
			if (!s[i].matches("\\d+"))
				continue;
			String fin = "/" + s[i - 1] + "/" + s[i], reste = p.substring(String.join("/", Arrays.copyOf(s, i + 1)).length());
			for (String k : store.keySet())
				if (k.endsWith(fin))
					return k + reste;
		}
		return p;
	}

	static String existante(String cle) {
		if (!store.containsKey(cle))
			throw new Err(404, "Ressource introuvable : " + cle);
		return cle;
	}

	/** Collection connue : nom de collection, sous une ressource existante ou à la racine */
	static String collection(String cle) {
		boolean parent = cle.lastIndexOf('/') == 0;
		for (String a = parent(cle); !parent && !a.isEmpty(); a = parent(a))
			parent = store.containsKey(a);
		if (!COLLECTIONS.contains(dernier(cle)) || !parent)
			throw new Err(404, "Chemin inconnu : " + cle);
		return cle;
	}

	static List<String> enfants(String cle) {
		List<String> l = new ArrayList<>();
		for (String k : store.keySet())
			if (k.startsWith(cle + "/") && k.indexOf('/', cle.length() + 1) < 0)
				l.add(k);
		return l;
	}

	static List<String> cles(String regex) {
		List<String> l = new ArrayList<>();
		for (String k : store.keySet())
			if (k.matches(regex))
				l.add(k);
		return l;
	}

	static String parent(String cle) {
		return cle.substring(0, Math.max(0, cle.lastIndexOf('/')));
	}

	static String dernier(String cle) {
		return cle.substring(cle.lastIndexOf('/') + 1);
	}

	static Matcher re(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static long num(Object o) {
		try {
			return o instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int entier(String s, int defaut) {
		return s == null ? defaut : (int) num(s);
	}

	static String maintenant() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Champs d'un corps multipart/form-data (texte en UTF-8) */
	static Map<String, String> multipart(byte[] corps, String type) {
		Map<String, String> parts = new HashMap<>();
		String limite = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : new String(corps, ISO_8859_1).split(Pattern.quote(limite))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				String valeur = part.substring(h + 4);
				parts.put(m.group(1), new String(valeur.substring(0, valeur.length() - (valeur.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1), UTF_8));
			}
		}
		return parts;
	}

	static String json(Object o) {
		if (o instanceof String s) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : s.toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		StringJoiner j;
		if (o instanceof Map<?, ?> m) {
			j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : m.entrySet())
				j.add(json(e.getKey()) + ":" + json(e.getValue()));
		} else if (o instanceof List<?> l) {
			j = new StringJoiner(",", "[", "]");
			for (Object e : l)
				j.add(json(e));
		} else
			return String.valueOf(o);
		return j.toString();
	}

	/** Lecture JSON : objets en LinkedHashMap, tableaux en ArrayList, entiers en Long */
	static class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		Object valeur() {
			blancs();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				blancs();
				if (s.charAt(i) == (c == '{' ? '}' : ']'))
					i++;
				else
					do {
						if (c == '{') {
							blancs();
							String k = chaine();
							blancs();
							i++;
							m.put(k, valeur());
						} else
							l.add(valeur());
						blancs();
					} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"')
				return chaine();
			for (Object mot : new Object[] {true, false, null})
				if (s.startsWith(String.valueOf(mot), i)) {
					i += String.valueOf(mot).length();
					return mot;
				}
			int d = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(d, i);
			return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
		}

		String chaine() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"'; b.append(c))
				if (c == '\\') {
					c = s.charAt(i++);
					c = switch (c) {
					case 'n' -> '\n';
					case 't' -> '\t';
					case 'r' -> '\r';
					case 'u' -> (char) Integer.parseInt(s.substring(i, (i += 4)), 16);
					default -> c;
					};
				}
			return b.toString();
		}

		void blancs() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
