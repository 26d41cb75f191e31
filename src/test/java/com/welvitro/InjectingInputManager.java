package com.welvitro;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.concurrent.FutureTask;

/**
 * Robolectric drops the events that Instrumentation.send*Sync injects (the agent's touch, key and
 * text input). This shadow hands them to the app's windows on the main thread, as Android's input
 * dispatcher would.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class InjectingInputManager extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) throws Exception {
		FutureTask<Boolean> dispatch = new FutureTask<Boolean>(() -> ShadowUiAutomation.injectInputEvent(event));
		new Handler(Looper.getMainLooper()).post(dispatch);
		return dispatch.get();
	}
}
