/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: the app reports each screen's resume and
 * pause to an analytics service. That service is not rebuilt, so both calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
