/*
 * Package-private PlayException subtype with no state of its own.
 */
package com.welvitro.playing.v2;

class ViewNotFoundException extends PlayException {
	private static final long serialVersionUID = 1L;
}
