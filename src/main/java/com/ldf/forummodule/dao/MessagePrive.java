/*
 * Builds one private message from a JSON object and orders messages newest first, so a TreeSet of
 * them iterates from most recent to oldest. Date parsing, the nested user lookup, id comparison
 * and display formatting all go through MessageSujet's shared static helpers.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Message d'un fil de messages privés. Trié du plus récent au plus ancien.
 */
public class MessagePrive implements Serializable, Comparable<MessagePrive> {

	private static final long serialVersionUID = 3343360453787154823L;

	private String id;
	private String messageContent;
	private String author;
	private String pseudo;
	private String authorIMG;
	private long date;

	public MessagePrive(Context context, JSONObject json) {
		id = json.optString("id");
		messageContent = json.optString("content", "");
		JSONObject user = MessageSujet.sousObjet(json, "user");
		author = user.optString("pseudo");
		pseudo = user.optString("pseudo_rewritten");
		authorIMG = user.optString("tns1");
		date = MessageSujet.parseDate(json.optString("date"));
	}

	@Override
	public int compareTo(MessagePrive autre) {
		// A later date sorts first; unreadable dates parse to 0 and so sink to the end. On equal
		// dates the ids are compared with their arguments swapped, so "10" comes before "9"
		// because the longer id wins. Equal date and id give 0, which a TreeSet treats as a
		// duplicate and drops.
		if (date != autre.date)
			return date > autre.date ? -1 : 1;
		return MessageSujet.compareIds(autre.id, id);
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorIMG() {
		return authorIMG;
	}

	public String getDateString(Context context, Calendar maintenant) {
		return MessageSujet.formatDate(date, maintenant);
	}

	public String getId() {
		return id;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getPseudo() {
		return pseudo;
	}
}
