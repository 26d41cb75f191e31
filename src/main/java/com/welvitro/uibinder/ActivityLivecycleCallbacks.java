/*
 * Keeps input interception tied to the foreground activity. On resume it wraps the window's
 * callback in a WindowCallbacksDispatcher and then hooks UIWatcher, and on pause it undoes both in
 * reverse order. Other lifecycle events are ignored.
 */
package com.welvitro.uibinder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import com.welvitro.EventInterceptor.UIWatcher;

public class ActivityLivecycleCallbacks implements
		Application.ActivityLifecycleCallbacks {

	private Application mApplication;

	private void InstallWindowHooks(Activity activity) {
		Window currentWindow = activity.getWindow();
		Window.Callback innerCallback = currentWindow.getCallback();
		WindowCallbacksDispatcher newCallback = new WindowCallbacksDispatcher(
				activity, innerCallback);
		currentWindow.setCallback(newCallback);
	}

	private void RemoveWindowHooks(Activity activity) {
		Window currentWindow = activity.getWindow();
		Window.Callback currentCallback = currentWindow.getCallback();
		// Only unwraps when the current callback is a WindowCallbacksDispatcher, so a callback
		// installed by other code after resume is left alone.
		if (currentCallback instanceof WindowCallbacksDispatcher) {
			WindowCallbacksDispatcher currentWindowCallback = (WindowCallbacksDispatcher) currentCallback;
			Window.Callback oldCallback = currentWindowCallback.getInner();
			currentWindow.setCallback(oldCallback);
		}
	}

	public ActivityLivecycleCallbacks(Application application) {
		mApplication = application;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Unhooks before removing the wrapper, mirroring the order used on resume.
		UIWatcher.unhook(activity);
		RemoveWindowHooks(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Because it wraps whatever callback is current, paired pause and resume calls leave at
		// most one dispatcher layer.
		InstallWindowHooks(activity);
		UIWatcher.hook(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
}
