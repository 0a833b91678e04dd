// Stand-in for the Batch SDK (com.batch.android), which cannot be had here: called members only; sends nothing.
package com.batch.android;

public class BatchEventData {

	public BatchEventData put(String key, String value) {
		return this;
	}
}
