package com.renrinex.croplense.async;

/**
 * The listener interface for receiving onComplete events.
 */
public interface OnCompleteListener {

	/**
	 * On complete.
	 * 
	 * @param result
	 *            the result
	 */
	public void onComplete(String result);
}
