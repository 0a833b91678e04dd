// Stand-in for Fabric (io.fabric.sdk.android), a service that can't work here: with() only logs
// the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static Fabric instance;

	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		if (instance == null)
			instance = new Fabric();
		for (Kit kit : kits)
			Log.d("Fabric", "kit " + kit.getClass().getName() + " started (stand-in)");
		return instance;
	}
}
