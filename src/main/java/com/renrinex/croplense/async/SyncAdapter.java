/*
 * An empty class with no fields and only a no-argument constructor.
 */
package com.renrinex.croplense.async;

public class SyncAdapter {

	public SyncAdapter() {
	}

}
