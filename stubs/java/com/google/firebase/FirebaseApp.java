// Stand-in for Firebase (firebase-common), a service that can't work here: initializing only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

	private static FirebaseApp instance;

	private FirebaseApp() {
	}

	public static FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
			Log.d("FirebaseApp", "initialized (stand-in) for " + context.getPackageName());
		}
		return instance;
	}
}
