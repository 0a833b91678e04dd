// Stand-in for Google Play services (play-services-base): a result that is delivered later.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

	public abstract void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit units);
}
