/*
 * Keeps one shared cache of User objects keyed by pseudo, and starts a background thread for each
 * request that loads or changes a user's profile, albums, album photos, a single photo, photo
 * comments, blog articles with their comments, or forum posts from the remote API. Each Runnable
 * builds its URL by replacing the __USER__ placeholder (and any id placeholder) in a METHOD_ path,
 * picks a page number, calls ApiManager, and writes the parsed JSON into the cached User,
 * AlbumPhoto, Photo or BlogItem objects. Results reach callers only as broadcast Intents carrying
 * one of the NOTIF_ actions, never as return values. The singleton, the cache and the Context are
 * static and shared by every thread, so getInstance must have been given a non-null Context before
 * any launch method runs.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;

import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.dao.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gestionnaire des utilisateurs et de leurs données (infos, albums, photos, blog, posts du forum).
 * Les résultats des appels sont notifiés par broadcast.
 */
public class UserManager {

    /**
     * Broadcast actions sent by the runnables, paired as success and failure. Article detail
     * requests add "-" and the article id to the two blog actions, so a listener can wait for one
     * article; the blog list uses them without a suffix.
     */
    public static final String NOTIF_POSTUSER_ERR = "clubcara-postuser-err";
    public static final String NOTIF_POSTUSER_OK = "clubcara-postuser-ok";
    public static final String NOTIF_FEED_BLOG_ERR = "clubcara-blog-err";
    public static final String NOTIF_FEED_BLOG_OK = "clubcara-blog-ok";
    public static final String NOTIF_ALBUM_OK = "clubcara-album-ok";
    public static final String NOTIF_ALBUM_ERR = "clubcara-album-err";
    public static final String NOTIF_PHOTOS_OK = "clubcara-photos-ok";
    public static final String NOTIF_PHOTOS_ERR = "clubcara-photos-err";
    public static final String NOTIF_PHOTO_ID_OK = "clubcara-photo-id-ok";
    public static final String NOTIF_PHOTO_ID_ERR = "clubcara-photo-id-err";
    public static final String NOTIF_PHOTOS_COMMENT_OK = "clubcara-photos-comment-ok";
    public static final String NOTIF_PHOTOS_COMMENT_ERR = "clubcara-photos-comment-err";
    public static final String NOTIF_USER_OK = "clubcara-user-ok";
    public static final String NOTIF_USER_ERR = "clubcara-user-err";

    /**
     * Paths relative to API_BASE. The placeholders between double underscores are replaced with
     * String.replace before each call. The page query built into METHOD_GET_LIST_BLOG is cut off
     * and rebuilt by GetFeedBlog, so its page and size values are never sent.
     */
    public static final String METHOD_GET_BLOG_DETAIL = "users/__USER__/medias/articles/__ARTICLE_ID__/";
    public static final String METHOD_GET_ALBUMS = "users/__USER__/categories/";
    public static final String METHOD_GET_LIST_PHOTOS = "users/__USER__/categories/__CATEGORYID__/medias/photos/";
    public static final String METHOD_GET_POSTUSER = "users/__USER__/forum_posts/";
    public static final String METHOD_GET_PHOTO = "users/__USER__/medias/photos/__PHOTO_ID__/";
    public static final String METHOD_GET_INFOS = "users/__USER__/";
    public static final String METHOD_GET_LIST_BLOG = "users/__USER__/medias/articles/?page=1&results_per_page=200";

    private static final String API_BASE = "https://club.autoforum.example/api/";

    /**
     * Sent as results_per_page, and also used to find the next page from the number of items
     * already held. For example, 12 photos held with NB_PHOTOS at 10 gives page 12 / 10 + 1 = 2.
     */
    private static final int NB_ALBUM = 5;
    private static final int NB_COMMENT = 25;
    private static final int NB_ITEM = 25;
    private static final int NB_PHOTOS = 10;

    /**
     * Created only when the singleton is created, so it lives exactly as long as the current
     * instance.
     */
    private static HashMap<String, User> listUser;
    private static Context mContext;
    private static UserManager instance;

