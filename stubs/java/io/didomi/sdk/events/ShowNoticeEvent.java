// Stand-in for the Didomi consent SDK 1.x (io.didomi.sdk:android): an event.
package io.didomi.sdk.events;

public class ShowNoticeEvent {
}
