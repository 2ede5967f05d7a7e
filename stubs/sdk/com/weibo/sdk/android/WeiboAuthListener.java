/**
 * Stand-in for the Sina Weibo SDK's sign-in listener: told of the token that the sign-in gives
 * ("access_token", "expires_in" in seconds), or that the user gave up.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * This listener has only two callbacks, while the SDK's listener also reports sign-in errors.
 */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();
}
