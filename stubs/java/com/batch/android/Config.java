// Stand-in for the Batch SDK (com.batch.android), which cannot be had here: called members only; sends nothing.
package com.batch.android;

public final class Config {

	public Config(String apiKey) {
	}
}
