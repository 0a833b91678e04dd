// Stand-in for Google Tag Manager v4 (play-services-tagmanager): a container read from the plain
// JSON default container; its function-call tags fire on the data-layer events they name.
package com.google.android.gms.tagmanager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Container {

	public interface FunctionCallTagCallback {
		void execute(String tagName, Map<String, Object> parameters);
	}

	private final JSONObject json;
	private final Map<String, FunctionCallTagCallback> callbacks = new HashMap<String, FunctionCallTagCallback>();

	Container(JSONObject json) {
		this.json = json;
	}

	/**
	 * Reads a fixed "values" object from the bundled JSON, while the real container works the
	 * value out from its value-collection macros.
	 */
	public long getLong(String key) {
		JSONObject values = json.optJSONObject("values");
		return values == null ? 0 : values.optLong(key, 0);
	}

	public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback customTagCallback) {
		callbacks.put(customTagName, customTagCallback);
	}

	/** Fires the tags of this event; an unset data-layer key gives "". */
	void evaluate(String event, Map<String, Object> model) {
		JSONArray tags = json.optJSONArray("tags");
		for (int i = 0; tags != null && i < tags.length(); i++) {
			JSONObject tag = tags.optJSONObject(i);
			if (tag == null || !event.equals(tag.optString("event")))
				continue;
			String function = tag.optString("function");
			FunctionCallTagCallback callback = callbacks.get(function);
			if (callback == null) {
				Log.w(TagManager.LOG_TAG, "no callback registered for function call " + function);
				continue;
			}
			Map<String, Object> parameters = new HashMap<String, Object>();
			JSONObject mapping = tag.optJSONObject("parameters");
			if (mapping != null) {
				for (Iterator<String> keys = mapping.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = model.get(mapping.optString(key));
					parameters.put(key, value == null ? "" : value);
				}
			}
			callback.execute(function, parameters);
		}
	}
}
