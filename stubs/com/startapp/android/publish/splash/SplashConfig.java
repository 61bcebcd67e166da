/*
 * Stand-in for the StartApp ad SDK's SplashConfig, which is not rebuilt here: it takes the logo
 * that MainActivity sets, for a splash that the stand-in never shows.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

	public SplashConfig setLogo(int logo) {
		return this;
	}
}
