/**
 * Stand-in for the Sina Weibo SDK's sign-in. The sign-in service is not rebuilt: authorize signs the
 * user in at once and hands the listener a new token, valid for a day, that the StatusesAPI stand-in
 * accepts.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Here authorize never calls onCancel, which the SDK's sign-in dialog calls when the user closes
 * it.
 */
public class Weibo {
	private static final Weibo INSTANCE = new Weibo();

	public static Weibo getInstance() {
		return INSTANCE;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "signed-in-" + System.currentTimeMillis());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
