// Stand-in for Google Sign-In (play-services-auth), which cannot work here: called members only; it answers with the Google account (type com.google) the device holds in AccountManager, else an error.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

	public abstract boolean isSuccessful();

	public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
