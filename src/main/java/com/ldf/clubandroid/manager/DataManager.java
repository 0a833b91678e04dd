/*
 * Keeps process-wide state in static fields: one shared instance holding the list of other apps, a
 * font cache, the last non-null context and a counter that spaces out the motion lead. getInstance
 * must be called with a non-null context before getFont or getNosApplications, since both read
 * mContext. getNosApplications fills the list from the saved cache or, failing that, from the
 * bundled raw resource on a background thread, then always starts a network refresh. Each
 * successful parse replaces listApp and broadcasts INTENT_APPLICATIONS, so receivers read
 * getListApps afterwards. The network response is written to the cache only after it parses.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubcara.view.R;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Action of the broadcast sent each time the app list is loaded or refreshed; receivers should
     * then call getListApps.
     */
    public static final String INTENT_APPLICATIONS = "NosApplications";
    public static final String INTENT_ACCUEIL = "clubcarafinish-accueil";

    // Une fois que le compteur dépasse ce nombre, la Motion Lead est suceptible de s'afficher
    // et ce compte et ainsi remis à 0
    public static int NB_MOTION_LEAD = 10;

    /**
     * Typeface cache keyed by the file name under the assets folder "fonts/", shared by every
     * caller and created lazily in getInstance.
     */
    private static HashMap<String, Typeface> listFont;
    /**
     * Last non-null context passed to getInstance; used for assets, resources, the package name
     * and broadcasts.
     */
    private static Context mContext;
    private static DataManager instance;
    /**
     * Counts calls to isMotionLeadNeeded since it last returned true; starts at 0.
     */
    private static int currentCountMotionLead;
    // Liste des applications
    private List<ApplicationItem> listApp = new ArrayList<>();

    public static final String URL_NOS_APPLIS = "http://mobiles.publisher.example/app-tv/list/android/mobile?id=18369&lang=fr";

    /**
     * Recuperer l'instance unique
     *
     * @return Une instance de DataManager
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        if (listFont == null) {
            listFont = new HashMap<>();
        }
        // A null context keeps the previous one, so code without a context can still use the
        // instance once any caller has supplied one.
        if (context != null) {
            mContext = context;
        }
        return instance;
    }

    /**
     * Methode pour les motion lead
     */
    public static boolean isMotionLeadNeeded() {
        // Pre-increment then compare: with NB_MOTION_LEAD at 10, calls 1 to 10 return false and
        // the 11th returns true and resets to 0, so the next true comes on the 22nd call.
        boolean result = ++currentCountMotionLead > NB_MOTION_LEAD;
        // On remet le compteur à 0 pour le prochaine affichage de motion lead
        if (result) {
            currentCountMotionLead = 0;
        }
        return result;
    }

    /**
     * Get a font object by name
     *
     * @param name Nom de la font
     * @return Font correspondante
     */
    public Typeface getFont(String name) {
        // Each font is read from assets only on its first request; later calls return the cached
        // object.
        if (listFont.get(name) != null) {
            return listFont.get(name);
        } else {
            listFont.put(name, Typeface.createFromAsset(mContext.getAssets(), "fonts/" + name));
            return listFont.get(name);
        }
    }

    /**
     * Get all the apps
     */
    public List<ApplicationItem> getListApps() {
        return listApp != null ? listApp : new ArrayList<>();
    }

    /**
     * Methode permettant de recuperer la liste des applications à afficher
     * (cache ou ressources, puis mise à jour depuis le serveur)
     */
    public void getNosApplications() {
        // Local sources are read only while the list is empty; otherwise the current list is
        // announced at once. In both cases the network refresh below still starts.
        if (listApp == null || listApp.size() == 0) {
            final JSONObject cache = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "applications");
            if (cache != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs off the main thread, and the broadcast is sent only on
                        // success, so an unreadable cache sends nothing and leaves the network
                        // refresh to fill the list.
                        if (parseJsonApplications(cache)) {
                            mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Fallback when no cache exists: the JSON bundled in the raw resources.
                        InputStream inputStream = mContext.getResources().openRawResource(R.raw.applications);
                        try {
                            byte[] buffer = new byte[inputStream.available()];
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                            int read = inputStream.read(buffer);
                            while (read != -1) {
                                byteArrayOutputStream.write(buffer, 0, read);
                                read = inputStream.read(buffer);
                            }
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            // The bytes are decoded with the platform default charset.
                            JSONObject cache = new JSONObject(new String(byteArray));
                            if (parseJsonApplications(cache)) {
                                mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            closeStream(inputStream);
                        }
                    }
                }).start();
            }
        } else {
            mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
        }
        // Starts every time, so a second broadcast with newer data may follow one already sent
        // from the cache or the existing list.
        new Thread(new UpdateNosApplisTask()).start();
    }

    /**
     * Permet de recuperer la liste des applications
     *
     * @param json JSONObject contenant la liste des applications
     * @return true en fonction du resultat
     */
    private synchronized boolean parseJsonApplications(JSONObject json) {
        // Synchronized because the cache, resource and network threads all call it. The new list
        // is assigned only after the whole array has parsed, so a JSONException on any entry
        // leaves the previous list in place.
        if (json == null)
            return false;
        try {
            List<ApplicationItem> newList = new ArrayList<>();
            JSONArray json_R = json.getJSONArray("r");
            int size = json_R.length();
            ApplicationItem applicationItem;
            JSONObject application;

            for (int i = 0; i < size; i++) {
                application = json_R.getJSONObject(i);
                applicationItem = new ApplicationItem(application);


                // On ne doit pas se rajouter nous-meme
                if (!applicationItem.getPackageName().equals(mContext.getApplicationContext().getPackageName())) {
                    newList.add(applicationItem);
                }
            }

            listApp = new ArrayList<>(newList);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void closeStream(Closeable closeable) {
        if (closeable != null) try {
            closeable.close();
        } catch (IOException e) {
        }
    }


    private class UpdateNosApplisTask implements Runnable {

        @Override
        public void run() {
            JSONObject json = ApiManager.callAPI(URL_NOS_APPLIS, false, false);
            if (json != null) {
                if (parseJsonApplications(json)) {
                    // Only a response that parsed is saved, and it becomes the source for the next
                    // empty-list load.
                    CacheManager.createCache(json, "/Android/data/com.ldf.clubcara.view", "applications");
                    mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
                }
            }
        }
    }
}
