/*
 * Wraps an activity window's callback and forwards every call to the wrapped one, returning its
 * result unchanged. Key events, touch events and focus changes are first reported to UIWatcher,
 * which sees each such event whether or not the inner callback consumes it. getInner lets the
 * lifecycle code restore the original callback.
 */
package com.welvitro.uibinder;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.welvitro.EventInterceptor.UIWatcher;

import java.util.List;

public class WindowCallbacksDispatcher implements Window.Callback {
	
	private Window.Callback mInner;
	private Activity mCurrentActivity; 
	
	public Window.Callback getInner() {
		return mInner;
	}
	
	
	/**
	 * The inner callback must not be null, since every method calls it unconditionally. The
	 * activity is kept only for focus reports.
	 */
	public WindowCallbacksDispatcher(Activity currentActivity, Window.Callback inner){
		mInner = inner;
		mCurrentActivity  = currentActivity;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {		
		// Generic motion, trackball and shortcut events are only forwarded, so UIWatcher does not
		// see them.
		return mInner.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Down, up and repeat events are all reported before forwarding, since no action filter is
		// applied.
		UIWatcher.onKey(event);		
		return mInner.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return mInner.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return mInner.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every motion event of a gesture is reported, not just the first, because no action
		// filter is applied here.
		UIWatcher.onTouch(event);		
		return mInner.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return mInner.dispatchTrackballEvent(event);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		mInner.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		mInner.onActionModeStarted(mode);
	}

	@Override
	public void onAttachedToWindow() {
		mInner.onAttachedToWindow();
	}

	@Override
	public void onContentChanged() {
		mInner.onContentChanged();
	}

	/**
	 * Menu and panel calls pass through unchanged, so the app's menus behave as they would without
	 * the wrapper.
	 */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {		
		return mInner.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return mInner.onCreatePanelView(featureId);
	}

	@Override
	public void onDetachedFromWindow() {
		mInner.onDetachedFromWindow();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return mInner.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return mInner.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		mInner.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return mInner.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return mInner.onSearchRequested();
	}

	/**
	 * The overloads taking a SearchEvent or an action mode type, and the keyboard shortcut and
	 * pointer capture callbacks, are forwarded the same way as the older callbacks.
	 */
	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return mInner.onSearchRequested(searchEvent);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		mInner.onWindowAttributesChanged(attrs);		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Passes the stored activity so the watcher knows which window gained or lost focus.
		UIWatcher.onFocusedChange( hasFocus, mCurrentActivity );
		mInner.onWindowFocusChanged(hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return mInner.onWindowStartingActionMode(callback);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return mInner.onWindowStartingActionMode(callback, type);
	}

	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
		mInner.onProvideKeyboardShortcuts(data, menu, deviceId);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		mInner.onPointerCaptureChanged(hasCapture);
	}
}
