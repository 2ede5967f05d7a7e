/*
 * Saves a Weibo token string and its expiry time in a private preferences file, and rebuilds an
 * Oauth2AccessToken from them. readAccessToken falls back to the getString/getLong defaults when
 * nothing has been saved, which gives an expiry of 0.
 */
package sup.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存、读取新浪微博的登录令牌（令牌和到期时间）
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so a read made straight after this call sees the new
		// values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(pref.getString("token", ""), "");
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
