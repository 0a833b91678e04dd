// Stand-in for Google Tag Manager v4 (play-services-tagmanager): the data layer. A push merges into
// the model; an event push then fires the matching tags of every loaded container.
package com.google.android.gms.tagmanager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DataLayer {

	private static final String EVENT_KEY = "event";

	private final Collection<Container> containers;
	private final Map<String, Object> model = new HashMap<String, Object>();

	DataLayer(Collection<Container> containers) {
		this.containers = containers;
	}

	public static Map<String, Object> mapOf(Object... objects) {
		if (objects.length % 2 != 0)
			throw new IllegalArgumentException("expected an even number of arguments");
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < objects.length; i += 2) {
			if (!(objects[i] instanceof String))
				throw new IllegalArgumentException("key is not a string: " + objects[i]);
			map.put((String) objects[i], objects[i + 1]);
		}
		return map;
	}

	public void pushEvent(String eventName, Map<String, Object> update) {
		model.putAll(update);
		model.put(EVENT_KEY, eventName);
		for (Container container : containers)
			container.evaluate(eventName, model);
	}
}
