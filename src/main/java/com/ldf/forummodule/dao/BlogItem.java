package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Article du blog d'un membre, avec ses commentaires
 */
public class BlogItem implements Serializable {

	private static final long serialVersionUID = -4870451720391735042L;

	private String id;
	private String idSpecial;
	private String title;
	private String description;
	private String html;
	private String href;
	private String comHref;
	private int vote;
	private int vues;
	private boolean hasVoted;
	private long date;
	private List<Comment> listCom = new ArrayList<>();

	/**
	 * Article d'une liste : le détail (adresse des commentaires) vient avec construct
	 */
	public BlogItem(JSONObject json) {
		parse(json);
	}

	/**
	 * Détail de l'article
	 */
	public void construct(JSONObject json) {
		parse(json);
		comHref = json.optString("comments_href");
	}

	private void parse(JSONObject json) {
		id = json.optString("id");
		idSpecial = json.optString("id_special", id);
		title = json.optString("title");
		description = json.optString("description");
		html = json.optString("content", "");
		href = json.optString("href");
		vote = json.optInt("number_of_votes");
		vues = json.optInt("number_of_views");
		hasVoted = json.optBoolean("has_voted");
		date = MessageSujet.parseDate(json.optString("date"));
	}

	/**
	 * Met à jour une page de commentaires ; la page 1 remplace les commentaires chargés
	 * @param json : resource de la liste des commentaires (resources, results_count)
	 */
	public void updateItemBlog(JSONObject json, int page) {
		listCom = Comment.ajouterPage(listCom, json, page);
	}

	/** Adresse des commentaires, null tant que le détail n'est pas chargé */
	public String getComHref() {
		return comHref;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getDescription() {
		return description;
	}

	/** Adresse API de l'article (reçoit les votes et les vues) */
	public String getHref() {
		return href;
	}

	/** Contenu HTML de l'article */
	public String getHtml() {
		return html;
	}

	public String getId() {
		return id;
	}

	/** Identifiant de l'article dans le blog du membre */
	public String getIdSpecial() {
		return idSpecial;
	}

	public List<Comment> getListCom() {
		return listCom;
	}

	public String getTitle() {
		return title;
	}

	public int getVote() {
		return vote;
	}

	public int getVues() {
		return vues;
	}

	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public void setVues(int vues) {
		this.vues = vues;
	}
}
