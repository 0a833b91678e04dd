// Stand-in for ActionBar-PullToRefresh 0.8's extra-abc module
// (uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat): the support action bar variant;
// the replacement attacher needs nothing more than the library one.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	public static PullToRefreshAttacher get(Activity activity, Options options) {
		return new PullToRefreshAttacher(activity, options);
	}

	protected PullToRefreshAttacher(Activity activity, Options options) {
		super(activity, options);
	}
}
