/*
 * Stand-in for Crashlytics (com.crashlytics.android), written from the app's one call
 * (SplashActivity: Crashlytics.start(this)). Crash reporting is not rebuilt: nothing is collected
 * or sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
