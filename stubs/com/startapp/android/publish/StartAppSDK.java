/*
 * Stand-in for the StartApp ad SDK's StartAppSDK, which is not rebuilt here: init accepts the ids
 * and starts no ad service.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId,
			boolean returnAds) {
	}
}
