/*
 * Holds one forum member's profile, preferences and paged collections: friends, posts, albums,
 * private threads, and blog and live feeds. updateUser fills the scalar profile fields from a
 * server JSON object. The list fields are filled separately through setters that either replace or
 * extend the stored list, depending on an offset argument. Most list getters return a fresh
 * ArrayList copy, or an empty list when nothing was loaded, so callers do not receive null from
 * them. The paging setters build on those getters, so the order of calls decides what accumulates.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class User implements Serializable{

	/**
	 * Fixed serialization id, so previously serialized User instances keep deserializing only
	 * while this value stays the same.
	 */
	private static final long serialVersionUID = -839688448080182402L;

    /** Pseudo of the user to display **/
    private String pseudoDisplay;

    /** Rewritten pseudo of the user **/
    private String pseudoRewritten;

	private String grade;
	private String avatar;
	private String email;
	private String siteInternet;
    private String encryptedEmail;
    // Facebook access token
    private String fbAccessToken;
    private String uid;

    private String firstName;
    private String lastName;
    private int gender;

	private String status;
	private List<AvatarItem> listAvatars;
	private List<Ami> listeAmis;
	private List<Ami> listeAmisToValidate;
	private List<Ami> listeAmisInvited;
	private List<PostUser> listPostUser;
	private List<MPThread> listMessagePrives;
	private List<AlbumPhoto> listeAlbums;

	private List<BlogItem> listFeedBlog;
	private List<LiveItem> listFeedLive;
	private List<LiveItem> listFeedLiveAll;
	private String mdp;
	private int messageCount;
    // Number of posts in forum
    private int nbPost;
    // User id
    private int idUser;

    private String hash;

    private boolean isFriendInvited;
    private boolean isFriendToValidate;
    // Is user network friend ?
    private boolean isFriend;

    // Does user want to display his email to all forum users ?
    private boolean displayEmail;
    // Does user want to display his website to all forum users ?
    private boolean displayWebsite;

    // Does user want to receive comment push notification ?
    private boolean isPushComment;
    // Does user want to receive friend push notification ?
    private boolean isPushFriend;
    // Does user want to receive message push notification ?
    private boolean isPushMessage;

	public User() {
		
	}
	/**
	 * Only the rewritten pseudo is set here; every other field keeps its Java default (null, 0 or
	 * false).
	 */
	public User(String pseudoRewritten){

		this.pseudoRewritten = pseudoRewritten;
	}
	
	/**
	 * Sets the display pseudo and mdp only; the rewritten pseudo stays null until setPseudoToUse
	 * or updateUser assigns it.
	 */
	public User(String pseudoDisplay, String mdp){

		this.pseudoDisplay = pseudoDisplay;
		this.mdp = mdp;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

    public String getEncryptedEmail() {
        return encryptedEmail;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    /**
     * Returns a copy, so adding to the result does not change the stored feed; setListeFeedBlog
     * builds its appended list from this copy.
     */
    public List<BlogItem> getFeedBlog() {
        return listFeedBlog == null ? new ArrayList<BlogItem>() : new ArrayList<>(listFeedBlog);
    }

    /**
     * all chooses between two separately stored live feeds; each is copied out, or returned as a
     * new empty list if never set.
     */
    public List<LiveItem> getFeedLive(boolean all) {
        if (all) {
            return listFeedLiveAll == null ? new ArrayList<LiveItem>() : new ArrayList<>(listFeedLiveAll);
        } else {
            return listFeedLive == null ? new ArrayList<LiveItem>() : new ArrayList<>(listFeedLive);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getHash() {
        return hash;
    }

    public int getIdUser() {
        return idUser;
    }

    public String getLastName() {
        return lastName;
    }

    public List<MPThread> getListMPThread() {
        return listMessagePrives == null ? new ArrayList<MPThread>() : new ArrayList<>(listMessagePrives);
    }

    /**
     * Unlike most getters here, this returns the stored list itself when present, so changes made
     * by the caller reach this User; only the null case yields a new empty list.
     */
    public List<PostUser> getListPostUser() {
        return listPostUser == null ? new ArrayList<PostUser>() : listPostUser;
    }

    /**
     * Same as getListPostUser: the stored album list is returned directly, and a new empty list
     * only when none is stored.
     */
    public List<AlbumPhoto> getListeAlbums() {
        return listeAlbums == null ? new ArrayList<AlbumPhoto>() : listeAlbums;
    }

    /**
     * order is compared with equals, so a null order throws NullPointerException; "invited/" and
     * "to_validate/" pick those lists, and any other value, including "", returns the main friend
     * list.
     */
    public List<Ami> getListeAmis(String order) {

        if (order.equals("invited/")) {
            return listeAmisInvited == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisInvited);
        } else if (order.equals("to_validate/")) {
            return listeAmisToValidate == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisToValidate);
        } else {
            return listeAmis == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmis);
        }
    }

    public List<Ami> getListeAmisInvited() {
        return listeAmisInvited == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisInvited);
    }

    public List<Ami> getListeAmisToValidate() {
        return listeAmisToValidate == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisToValidate);
    }

    public List<AvatarItem> getListeAvatars() {
        return listAvatars != null ? new ArrayList<>(listAvatars) : new ArrayList<AvatarItem>();
    }

    public String getMdp() {
		return mdp;
	}

	/**
	 * Turns the count into text, e.g. 3 becomes "3".
	 */
	public String getMessageCount() {
		return "" + messageCount;
	}

    public int getNbPost() {
        return nbPost;
    }

    public String getPseudoDisplay() {
        return pseudoDisplay;
    }
    
    /**
     * Reads the rewritten pseudo, not the display one; setPseudoToUse writes the same field.
     */
    public String getPseudoToUse() {
        return pseudoRewritten;
    }
	
    public String getSiteInternet() {
		return siteInternet;
	}

	public String getStatus() {
		return status;
	}

    public String getUid() {
        return uid;
    }

    public boolean isDisplayEmail() {
        return displayEmail;
    }

    public boolean isDisplayWebsite() {
        return displayWebsite;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isFriendInvited() {
        return isFriendInvited;
    }

    public boolean isFriendToValidate() {
        return isFriendToValidate;
    }

    public boolean isPushComment() {
        return isPushComment;
    }

    public boolean isPushFriend() {
        return isPushFriend;
    }

    public boolean isPushMessage() {
        return isPushMessage;
    }

    public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

    public void setDisplayEmail(boolean displayEmail) {
        this.displayEmail = displayEmail;
    }

    public void setDisplayWebsite(boolean displayWebsite) {
        this.displayWebsite = displayWebsite;
    }

    public void setEmail(String email) {
		this.email = email;
	}

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setFriendInvited(boolean isFriendInvited) {
        this.isFriendInvited = isFriendInvited;
    }

    public void setFriendToValidate(boolean isFriendToValidate) {
        this.isFriendToValidate = isFriendToValidate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setListAvatars(List<AvatarItem> list) {
        // Stores a copy of list; passing null throws NullPointerException from the ArrayList
        // constructor.
        this.listAvatars = new ArrayList<>(list);
    }

    public void setListPostUser(List<PostUser> list, int offset) {
        // offset 1 starts a new list, and any other offset copies what is stored and appends.
        // Example: offset 1 with 20 posts stores 20, then offset 2 with 20 more stores 40. Nothing
        // is deduplicated, so repeating a page adds its items twice.
        List<PostUser> list2 = offset == 1 ? new ArrayList<PostUser>() : new ArrayList<>(getListPostUser());
        list2.addAll(list);
        this.listPostUser = list2;
    }

    public void setListeAlbums(List<AlbumPhoto> list, int offset) {
        // Same offset rule as setListPostUser: 1 replaces the stored albums, anything else appends
        // to them.
        List<AlbumPhoto> list2 = offset == 1 ? new ArrayList<AlbumPhoto>() : new ArrayList<>(getListeAlbums());
        list2.addAll(list);
        this.listeAlbums = list2;
    }

    public void setListeAmis(List<Ami> list, String order) {
        // Stores the given list itself without copying. Only "", "to_validate/" and "invited/" are
        // matched; any other order leaves all three lists unchanged, although getListeAmis would
        // read the main list for it.
        if (order.equals("")) {
            this.listeAmis = list;
        } else if (order.equals("to_validate/")) {
            this.listeAmisToValidate = list;
        } else if (order.equals("invited/")) {
            this.listeAmisInvited = list;
        }
    }

    public void setListeFeedBlog(int offset, List<BlogItem> list) {
        // offset 1 discards earlier pages; otherwise the new items are placed after the stored
        // ones.
        List<BlogItem> list2 = offset == 1 ? new ArrayList<BlogItem>() : new ArrayList<>(getFeedBlog());
        list2.addAll(list);
        this.listFeedBlog = list2;
    }

    public void setListeFeedLive(List<LiveItem> list, int offset, boolean all) {
        // getFeedLive(all) returns a fresh copy, so appending to it leaves the stored feed
        // untouched until list2 is assigned back to the feed that all selects.
        List<LiveItem> list2 = offset == 1 ? new ArrayList<LiveItem>() : getFeedLive(all);
        list2.addAll(list);
        if (all) {
            listFeedLiveAll = list2;
        } else {
            listFeedLive = list2;
        }
    }

    public void setMdp(String mdp) {
		this.mdp = mdp;
	}

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

	/**
	 * Set the private message of the user.
     * 
     * @param list : List of the messages to add in the list of the user
     * @param offset : Offset used to set the list
	 */
    public void setMessagesPrive(List<MPThread> list, int offset) {
        // getListMPThread yields a copy, or an empty list when nothing is stored, so a page with
        // offset above 1 on an empty user simply starts the list.
        List<MPThread> list2 = offset == 1 ? new ArrayList<MPThread>() : getListMPThread();
        list2.addAll(list);
        this.listMessagePrives = list2;
	}
	
    public void setPseudoDisplay(String pseudoDisplay) {
        this.pseudoDisplay = pseudoDisplay;
    }
	
    public void setPseudoToUse(String pseudoRewritten) {
        this.pseudoRewritten = pseudoRewritten;
    }

    public void setPushComment(boolean isPushComment) {
        this.isPushComment = isPushComment;
    }

    public void setPushFriend(boolean isPushFriend) {
        this.isPushFriend = isPushFriend;
    }

    public void setPushMessage(boolean isPushMessage) {
        this.isPushMessage = isPushMessage;
    }

    public void setSiteInternet(String siteInternet) {
		this.siteInternet = siteInternet;
	}

    public void setStatus(String status) {
		this.status = status;
	}

    public void setUid(String uid) {
        this.uid = uid;
    }

	/**
	 * Update informations of user
	 * @param json : JSONobject to use to update informations
	 */
    public void updateUser(JSONObject json) {
        // Only the keys read below are updated; firstName, lastName, gender, uid, fbAccessToken,
        // mdp and every list keep their earlier values. Missing keys give "" from optString, and
        // these two pseudo fields get no cleanup of the text "null", unlike email and website.
        pseudoDisplay = json.optString("pseudo");
        pseudoRewritten = json.optString("pseudo_rewritten");

        email = json.optString("email", "");

        // Counters and id fall back to 0 when the key is absent or not a number.
        messageCount = json.optInt("nb_unread_thread", 0);
        nbPost = json.optInt("nb_posts", 0);
        idUser = json.optInt("id", 0);

        // optString returns a JSON null as the text "null", so that value is mapped to an empty
        // email.
        if (email == null || email.equals("null")) {
			email = "";
		}

        siteInternet = json.optString("personal_website", "");

        // Same cleanup for the website: a null or "null" value becomes "".
        if (siteInternet == null) {
            siteInternet = "";
        } else if (siteInternet.equals("null")) {
            siteInternet = "";
        }
        avatar = json.optString("tns1", "");
        hash = json.optString("hash", "");
        encryptedEmail = json.optString("encrypted_email", "");
        status = json.optString("status", "");
        grade = json.optString("forum_grade", "");

        // is_friend defaults to true when absent, while the two pending-friendship flags default
        // to false.
        isFriend = json.optBoolean("is_friend", true);
        isFriendInvited = json.optBoolean("is_friend_invited", false);
        isFriendToValidate = json.optBoolean("is_friend_to_validate", false);

        // With no fallback given, optBoolean yields false when the key is missing.
        displayEmail = json.optBoolean("display_email");
        displayWebsite = json.optBoolean("display_personal_website");

        // The comment push flag defaults to on, while the friend and message push flags default to
        // off.
        isPushComment = json.optBoolean("push_new_media_comment", true);
        isPushFriend = json.optBoolean("push_friend_request", false);
        isPushMessage = json.optBoolean("push_new_thread", false);
	}
}
