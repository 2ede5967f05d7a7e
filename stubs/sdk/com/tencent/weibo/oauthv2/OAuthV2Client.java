/**
 * Stand-in for the Tencent Weibo SDK's sign-in. The sign-in service is not rebuilt: authorize signs the
 * user in at once and gives the OAuthV2 a new access token that the TAPI stand-in accepts.
 */
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {
	public static void authorize(OAuthV2 oauth) {
		oauth.setAccessToken("signed-in-" + System.currentTimeMillis());
	}
}
