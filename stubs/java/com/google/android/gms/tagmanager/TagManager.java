// Stand-in for Google Tag Manager v4 (play-services-tagmanager), which can't work here: the
// container is only ever the default one, read from the raw resource the app names (a plain JSON:
// "values" for getLong, "tags" mapping each data-layer event to a function-call tag and its
// parameters, each parameter naming the data-layer key it takes its value from).
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TagManager {

	static final String LOG_TAG = "GoogleTagManager";

	private static TagManager instance;

	private Context context;
	private boolean verbose;
	private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
	private final DataLayer dataLayer = new DataLayer(containers.values());

	private TagManager() {
	}

	public static TagManager getInstance(Context context) {
		if (instance == null)
			instance = new TagManager();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
		verbose = enableVerboseLogging;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/** No saved or network version exists here, so the default container (the raw resource) is loaded. */
	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		Container container;
		Status status;
		try {
			InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			container = new Container(new JSONObject(out.toString("UTF-8")));
			status = new Status(0);
		} catch (Exception e) {
			Log.e(LOG_TAG, "default container " + containerId + " unreadable", e);
			container = new Container(new JSONObject());
			status = new Status(8);
		}
		if (verbose)
			Log.v(LOG_TAG, "container " + containerId + " loaded: " + status.isSuccess());
		containers.put(containerId, container);
		final ContainerHolder holder = new ContainerHolder(container, status);
		return new PendingResult<ContainerHolder>() {
			@Override
			public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long maxTime, TimeUnit units) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(holder);
					}
				});
			}
		};
	}
}
