/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: an access token and the time it expires.
 * expiresIn is the lifetime in seconds from now (as a sign-in reply gives it); the expiry time is
 * kept in milliseconds since the epoch. An empty or null expiresIn leaves the expiry at 0.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null && expiresIn.length() > 0) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
