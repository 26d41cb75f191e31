/*
 * Registers the lifecycle callbacks with the application once; the static flag makes later
 * Initialize calls do nothing.
 */
package com.welvitro.uibinder;

import android.app.Application;

public abstract class Binder {

	public static void Initialize(Application application) {
		if (!mIsBinded) {
			application
					.registerActivityLifecycleCallbacks(new ActivityLivecycleCallbacks(
							application));
			mIsBinded = true;
		}
	}

	private static boolean mIsBinded = false;
}
