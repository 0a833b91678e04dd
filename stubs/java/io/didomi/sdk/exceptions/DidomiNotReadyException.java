// Stand-in for the Didomi consent SDK 1.x (io.didomi.sdk:android): thrown before initialize.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {

	public DidomiNotReadyException() {
		super("Didomi SDK is not ready");
	}
}
