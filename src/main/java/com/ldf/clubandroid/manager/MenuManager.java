package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.view.R;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that builds the menu from cached, bundled or server JSON. It stores the menu icons on
 * external storage under on/ and off/.
 */
public class MenuManager {

    private static MenuManager instance;

    private static List<HideMenuItem> itemsMenu;

    public static final String NOTIF_MENU_INIT = "clubcara-menuinit";
    private static int currentVersion;

    private static Context mContext;

    // storage directory
    private final static String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ldf.clubcara.view/menus-img/";
    private final static String LOGO_ON_DIRECTORY = STORAGE_DIRECTORY + "on/";
    private final static String LOGO_OFF_DIRECTORY = STORAGE_DIRECTORY + "off/";

    private MenuManager() {
    }

    private static void closeStream(Closeable closeable) {
        if (closeable != null) try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Compares canonical paths, so ".." segments or links cannot escape dir. For example,
     * ".../on/../off/a.png" resolves outside ".../on/" and gives false. The trailing separator
     * stops ".../on-x" from matching ".../on". A resolution error counts as outside.
     */
    private static boolean isInDirectory(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void dirChecker(String dir) {
        // dir must end with exactly one separator, which is removed before mkdirs. A mkdirs
        // failure is ignored.
        File f = new File(dir.substring(0, dir.length() - 1));
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Telecharge une image
     *
     * @param url Url de l'image
     * @return Bitmap ou null en cas d'erreur
     */
    private static Bitmap downloadBitmap(String url) {
        // A new client is built on each call, with 10 s connect and read timeouts. A status other
        // than 200, a missing body or any error gives null.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        Response response;
        ResponseBody body;
        try {
            response = client.newCall(request).execute();
            if (response.code() != 200) {
                response.close();
                return null;
            }
            body = response.body();
            if (body == null) {
                response.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        InputStream inputStream = null;
        try {
            // The stream and the response are closed on every path. decodeStream gives null for
            // data that is not an image.
            try {
                inputStream = body.byteStream();
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the instance is cleared. The next getInstance resets the items to empty and the version
     * to 0.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * Recuperer l'instance unique
     *
     * @return Une instance de MenuManager
     */
    public static MenuManager getInstance(Context context) {
        if (context != null) {
            mContext = context;
        }
        if (instance == null) {
            // On initialise la version à 0 si elle n'est pas initialisé
            currentVersion = 0;
            instance = new MenuManager();
            itemsMenu = new ArrayList<>();
            // Permet de creer les directory si besoin est
            dirChecker(LOGO_ON_DIRECTORY);
            dirChecker(LOGO_OFF_DIRECTORY);
        }
        return instance;
    }

    /**
     * Defini le logo pour un item Menu
     *
     * @param logo    ImageView auquelle on assigne l'image
     * @param show    true pour le logo "on", false pour le logo "off"
     * @param mi_item HideMenuItem
     * @return Bitmap
     */
    public static Bitmap setLogo(final ImageView logo, final boolean show, final HideMenuItem mi_item) {
        logo.setVisibility(View.VISIBLE);
        String directory = LOGO_OFF_DIRECTORY;
        File file = new File(LOGO_OFF_DIRECTORY + mi_item.getImgNameOff());
        if (show) {
            directory = LOGO_ON_DIRECTORY;
            file = new File(LOGO_ON_DIRECTORY + mi_item.getImgNameOn());
        }

        // Only files inside the chosen directory are read. Otherwise the logo is hidden and null
        // is returned.
        if (isInDirectory(directory, file) && file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                logo.setImageBitmap(bitmap);
                logo.setVisibility(View.VISIBLE);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logo.setVisibility(View.INVISIBLE);
        return null;
    }

    /**
     * Enregistre une image dans un dossier donné
     *
     * @param path         Chemin vers le dossier où enregistrer
     * @param name         Nom de l'image à enregistrer
     * @param url          Chemin vers l'image à enregistrer
     * @param overwrite    true si on veut imposer le téléchargement de l'image
     * @param fromRessouce true si on veut recuperer l'image depuis les ressources
     */
    private void storeImage(final String path, final String name, final String url, final boolean overwrite, boolean fromRessouce) {
        File file = new File(path + name);
        // A name that resolves outside path is skipped silently.
        if (!isInDirectory(path, file)) {
            return;
        }
        // An existing file is kept unless overwrite is set. Only the server update passes true.
        if (!file.exists() || overwrite) {
            // Le réseau n'est pas permis sur le thread principal (initMenu) : l'image est alors téléchargée sur un autre thread
            if (!fromRessouce && Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        storeImage(path, name, url, overwrite, false);
                    }
                }).start();
                return;
            }
            Bitmap bitmap;
            if (fromRessouce) {
                bitmap = this.getImageFromRessources(name);
            } else {
                bitmap = downloadBitmap(url);
            }
            ByteArrayOutputStream streamOn = new ByteArrayOutputStream();

            if (bitmap == null)
                return;
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamOn);

            // Creating Image and writting it to storage
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(streamOn.toByteArray());
                } finally {
                    closeStream(fos);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Recupere l'image sauvegardé dans les ressources
     *
     * @param name Nom de l'image
     * @return Bitmap
     */
    public Bitmap getImageFromRessources(String name) {
        Bitmap bitmap = null;
        try {
            // The name must exactly match an R.drawable field. Any failure gives null, and
            // storeImage then writes nothing.
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.class.getField(name).getInt(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public HideMenuItem getItemMenu(String idMenu) {
        for (HideMenuItem item : itemsMenu) {
            // Matched against each item's url. The first match wins.
            if (idMenu.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    public List<HideMenuItem> getItemsMenu() {
        return itemsMenu != null ? itemsMenu : new ArrayList<HideMenuItem>();
    }

    public void initMenu() {
        // The cache is preferred over the bundled resource. overwrite is false here, so icons
        // already on disk are kept.
        if (itemsMenu == null || itemsMenu.size() == 0) {
            JSONObject json = CacheManager.loadCache("/Android/data/com.ldf.clubcara.view", "Menu-json");
            if (json != null) {
                currentVersion = json.optInt("MENU_VERSION", 0);
                parseMenu(json, false);
            } else {
                InputStream inputStream = mContext.getResources().openRawResource(com.ldf.clubcara.view.R.raw.menuconfigandroid);
                try {
                    byte[] buffer = new byte[inputStream.available()];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    int read = inputStream.read(buffer);
                    while (read != -1) {
                        byteArrayOutputStream.write(buffer, 0, read);
                        read = inputStream.read(buffer);
                    }
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    json = new JSONObject(new String(byteArray));
                    currentVersion = json.optInt("MENU_VERSION", 0);
                    parseMenu(json, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(inputStream);
                }
            }
        }
    }

    private class getItemMenuTask extends AsyncTask<String, Object, Boolean> {

        /**
         * onPreExecute runs on the main thread, so the local menu load, with its file reads and
         * possible image writes, happens there before the background step. Icons to download are
         * fetched on a thread of their own (storeImage).
         */
        @Override
        protected void onPreExecute() {
            initMenu();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject result;
            try {
                result = new JSONObject(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            if (result == null) {
                return false;
            }
            int version = result.optInt("MENU_VERSION", 0);
            if (version > currentVersion) {
                parseMenu(result, true);
                CacheManager.createCache(result, "/Android/data/com.ldf.clubcara.view", "Menu-json");
                currentVersion = version;
                return true;
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean update) {
            if (update) {
                mContext.sendBroadcast(new Intent(NOTIF_MENU_INIT));
            }
        }
    }

    /**
     * Synchronized because the task's background step and initMenu both parse. The list is
     * replaced as a whole.
     */
    public synchronized void parseMenu(JSONObject result, boolean overwrite) {
        if (result == null)
            return;

        List<HideMenuItem> item_menu = new ArrayList<>();
        try {
            JSONArray items_json = result.getJSONArray("MENU");
            int size = items_json.length();
            Calendar cal = Calendar.getInstance();
            int version = 0;
            try {
                // If the lookup fails, version stays 0 and only items with version <= 0 are kept.
                version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < size; i++) {
                HideMenuItem item = new HideMenuItem(items_json.getJSONObject(i));
                // Si l'url du logo est vide, on skip le logo
                if (!"".equals(item.getIcteloff())) {
                    // On enregistre le logo s'il n'existe pas encore
                    storeImage(LOGO_OFF_DIRECTORY, item.getImgNameOff(), item.getIcteloff(), overwrite, !item.getIcteloff().contains("http"));
                }

                // Si l'url du logo est vide, on skip le logo
                if (!"".equals(item.getIctelon())) {
                    // On enregistre le logo s'il n'existe pas encore
                    storeImage(LOGO_ON_DIRECTORY, item.getImgNameOn(), item.getIctelon(), overwrite, !item.getIctelon().contains("http"));
                }
                // On garde les items actifs à cette date et compatibles avec cette version
                if (!item.getDate_debut().after(cal.getTime()) &&
                        (item.getDate_fin().getTime() == 0 || item.getDate_fin().after(cal.getTime())) && item.getVersion() <= version) {
                    item_menu.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        itemsMenu = item_menu;
    }


    public void initMenu(String json) {
        Utils.execute(new getItemMenuTask(), new String[]{json});
    }
}
