/*
 * Stand-in for the Tencent Weibo SDK's TAPI (post a message). The social service is not rebuilt and
 * nothing goes over the network: add() accepts the post and returns the JSON reply text, computed
 * from the call:
 * - accepted: {"ret":0,"msg":"ok","errcode":0,"data":{"id":"n","time":seconds,"text":content}}
 * - no oauth or no access token: {"ret":3,"msg":"no access token","errcode":1}
 * - empty content: {"ret":1,"msg":"empty content","errcode":2}
 * format and clientIp are accepted and not used (the reply is always JSON).
 */
package com.tencent.weibo.api;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	private static final AtomicLong sLastId = new AtomicLong();

	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oauth, String format, String content, String clientIp) throws Exception {
		JSONObject reply = new JSONObject();
		if (oauth == null || oauth.getAccessToken() == null || oauth.getAccessToken().length() == 0) {
			reply.put("ret", 3);
			reply.put("msg", "no access token");
			reply.put("errcode", 1);
		} else if (content == null || content.length() == 0) {
			reply.put("ret", 1);
			reply.put("msg", "empty content");
			reply.put("errcode", 2);
		} else {
			JSONObject data = new JSONObject();
			data.put("id", String.valueOf(sLastId.incrementAndGet()));
			data.put("time", System.currentTimeMillis() / 1000);
			data.put("text", content);
			reply.put("ret", 0);
			reply.put("msg", "ok");
			reply.put("errcode", 0);
			reply.put("data", data);
		}
		return reply.toString();
	}

	public void shutdownConnection() {
	}
}
