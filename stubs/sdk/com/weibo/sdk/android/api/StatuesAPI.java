/*
 * Stand-in for the Sina Weibo SDK's status API (the app spells it StatuesAPI): posts a status.
 * The social service is not rebuilt and nothing goes over the network. update() accepts the post
 * and reports back on a worker thread, as a network request would (the caller's onComplete calls
 * Looper.prepare(), which only works off the main thread):
 * - onError(WeiboException) when the token is missing or its session is not valid, or the text is empty;
 * - otherwise onComplete with a small JSON text: {"id":n,"created_at":ms,"text":content[,"geo":{"lat":..,"lon":..}]}.
 */
package com.weibo.sdk.android.api;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatuesAPI {
	private static final AtomicLong sLastId = new AtomicLong();
	private final Oauth2AccessToken mAccessToken;

	public StatuesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void update(final String content, final String lat, final String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onError(new WeiboException("invalid access token"));
					return;
				}
				if (content == null || content.length() == 0) {
					listener.onError(new WeiboException("empty content"));
					return;
				}
				String response;
				try {
					JSONObject status = new JSONObject();
					status.put("id", sLastId.incrementAndGet());
					status.put("created_at", System.currentTimeMillis());
					status.put("text", content);
					if (lat != null && lon != null) {
						JSONObject geo = new JSONObject();
						geo.put("lat", lat);
						geo.put("lon", lon);
						status.put("geo", geo);
					}
					response = status.toString();
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
					return;
				}
				listener.onComplete(response);
			}
		}, "weibo-update").start();
	}
}
