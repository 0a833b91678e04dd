// Stand-in for the Batch SDK (com.batch.android), which cannot be had here: called members only; sends nothing.
package com.batch.android;

public final class Batch {

	public static void setConfig(Config config) {
	}

	public static final class User {

		public static BatchUserDataEditor editor() {
			return new BatchUserDataEditor();
		}

		public static void trackEvent(String event, String label) {
		}

		public static void trackEvent(String event, String label, BatchEventData data) {
		}
	}
}
