// Stand-in for the Batch SDK (com.batch.android), which cannot be had here: called members only; sends nothing.
package com.batch.android;

public class BatchUserDataEditor {

	public BatchUserDataEditor setIdentifier(String identifier) {
		return this;
	}

	public void save() {
	}
}
