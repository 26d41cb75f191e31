/*
 * Checked exception with no state of its own, used as the base for play errors.
 */
package com.welvitro.playing.v2;

public class PlayException extends Exception {
	private static final long serialVersionUID = 1L;
}
