/*
 * Stand-in for the Tencent Weibo SDK's TAPI (post a message). The social service is not rebuilt and
 * nothing goes over the network: add() accepts the post and returns no reply text (null; the caller
 * reads none). format and clientIp are accepted and not used.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {

	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oauth, String format, String content, String clientIp) throws Exception {
		return null;
	}

	public void shutdownConnection() {
	}
}
