/*
 * Wraps the consent SDK in an eagerly created singleton. initDidomi initializes the SDK and
 * reports to a listener: onInit when the SDK is ready, initiateApp when consent changes or the
 * notice is hidden, and onError if initialization throws or the SDK is still not ready after two
 * delays. Each call replaces the stored listener, but the SDK event listener is registered only
 * once and reads the field, so events reach the latest listener. A shared-preferences flag records
 * that the first consent round is done; isFirstCallDone combines it with the SDK's own state and
 * resetDidomi clears both. The UI methods do nothing until the SDK is ready.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

public class DidomiManager {

    private static final DidomiManager ourInstance = new DidomiManager();

    private static String LOG_TAG = "DidomiManager";

    /**
     * Cleared by the onReady callback; while true, the timeout messages keep running.
     */
    private boolean shouldRefresh = true;
    /**
     * Set when the first timeout message arrives, so the second one reports the error.
     */
    private boolean firstRefreshDone = false;
    private boolean eventListenerAdded = false;
    private int delay = 2000;

    private InitDidomiListener mListener;

    // Signale une erreur si Didomi n'est toujours pas prêt après deux délais
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timeline with delay 2000: initDidomi posts a message; at 2000 ms it sets
            // firstRefreshDone and reposts; at 4000 ms, if onReady has not run, onError is called.
            if (shouldRefresh) {
                if (firstRefreshDone) {
                    mListener.onError();
                } else {
                    firstRefreshDone = true;
                    refreshHandler.sendEmptyMessageDelayed(0, delay);
                }
            }
        }
    };

    private DidomiManager() {
    }

    private static Didomi getDidomiInstance() {
        return Didomi.getInstance();
    }

    public static DidomiManager getInstance() {
        return ourInstance;
    }

    public interface InitDidomiListener {
        void onInit();
        void initiateApp();
        void onError();
    }

    /**
     * Init Didomi
     */
    public void initDidomi(final InitDidomiListener listener) {
        this.mListener = listener;
        Log.d(LOG_TAG, "initDidomi - start");
        try {
            Log.d(LOG_TAG, "initDidomi - try start");
            // Initialized with the application object from CustomApp rather than a caller's
            // context.
            getDidomiInstance().initialize(CustomApp.getInstance(), "", null, null, null, false);
            // The timeout starts only after initialize returns without throwing.
            refreshHandler.sendEmptyMessageDelayed(0, delay);

            // On indique que Didomi est prêt
            getDidomiInstance().onReady(new DidomiCallable() {

                @Override
                public void call() throws Exception {
                    Log.d(LOG_TAG, "initDidomi - onReady");
                    // Stops the timeout chain: a message still queued sees false and does nothing.
                    shouldRefresh = false;
                    mListener.onInit();
                }
            });

            // On ajoute un event listener, une seule fois : il appelle initiateApp du dernier listener
            if (!eventListenerAdded) {
                // The flag is set before registering. Because the callbacks read mListener rather
                // than the parameter, a later initDidomi call redirects events without adding a
                // second listener.
                eventListenerAdded = true;
                getDidomiInstance().addEventListener(new EventListener() {

                    @Override
                    public void consentChanged(ConsentChangedEvent event) {
                        Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                        mListener.initiateApp();
                    }

                    @Override
                    public void hideNotice(HideNoticeEvent event) {
                        Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                        mListener.initiateApp();
                    }

                    @Override
                    public void showNotice(ShowNoticeEvent event) {
                        Log.d(LOG_TAG, "Didomi - EventListener : showNotice");
                    }
                });
            }
            Log.d(LOG_TAG, "initDidomi - try end");
        } catch (Exception e) {
            Log.d(LOG_TAG, "initDidomi - Exception : " + e.getMessage());
            e.printStackTrace();
            // The pending timeout is dropped, so onError is called once.
            refreshHandler.removeMessages(0);
            listener.onError();
        }
        Log.d(LOG_TAG, "initDidomi - end");
    }

    /**
     * Sauvegarde que le premier appel Didomi est fait
     */
    public void firstCallDone(Context context) {
        // This key is read by isFirstCallDone and cleared by resetDidomi; apply writes it
        // asynchronously.
        context.getSharedPreferences("com.ldf.clubcara", Context.MODE_PRIVATE).edit()
                .putBoolean("consent_didomi", true)
                .apply();
    }

    /**
     * True si le premier appel Didomi est fait et que le consentement n'est plus à recueillir
     */
    public boolean isFirstCallDone(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.ldf.clubcara", Context.MODE_PRIVATE);
        try {
            // True only if the flag is set and the SDK no longer asks for consent; if the SDK is
            // not ready it throws and the method returns false.
            return sharedPreferences.getBoolean("consent_didomi", false) && !getDidomiInstance().shouldConsentBeCollected();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Réinitialise le consentement
     */
    public void resetDidomi(Context context) {
        // When the SDK is not ready, nothing is reset and the preference flag keeps its value.
        if (getDidomiInstance().isReady()) {
            try {
                getDidomiInstance().reset();
                context.getSharedPreferences("com.ldf.clubcara", Context.MODE_PRIVATE).edit()
                        .putBoolean("consent_didomi", false)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affiche la notice Didomi
     */
    public void showNotice(AppCompatActivity activity) {
        if (getDidomiInstance().isReady()) {
            getDidomiInstance().setupUI(activity);
        }
    }

    /**
     * Affiche les préférences Didomi
     */
    public void showPreferences(AppCompatActivity activity) {
        if (getDidomiInstance().isReady()) {
            // The activity is passed to the SDK before showPreferences is called.
            getDidomiInstance().setupUI(activity);
            try {
                getDidomiInstance().showPreferences();
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }
        }
    }
}
