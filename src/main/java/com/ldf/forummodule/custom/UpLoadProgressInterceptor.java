/*
 * An OkHttp interceptor that replaces the body of every request that has one with a
 * CountingRequestBody reporting to the given listener; requests without a body pass through
 * unchanged.
 */
package com.ldf.forummodule.custom;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fait suivre l'avancement de l'envoi du corps de la requête au listener
 */
public class UpLoadProgressInterceptor implements Interceptor {

	private final CountingRequestBody.Listener listener;

	public UpLoadProgressInterceptor(CountingRequestBody.Listener listener) {
		this.listener = listener;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (request.body() == null)
			return chain.proceed(request);
		// Rebuilt with the same method, so only the body differs from the incoming request.
		return chain.proceed(request.newBuilder().method(request.method(), new CountingRequestBody(request.body(), listener)).build());
	}
}
