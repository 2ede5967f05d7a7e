/*
 * Stand-in for the NetEase microblog SDK's Api (post a message). The social service is not rebuilt
 * and nothing goes over the network: doSendblog accepts the post and returns true (the caller reads
 * no result).
 */
package com.netease.microblog.http.blogapi;

public class Api {
	private static final Api sInstance = new Api();

	public static Api getInstance() {
		return sInstance;
	}

	public boolean doSendblog(String content) {
		return true;
	}
}
