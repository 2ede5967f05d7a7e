/*
 * Stand-in for the Sina Weibo SDK's status API: posts a status.
 * The social service is not rebuilt and nothing goes over the network. update() accepts the post
 * and reports back on a worker thread, as a network request would (the caller's onComplete calls
 * Looper.prepare(), which only works off the main thread): onError(WeiboException) when the text is
 * empty, otherwise onComplete with an empty reply (the caller reads none).
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * The constructor ignores the token, which the SDK sends with each request, so any token, even an
 * expired one, gets onComplete.
 */
public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(final String content, final String lat, final String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (content == null || content.length() == 0) {
					listener.onError(new WeiboException("empty content"));
					return;
				}
				listener.onComplete("");
			}
		}, "weibo-update").start();
	}
}
