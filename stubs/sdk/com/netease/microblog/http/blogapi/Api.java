/*
 * Stand-in for the NetEase microblog SDK's Api (post a message). The social service is not rebuilt
 * and nothing goes over the network: doSendblog accepts the post, returning true when the text is
 * not empty and false otherwise.
 */
package com.netease.microblog.http.blogapi;

public class Api {
	private static final Api sInstance = new Api();

	public static Api getInstance() {
		return sInstance;
	}

	public boolean doSendblog(String content) {
		return content != null && content.length() > 0;
	}
}
