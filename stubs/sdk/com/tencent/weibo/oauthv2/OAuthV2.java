/*
 * Stand-in for the Tencent Weibo SDK's OAuthV2: the result of a Tencent sign-in, passed between
 * screens as a Serializable extra ("oauth") and handed to TAPI.add. Only the access token is kept.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
