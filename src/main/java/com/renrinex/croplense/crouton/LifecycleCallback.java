package com.renrinex.croplense.crouton;

/**
 * Used to trigger events when a {@link Crouton} changes state.
 */
public interface LifecycleCallback {

	/**
	 * Triggered, when the {@link Crouton} has completed the displaying
	 * animation.
	 */
	public void onDisplayed();

	/**
	 * Triggered, when the {@link Crouton} was removed from the screen after the
	 * displaying animation ended.
	 */
	public void onRemoved();
}
