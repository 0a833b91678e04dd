// Stand-in for Google Tag Manager v4 (play-services-tagmanager): holds the loaded container. No
// newer version can be fetched here, so refresh() finds none and the listener is never called.
package com.google.android.gms.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
	}

	private final Container container;
	private final Status status;
	private ContainerAvailableListener listener;

	ContainerHolder(Container container, Status status) {
		this.container = container;
		this.status = status;
	}

	public Container getContainer() {
		return container;
	}

	public Status getStatus() {
		return status;
	}

	public void setContainerAvailableListener(ContainerAvailableListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		Log.d(TagManager.LOG_TAG, "refresh: no newer container version");
	}
}
