/*
 * Bridges Google Tag Manager and the AT Internet tracker. App code pushes AT_SendView,
 * AT_SendNavigation or AT_SendTouch events into the Tag Manager data layer, the loaded container
 * decides which function-call tags fire, and CustomTagCallback turns each call into an AT screen
 * view or gesture hit. init loads the container and, on a successful result, registers the three
 * callbacks, stores the campaign lifetime setting and requests a refresh. Later container versions
 * go through ContainerLoadedCallback, which repeats the registration and the settings read. The
 * static mActivity set by getInstance is shared by the callbacks and the push methods, so
 * getInstance with a non-null activity has to run before events are pushed or tags fire.
 */
package com.ldf.clubandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.Gestures;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Screens;
import com.atinternet.tracker.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubcara.view.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TagHelper {

	/**
	 * Created lazily by getInstance; every field is static, so the instance carries no state of
	 * its own.
	 */
	private static TagHelper instance;

	private final static String CONTAINER_ID = "GTM-K93M6T";
	/**
	 * Passed to setVerboseLoggingEnabled in init; false keeps Tag Manager logging quiet.
	 */
	private final static boolean IS_TEST = false;

	/**
	 * Function-call tag names: each one is both the registration key in
	 * registerCallbacksForContainer and a switch label in CustomTagCallback.execute, so it must
	 * match the tag name defined in the container.
	 */
	private final static String METHODE_AT_PAGE = "ATSendView";
	private final static String METHODE_AT_NAVIGATION = "ATSendNavigation";
	private final static String METHODE_AT_TOUCH = "ATSendTouch";

	/**
	 * Context from the last non-null getInstance call. The tag callback uses it for the tracker
	 * and the screen-size check, and the push methods use it for TagManager. While it is null,
	 * getSettingTags writes nothing because addPrefInt returns early.
	 */
	private static Context mActivity;

	public static class ContainerHolderSingleton {
		private static ContainerHolder containerHolder;

		/**
		 * Utility class; don't instantiate.
		 */
		private ContainerHolderSingleton() {
		}

		public static ContainerHolder getContainerHolder() {
			return containerHolder;
		}

		public static void setContainerHolder(
				ContainerHolder c) {
			containerHolder = c;
		}
	}

	/**
	 * Builds the shared instance once. A null activity keeps the previously stored context instead
	 * of clearing it.
	 */
	public static TagHelper getInstance(Activity activity) {
		if (instance == null)
			instance = new TagHelper();

		if (activity != null)
			mActivity = activity;

		return instance;

	}

	/**
	 * Custom TagCallback that will be used to be notified when a predefined
	 * function is called.
	 */
	private static class CustomTagCallback implements Container.FunctionCallTagCallback {
		@Override
		public void execute(String tagId, Map<String, Object> parameters) {
			Log.d("TAGHELPER", "execute " + tagId);

			Tracker tracker = CustomApp.getAtTracker(mActivity);
			
			if(tracker == null){
				return;
			}
			switch (tagId) {
			case METHODE_AT_PAGE:
				Screens screens = tracker.Screens();
				Screen screen = null;

				// The deepest non-empty chapter decides how many chapter levels the screen gets.
				// For example, c1 "news", c2 "" and c3 "" gives add(title, c1). A non-empty c3
				// passes all three chapters even when c2 is empty.
				String c1 = (parameters.get("chapter1")).toString();
				String c2 = (parameters.get("chapter2")).toString();
				String c3 = (parameters.get("chapter3")).toString();

				if (!TextUtils.isEmpty(c3)) {
					screen = screens.add((parameters.get("contentTitle"))
							.toString(), c1, c2, c3);
				} else if (!TextUtils.isEmpty(c2)) {
					screen = screens.add((parameters.get("contentTitle"))
							.toString(), c1, c2);
				} else if (!TextUtils.isEmpty(c1)) {
					screen = screens.add((parameters.get("contentTitle"))
							.toString(), c1);
				} else {
					screen = screens.add((parameters.get("contentTitle"))
							.toString());
				}

				// Level-2 site value: 4 when the isLarge boolean resource is true, 3 otherwise.
				// The gesture branches below give the same result with the test inverted.
				screen.setLevel2(Utils.isLarge(mActivity) ? 4 : 3);

				// Custom variables 1 to 9 are filled in fixed slots. The slot number, not the
				// parameter name, identifies each value in the hit, so reordering changes what is
				// reported.
				screen.CustomVars()
						.add(1,
								(parameters.get("contentID")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(2,
								(parameters.get("contentType")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(3,
								(parameters.get("section")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(4,
								(parameters.get("section2")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(5,
								(parameters.get("section3")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(6,
								(parameters.get("contentTitle")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(7, (parameters.get("webUrl")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(8,
								(parameters.get("keyword")).toString(),
								CustomVar.CustomVarType.App);
				screen.CustomVars()
						.add(9,
								(parameters.get("publicationDate"))
										.toString(),
								CustomVar.CustomVarType.App);

				// Sent only after the level and all nine variables are attached, because they
				// travel with this single hit.
				screen.sendView();
				break;
			// Navigation and touch build the gesture the same way: clickName, plus chapter1 as a
			// chapter when it is non-empty. Only the final send call differs.
			case METHODE_AT_NAVIGATION:
				Gestures gestures = tracker.Gestures();
				Gesture gesture;

				if (!TextUtils.isEmpty((parameters.get("chapter1")).toString())) {
					gesture = gestures.add((parameters.get("clickName"))
							.toString(), (parameters.get("chapter1"))
							.toString());
				} else {
					gesture = gestures.add((parameters.get("clickName"))
							.toString());
				}
				gesture.setLevel2(!Utils.isLarge(mActivity) ? 3 : 4);

				gesture.sendNavigation();
				break;
			case METHODE_AT_TOUCH:
				Gestures gestureTouch = tracker.Gestures();
				Gesture gestureT;

				if (!TextUtils.isEmpty((parameters.get("chapter1")).toString())) {
					gestureT = gestureTouch.add((parameters.get("clickName"))
							.toString(), (parameters.get("chapter1"))
							.toString());
				} else {
					gestureT = gestureTouch.add((parameters.get("clickName"))
							.toString());
				}
				gestureT.setLevel2(!Utils.isLarge(mActivity) ? 3 : 4);
				

				// Sent as a touch hit, where the branch above uses sendNavigation.
				gestureT.sendTouch();
				break;
			}

		}
	}

	/**
	 * Custom container loaded callback class that registers the custom
	 * function calls and reads the settings of the container.
	 */
	private static class ContainerLoadedCallback implements
			ContainerHolder.ContainerAvailableListener {
		@Override
		public void onContainerAvailable(ContainerHolder containerHolder,
				String containerVersion) {
			// Runs for container versions that reach the holder after init's first result, for
			// example after refresh. Callbacks are registered on each Container object passed in,
			// so the new container gets them too.
			Container container = containerHolder.getContainer();

			ContainerLoadedCallback.registerCallbacksForContainer(container);

			getSettingTags(container);
		}

		/**
		 * Register custom function call callbacks for the given container.
		 *
		 * @param container
		 *            that will have call callbacks registered on.
		 */

		public static void registerCallbacksForContainer(Container container) {
			// Register the custom function call callbacks by name.
			// The name is the name of the function call tag in the UI.
			container.registerFunctionCallTagCallback(METHODE_AT_PAGE,
					new CustomTagCallback());
			container.registerFunctionCallTagCallback(METHODE_AT_NAVIGATION,
					new CustomTagCallback());
			container.registerFunctionCallTagCallback(METHODE_AT_TOUCH,
					new CustomTagCallback());
		}
	}

	/**
	 * Stores AT_CampaignLifeTime as an int in the "AT" preferences. Synchronized because it runs
	 * from both onResult and the availability listener.
	 */
	private static synchronized void getSettingTags(Container container) {
		// The long is cast to int, so only its low 32 bits are stored under "campaignLifetime" in
		// the "AT" file.
		Utils.addPrefInt(mActivity, "AT", "campaignLifetime",
				(int) container.getLong("AT_CampaignLifeTime"));
	}

	/**
	 * Loads the container by id, falling back to the bundled raw default. The result callback,
	 * with a 2-second timeout, does the rest of the setup.
	 */
	public static void init(final Context context) {
		
		TagManager tagManager = TagManager.getInstance(context);

		// Verbose logging of the tag manager only in test mode.
		tagManager.setVerboseLoggingEnabled(IS_TEST);

		PendingResult<ContainerHolder> pending = tagManager
				.loadContainerPreferNonDefault(CONTAINER_ID,
						R.raw.gtm_k93m6t);

		// The onResult method will be called as soon as one of the following
		// happens:
		// 1. we have "fresh" version of the container
		// 2. 2 seconds have elapsed and a saved version is available
		// 3. the default version is returned directly, because we don't have a
		// stored version
		// in this case, we will get the freshest version of the container when
		// it becomes available from the network.
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				// Stored before the status check, so a failed holder is kept too; it is stored
				// again after the check.
				ContainerHolderSingleton.setContainerHolder(containerHolder);
				Container container = containerHolder.getContainer();
				// On failure no callbacks or listener are attached, so pushed events produce no AT
				// hits until init runs again.
				if (!containerHolder.getStatus().isSuccess()) {
					// unable to get fresh container
					CustomApp.log("failure loading container");
					return;
				}

				ContainerHolderSingleton.setContainerHolder(containerHolder);

				ContainerLoadedCallback.registerCallbacksForContainer(container);

				// Attached so that newer versions arriving on this holder get the same callbacks
				// and settings read.
				containerHolder
						.setContainerAvailableListener(new ContainerLoadedCallback());

				getSettingTags(container);
				
				// Requests a newer version. It arrives through the listener attached just above,
				// which is why that listener is set first.
				containerHolder.refresh();
			}
		}, 2, TimeUnit.SECONDS);
	}

	/**
	 * Pushes a touch event carrying chapter1 and clickName. The container's rules for this event
	 * decide whether a tag fires and with which parameters.
	 */
	public void pushATClic(String chapter1, String clickName) {
		TagManager tagManager = TagManager.getInstance(mActivity);
		DataLayer dataLayer = tagManager.getDataLayer();

		dataLayer.pushEvent("AT_SendTouch", DataLayer.mapOf("AT_Chapter1", chapter1, "AT_ClickName", clickName));
	}

	/**
	 * Same payload as pushATClic, under the navigation event name.
	 */
	public void pushATNavigation(String chapter1, String clickName) {
		TagManager tagManager = TagManager.getInstance(mActivity);
		DataLayer dataLayer = tagManager.getDataLayer();

		dataLayer.pushEvent("AT_SendNavigation", DataLayer.mapOf("AT_Chapter1", chapter1, "AT_ClickName", clickName));
	}

	/**
	 * Each section goes out under two keys (AT_Section/AT_Chapter1, AT_Section2/AT_Chapter2,
	 * AT_Section3/AT_Chapter3), and the title as both AT_Titre and AT_Page, so container rules may
	 * read either name.
	 */
	public void pushATPage(String id, String type, String section,
			String section2, String section3, String titre, String urlWeb,
			String mots_cles, String date_publication) {
		
		TagManager tagManager = TagManager.getInstance(mActivity);

		DataLayer dataLayer = tagManager.getDataLayer();

		dataLayer.pushEvent("AT_SendView",
				DataLayer.mapOf("AT_ContentID", id,
						"AT_ContentType", type,
						"AT_Section", section,
						"AT_Titre", titre,
						"AT_UrlWeb", urlWeb,
						"AT_MotsCles", mots_cles,
						"AT_DatePublication", date_publication,
						"AT_Chapter1", section,
						"AT_Page", titre,
						"AT_Chapter2", section2,
						"AT_Section2", section2,
						"AT_Section3", section3,
						"AT_Chapter3", section3)
		);
	}

}
