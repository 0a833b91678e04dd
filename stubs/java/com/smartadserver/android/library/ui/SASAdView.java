// Stand-in for the Smart AdServer SDK, which cannot be had here: called members only; no fill, every load ends in adLoadingFailed.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public abstract class SASAdView extends FrameLayout {

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent {
		public static final int VIEW_DEFAULT = 0;
		public static final int VIEW_EXPANDED = 1;
		public static final int VIEW_HIDDEN = 2;

		private final int type;

		StateChangeEvent(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public SASAdView(Context context) {
		super(context);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (handler != null)
					handler.adLoadingFailed(new Exception("No ad to deliver"));
			}
		});
	}

	/**
	 * Drops the listener, so no state change is ever reported; the real view tells it when the ad
	 * expands, collapses or hides.
	 */
	public void addStateChangeListener(OnStateChangeListener listener) {
	}

	public void onDestroy() {
	}
}