    /**
     * After this, the next getInstance builds a new manager and a new empty cache, so User objects
     * handed out earlier stop being the ones the threads update.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * A null context keeps the previous one. Every runnable broadcasts through mContext, so the
     * first call must pass a real context.
     */
    public static UserManager getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (instance == null) {
            listUser = new HashMap<>();
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Creates and stores a User the first time a pseudo is asked for, so this never returns null.
     * The method is synchronized on the instance, so worker threads asking for the same pseudo at
     * the same time get the same object.
     */
    public synchronized User getUser(String pseudo) {
        if (listUser.get(pseudo) == null) {
            listUser.put(pseudo, new User(pseudo));
        }
        return listUser.get(pseudo);
    }

    /**
     * Loads the profile on a new thread; the outcome arrives as NOTIF_USER_OK or NOTIF_USER_ERR.
     */
    public void getUserInfos(String pseudo) {
        User user = getUser(pseudo);
        Thread t = new Thread(new GetInfos(user));
        t.start();
    }

    /**
     * Page -1 tells GetAlbums to request the page that follows the albums already held.
     */
    public void launchAlbumsGetting(String pseudo) {
        User user = getUser(pseudo);
        Thread t = new Thread(new GetAlbums(user, -1));
        t.start();
    }

    public void launchAlbumsGetting(String pseudo, int page) {
        User user = getUser(pseudo);
        Thread t = new Thread(new GetAlbums(user, page));
        t.start();
    }

    /**
     * Passes -1, so the comment page is derived from the comments already held by the article.
     */
    public BlogItem launchArticleGetting(BlogItem item, String pseudo) {
        return launchArticleGetting(item, pseudo, -1);
    }

    /**
     * Returns at once either the article in the user's feed with the same idSpecial or, if there
     * is none, the item passed in. The caller can show it while the thread fills that same cached
     * object with detail and comments.
     */
    public BlogItem launchArticleGetting(BlogItem item, String pseudo, int page) {
        User user = getUser(pseudo);

        // Renvoie l'article déjà connu de l'utilisateur s'il existe
        BlogItem found = item;
        // item.getIdSpecial() is dereferenced, so the item must carry a non-null id.
        for (int i = 0; i < user.getFeedBlog().size(); i++) {
            if (item.getIdSpecial().equals(user.getFeedBlog().get(i).getIdSpecial())) {
                found = user.getFeedBlog().get(i);
                break;
            }
        }

        Thread t = new Thread(new GetArticleDetail(item, user, page));
        t.start();
        return found;
    }

    public void launchFeedBlogGetting(String pseudo) {
        User user = getUser(pseudo);
        Thread t = new Thread(new GetFeedBlog(-1, user));
        t.start();
    }

    public void launchFeedBlogGetting(String pseudo, int page) {
        User user = getUser(pseudo);
        Thread t = new Thread(new GetFeedBlog(page, user));
        t.start();
    }

    /**
     * Passes -1, so the comment page follows from the photo's current comment count.
     */
    public Photo launchPhotoCommentGetting(Photo photo, String pseudo) {
        return launchPhotoCommentGetting(photo, pseudo, -1);
    }

    /**
     * Returns the cached photo with the same id from the user's albums, or the given photo if none
     * matches. The thread updates that object in place.
     */
    public Photo launchPhotoCommentGetting(Photo photo, String pseudo, int page) {
        User user = getUser(pseudo);

        // Renvoie la photo déjà connue dans les albums de l'utilisateur si elle existe
        Photo found = photo;
        // The break only leaves the inner loop, so if several albums hold the same photo id, the
        // match in the last of those albums is returned.
        for (int i = 0; i < user.getListeAlbums().size(); i++) {
            for (int j = 0; j < user.getListeAlbums().get(i).getListePhotos().size(); j++) {
                if (photo.getId().equals(user.getListeAlbums().get(i).getListePhotos().get(j).getId())) {
                    found = user.getListeAlbums().get(i).getListePhotos().get(j);
                    break;
                }
            }
        }

        Thread t = new Thread(new PhotoCommentGetting(photo, user, page));
        t.start();
        return found;
    }

    /**
     * Does not read or write the user cache. The photo comes back wrapped in a new one-photo album
     * on the NOTIF_PHOTO_ID_OK broadcast.
     */
    public void launchPhotoGetting(String photoID, String pseudo) {
        Thread t = new Thread(new getPhoto(photoID, pseudo));
        t.start();
    }

    /**
     * The owner comes from album.getPseudo(), and the page follows from the photos the album
     * already holds.
     */
    public void launchPhotosAlbumGetting(AlbumPhoto album) {
        Thread t = new Thread(new GetPhotosAlbum(album, -1));
        t.start();
    }

    public void launchPostUserGetting(String pseudo) {
        User user = getUser(pseudo);

        Thread t = new Thread(new GetPostUser(-1, user));
        t.start();
    }

    public void launchPostUserGetting(String pseudo, int page) {
        User user = getUser(pseudo);

        Thread t = new Thread(new GetPostUser(page, user));
        t.start();
    }

    /**
     * Sends param as the body of a PUT to the user's info path. The user is then updated from the
     * reply, and the outcome is broadcast with the same actions as getUserInfos.
     */
    public void setFriend(User user, String param) {
        Thread t = new Thread(new SetIsFriend(user, param));
        t.start();
    }

    /**
     * Fetches one photo by id and wraps it in a fresh AlbumPhoto built from the photo's own album
     * data. That album is the "album" extra, so AlbumPhoto must be Serializable or Parcelable for
     * Intent.putExtra to accept it.
     */
    private class getPhoto implements Runnable {

        private String idSpecial;
        private String pseudo;

        public getPhoto(String idSpecial, String pseudo) {
            this.idSpecial = idSpecial;
            this.pseudo = pseudo;
        }

        @Override
        public void run() {
            String url = API_BASE + METHOD_GET_PHOTO.replace("__USER__", pseudo)
                    .replace("__PHOTO_ID__", idSpecial);

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            // Both a null reply and a reply holding an "error" key count as failure here.
            if (jsonObject == null || jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_ERR));
                return;
            }

            Photo photo = new Photo(mContext, jsonObject.optJSONObject("resource"));
            AlbumPhoto album = new AlbumPhoto(photo.getAlbum(), pseudo);
            List<Photo> photos = new ArrayList<>();

            photos.add(photo);
            album.setListePhotos(photos);

            mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_OK)
                    .putExtra("album", album));
        }
    }

    /**
     * Loads one page of comments for a photo into the cached Photo instance if the user's albums
     * hold one, otherwise into the object that was passed in.
     */
    private class PhotoCommentGetting implements Runnable {

        private Photo item;
        private int pageForced;

        /**
         * Repeats the album scan from launchPhotoCommentGetting, so this thread updates the same
         * object that was returned to the caller.
         */
        public PhotoCommentGetting(Photo item, User user, int pageForced) {
            this.pageForced = pageForced;
            this.item = item;
            for (int i = 0; i < user.getListeAlbums().size(); i++) {
                for (int j = 0; j < user.getListeAlbums().get(i).getListePhotos().size(); j++) {
                    if (item.getId().equals(user.getListeAlbums().get(i).getListePhotos().get(j).getId())) {
                        this.item = user.getListeAlbums().get(i).getListePhotos().get(j);
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            if (item == null) {
                return;
            }

            // Number of comments already held; divided by NB_COMMENT it gives the next page. For
            // example, 0 gives page 1, and 30 or 25 give 30 / 25 + 1 = 2 and 25 / 25 + 1 = 2.
            int page = item.getListCommentaires().size();

            int pageTmp;

            if (pageForced == -1) {
                pageTmp = page / NB_COMMENT + 1;
            } else {
                pageTmp = pageForced;
            }


            // Everything from the first "page=" onward is replaced, so any parameter after it is
            // lost. For example "…/?page=1&results_per_page=10" becomes
            // "…/?page=2&results_per_page=25". A href without "page=" is requested unchanged, but
            // pageTmp is still passed to the update.
            String url = item.getHrefComment();

            if (url.contains("page=")) {
                url = url.split("page=")[0] + "page=" + pageTmp + "&results_per_page=" + NB_COMMENT;
            }

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null || jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
                return;
            }

            try {

                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                // The Photo receives the page number that was requested and merges the comments
                // itself.
                item.updateItemPhoto(jsonResponse, pageTmp);

                // Falls back to -1 if the reply has no results_count. The photo id travels with it
                // so listeners can tell which photo it belongs to.
                int total = jsonResponse.optInt("results_count", -1);

                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_OK)
                        .putExtra("id", item.getId())
                        .putExtra("count", total));
            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
            }
        }
    }


    /**
     * Sends a PUT to the user's info path and refreshes the cached user from the reply.
     */
    private class SetIsFriend implements Runnable {

        private User user;
        private String param;

        public SetIsFriend(User user, String isFriend) {
            this.user = user;
            param = isFriend;
        }

        @Override
        public void run() {
            // Looks the user up again in the cache by getPseudoToUse(), which creates an entry
            // under that key if none exists, so the update lands on the cached object.
            user = getUser(user.getPseudoToUse());

            String url = API_BASE + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse());


            JSONObject jsonObject = ApiManager.callAPIPutWithUrl(url, param, true);

            if (jsonObject == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            if (jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            try {
                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                user.updateUser(jsonResponse);
                mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            }
        }
    }


    /**
     * Reads the profile of the cached user and applies it with updateUser.
     */
    private class GetInfos implements Runnable {

        private User user;

        public GetInfos(User user) {
            this.user = user;
        }

        @Override
        public void run() {
            // Swaps the passed user for the cached instance under getPseudoToUse(), so listeners
            // reading the cache see the update.
            user = getUser(user.getPseudoToUse());

            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            String url = API_BASE + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse());

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);


            if (jsonObject == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            if (jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }

            try {
                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                user.updateUser(jsonResponse);
                mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            }
        }
    }


    /**
     * Loads the next page of photos for an album, or a forced page, and appends them to the
     * album's list.
     */
    private class GetPhotosAlbum implements Runnable {

        private AlbumPhoto album;
        private int pageForced;
        private User user;

        public GetPhotosAlbum(AlbumPhoto item, int page) {
            this.pageForced = page;
            this.album = item;

        }

        @Override
        public void run() {
            // The user is only used here to supply getPseudoToUse() for the album URL.
            user = getUser(album.getPseudo());

            // Photos already held, at ten a page. For example, 20 photos give 20 / 10 + 1 = 3.
            int page = album.getListePhotos().size();

            int pageTmp;

            if (pageForced == -1) {
                pageTmp = page / NB_PHOTOS + 1;
            } else {
                pageTmp = pageForced;
            }

            // The album's own URL may still hold __USER__. Any existing "?page=" query is dropped
            // and rebuilt with the chosen page and NB_PHOTOS.
            String url = album.getUrl().replace("__USER__", user.getPseudoToUse());

            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }

            url += "?page=" + pageTmp + "&results_per_page=" + NB_PHOTOS;

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                return;
            }
            // This handler checks "error_code", not "error". A 403 is reported as a success with a
            // total of 0 and a count extra of 0; any other code is reported as a failure.
            if (jsonObject.has("error_code")) {
                int code = jsonObject.optInt("error_code", 0);
                // Album non accessible : on le considère vide
                if (code == 403) {
                    album.setTotalCount(0);
                    mContext.sendBroadcast(
                            new Intent(NOTIF_PHOTOS_OK).putExtra("album", album).putExtra("count", 0));
                } else {
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                }
                return;
            }

            try {
                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                JSONArray resources = jsonResponse.getJSONArray("resources");

                // Starts from a copy of the held photos and appends the new page to it. Forcing
                // page 1 starts from an empty list, so a refresh replaces the photos, while any
                // other forced page still appends.
                List<Photo> photos = new ArrayList<Photo>(album.getListePhotos());

                if (pageForced == 1) {
                    photos = new ArrayList<>();
                }

                for (int i = 0; i < resources.length(); i++) {
                    photos.add(new Photo(mContext, resources.getJSONObject(i)));
                }

                album.setListePhotos(photos);

                // optInt with no default gives 0 when results_count is missing.
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_OK)
                        .putExtra("album", album)
                        .putExtra("count", jsonObject.optJSONObject("resource").optInt("results_count")));


            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
            }
        }
    }

    /**
     * Loads one page of a user's albums, keeping only those that are accessible, and reports the
     * page along with the total page count.
     */
    private class GetAlbums implements Runnable {

        private User user;
        private int pageForced;

        public GetAlbums(User user, int page) {
            this.user = user;
            pageForced = page;
        }

        @Override
        public void run() {
            // Without a page (-1), the page after the albums already held, 5 a page.
            int page = pageForced == -1 ? user.getListeAlbums().size() / NB_ALBUM + 1 : pageForced;
            // METHOD_GET_ALBUMS carries no query after substitution, so the URL ends with just the
            // page and NB_ALBUM.
            String url = API_BASE + METHOD_GET_ALBUMS.replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }

            url += "?page=" + page + "&results_per_page=" + NB_ALBUM;

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null) {
                // On failure, the "page" extra is the page before the one requested, and never
                // less than 1. For example, a failed page 3 reports 2, and a failed page 1 reports
                // 1.
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page == 1 ? 1 : page - 1));
                return;
            }

            if (jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page == 1 ? 1 : page - 1));
                return;
            }

            try {
                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                JSONArray resources = jsonResponse.getJSONArray("resources");
                List<AlbumPhoto> albums = new ArrayList<>();

                // Albums whose isAccessible() is false are dropped, so a page can add fewer than
                // NB_ALBUM albums.
                for (int i = 0; i < resources.length(); i++) {
                    AlbumPhoto album = new AlbumPhoto(resources.getJSONObject(i), user.getPseudoToUse());
                    if(album.isAccessible()) {
                        albums.add(album);
                    }
                }

                // The User receives the page number and decides how to merge the list.
                user.setListeAlbums(albums, page);

                // totalPage is (total - 1) / 5 + 1. For example, 12 gives 11 / 5 + 1 = 3 and 10
                // gives 2, while 0 gives -1 / 5 + 1 = 1 because Java division truncates toward
                // zero.
                int total = jsonObject.optJSONObject("resource").optInt("results_count");

                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_OK)
                        .putExtra("page", page).putExtra("totalPage", (total - 1) / NB_ALBUM + 1));

            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", page == 1 ? 1 : page - 1));

            }
        }
    }

    /**
     * Fetches an article's detail first if its comment link is not yet known, then one page of its
     * comments. All broadcasts carry the article id suffix.
     */
    private class GetArticleDetail implements Runnable {

        private BlogItem item;
        private int pageForced;
        private User user;

        /**
         * Swaps item for the feed's cached article with the same idSpecial, matching what
         * launchArticleGetting returned.
         */
        public GetArticleDetail(BlogItem item, User user, int page) {
            pageForced = page;
            this.user = user;
            this.item = item;

            for (int i = 0; i < user.getFeedBlog().size(); i++) {
                if (item.getIdSpecial().equals(user.getFeedBlog().get(i).getIdSpecial())) {
                    this.item = user.getFeedBlog().get(i);
                    break;
                }
            }


        }

        @Override
        public void run() {
            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                return;
            }

            if (item.getComHref() == null) {
                // Détail de l'article pas encore chargé : on le récupère avant les commentaires
                String url = API_BASE + METHOD_GET_BLOG_DETAIL.replace("__USER__", user.getPseudoToUse()).replace("__ARTICLE_ID__", item.getIdSpecial());
                // Uses the same convert_app_url flag that GetFeedBlog adds to the list request.
                url += "?convert_app_url=true";

                JSONObject jsonObject = ApiManager.callAPI(url, true, false);

                if (jsonObject == null || jsonObject.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                    return;
                }
                // The comment URL read below depends on construct having filled it from this
                // resource.
                item.construct(jsonObject.optJSONObject("resource"));
            }

            // Comments already held. For example, 50 comments give page 50 / 25 + 1 = 3.
            int page = item.getListCom().size();

            int pageTmp;

            if (pageForced == -1) {
                pageTmp = page / NB_COMMENT + 1;
            } else {
                pageTmp = pageForced;
            }


            // Rewritten the same way as photo comment links: the text from "page=" onward is
            // replaced with the chosen page and NB_COMMENT.
            String url = item.getComHref();

            if (url.contains("page=")) {
                url = url.split("page=")[0] + "page=" + pageTmp + "&results_per_page=" + NB_COMMENT;
            }

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null || jsonObject.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                return;
            }

            try {

                JSONObject jsonResponse = jsonObject.getJSONObject("resource");
                // The article receives the page number and merges the comments itself.
                item.updateItemBlog(jsonResponse, pageTmp);

                int total = jsonResponse.optInt("results_count", -1);

                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_OK + "-" + item.getIdSpecial())
                        .putExtra("count", total));

            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));

            }
        }
    }

    /**
     * Loads one page of the user's forum posts into the cached User.
     */
    private class GetPostUser implements Runnable {

        private User user;
        private int pageForced;

        public GetPostUser(int page, User user) {
            this.user = user;
            pageForced = page;
        }

        @Override
        public void run() {

            user = getUser(user.getPseudoToUse());

            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }

            // Posts already held, at NB_ITEM a page. For example, 60 posts give 60 / 25 + 1 = 3.
            int page = user.getListPostUser().size();

            int pageTmp;

            if (pageForced == -1) {
                pageTmp = page / NB_ITEM + 1;
            } else {
                pageTmp = pageForced;
            }


            String url = API_BASE + METHOD_GET_POSTUSER.replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }

            url += "?page=" + pageTmp + "&results_per_page=" + NB_ITEM;
            JSONObject jsonObject;

            jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }

            if (jsonObject.has("error")) {

                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }

            try {
                // Unlike the other handlers, "resources" and "results_count" are read at the top
                // level of the reply, not under "resource".
                JSONArray resources = jsonObject.getJSONArray("resources");
                List<PostUser> posts = new ArrayList<>();

                // A post that fails to parse is logged and skipped, and the rest of the page is
                // still kept.
                for (int i = 0; i < resources.length(); i++) {
                    try {
                        posts.add(new PostUser(mContext, resources.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The page number is passed so the User can place this page of posts.
                user.setListPostUser(posts, pageTmp);

                int total = jsonObject.optInt("results_count", -1);

                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_OK).putExtra("count", total));
            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
            }
        }
    }

    /**
     * Loads one page of the user's blog articles into the cached feed.
     */
    private class GetFeedBlog implements Runnable {

        private int pageForced;
        private User user;

        public GetFeedBlog(int page, User user) {
            pageForced = page;
            this.user = user;
        }

        @Override
        public void run() {

            user = getUser(user.getPseudoToUse());

            int page = user.getFeedBlog().size();

            int pageTmp;

            if (pageForced == -1) {
                pageTmp = page / NB_ITEM + 1;
            } else {
                pageTmp = pageForced;
            }

            // The "?page=1&results_per_page=200" built into the path is cut off here. For example,
            // 30 articles held gives
            // "…/articles/?page=2&results_per_page=25&convert_app_url=true".
            String url = API_BASE + METHOD_GET_LIST_BLOG.replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }

            url += "?page=" + pageTmp + "&results_per_page=" + NB_ITEM + "&convert_app_url=true";

            JSONObject jsonObject = ApiManager.callAPI(url, true, false);

            if (jsonObject == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                return;
            }

            // This handler treats an "errors" key as failure, not "error".
            if (jsonObject.has("errors")) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                return;
            }

            try {
                JSONArray resources = jsonObject.getJSONObject("resource").getJSONArray("resources");
                List<BlogItem> blog = new ArrayList<>();

                // An article that fails to build is logged and skipped without failing the whole
                // page.
                for (int i = 0; i < resources.length(); i++) {
                    try {
                        blog.add(new BlogItem(resources.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The argument order here is page first, then list, which is the reverse of
                // setListPostUser.
                user.setListeFeedBlog(pageTmp, blog);

                // Falls back to -1 when results_count is missing.
                int total = jsonObject.optJSONObject("resource").optInt("results_count", -1);
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_OK).putExtra("count", total));

            } catch (Exception e) {
                e.printStackTrace();
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));

            }
        }
    }
}
