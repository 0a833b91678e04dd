package com.ldf.forummodule.manager;

import android.os.AsyncTask;
import android.util.Log;

import com.ldf.forummodule.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AmazonManager {

    /** TAG for debug **/
    private static final String TAG = "AmazonManager";

    private static final String HOST = "http://tracking.example/none.gif";

    // Values to track
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_FORUM = "forum";
    public static final String TYPE_TOPICS = "topics";

    // Values to track
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_MODERATE = "moderate";
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_POST = "post";
    public static final String ACTION_REGISTER = "register";

    public static final int TIMEOUT = 10 * 1000;


    /**
     * Close the stream
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                log("Exception " + e.getMessage());
            }
        }
    }

    /**
     * Used to make logs
     * 
     * @param text
     */
    private static void log(String text) {
        if (text != null) {
            Log.e(TAG, text);
        }
    }

    /**
     * Send a tracking request for an element of the forum
     *
     * @param id : id of the tracked content
     * @param subId : sub id of the tracked content
     * @param type : type of the tracked content
     * @param action : tracked action
     * @param count : number value sent with the tracking
     * @param userId : user id
     * @param location : location, URL encoded before sending
     * @param email : email, URL encoded before sending
     * @param session : session value
     */
    public static void sendUserTracking(String id, String subId, String type,
            String action, int count, int userId, String location,
            String email, String session) {

        // Set encoding to UTF-8
        String encodedLocation = "";
        try {
            encodedLocation = URLEncoder.encode(location,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedEmail = "";
        try {
            encodedEmail = URLEncoder.encode(email,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "?";
        // Parameter indicating device is used
        url += "o=and&";

        // Parameter indicating content to track
        url += "id=" + id + "&";
        url += "sid=" + subId + "&";
        // Parameters indicating the type
        url += "t=" + type + "&";
        // Parameters indicating the action
        url += "a=" + action + "&";
        url += "nb=" + count + "&";
        // Parameter indicating the user
        url += "u=" + userId + "&";
        // Parameters indicating user localisation
        url += "l=" + encodedLocation + "&";

        // Parameters indicating user email
        url += "e=" + encodedEmail + "&";

        // Parameter indicating session
        url += "sess=" + session + "&";

        // Parameter indicating click date
        url += "hl=" + System.currentTimeMillis() ;

        Utils.execute(new SendTracking(), new String[]{url});
    }

    /**
     * AsyncTask sending the tracking request in the background.
     */
    private static class SendTracking extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... urls) {

            final OkHttpClient client = new OkHttpClient.Builder() //
                    .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS) //
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS) //
                    .build();

            log("URL AMAZON " + HOST);
            try {
                final Request request = new Request.Builder() //
                        .url(HOST + urls[0]) //
                        .addHeader("User-Agent", "ClubCara/1.0 (5) iPhone iPhone OS/6.1.3") //
                        .get() //
                        .build();
                if (request.url().host() != null) {
                    final Response reponse = client.newCall(request).execute();
                    try {
                        final ResponseBody body = reponse.body();
                        if (body != null) {
                            return body.string();
                        }
                    } finally {
                        closeStream(reponse);
                    }
                }
            } catch (IOException e) {
                log("Failed : Bad request IOException " + HOST + " : " + e.getMessage());
            } catch (OutOfMemoryError e) {
                log("Failed : Bad request OutOfMemoryError " + HOST + " : " + e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            log(result);
        }
    }
}
