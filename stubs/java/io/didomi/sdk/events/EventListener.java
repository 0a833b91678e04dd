// Stand-in for the Didomi consent SDK 1.x (io.didomi.sdk:android): overridable event hooks.
package io.didomi.sdk.events;

public class EventListener {

	public void consentChanged(ConsentChangedEvent event) {
	}

	public void hideNotice(HideNoticeEvent event) {
	}

	public void showNotice(ShowNoticeEvent event) {
	}
}
