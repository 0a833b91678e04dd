// Stand-in for the Didomi consent SDK 1.x (io.didomi.sdk:android): a callback.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {

	void call() throws Exception;
}
