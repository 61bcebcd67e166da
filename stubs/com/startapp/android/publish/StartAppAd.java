/*
 * Stand-in for the StartApp ad SDK's StartAppAd, which is not rebuilt here: it keeps just the
 * members MainActivity calls and shows no ad.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/** Shows no splash screen. */
	public static void showSplash(Activity activity, Bundle savedInstanceState,
			SplashConfig splashConfig) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Shows no ad on leaving; the activity goes on with its own back handling. */
	public void onBackPressed() {
	}
}
