/*
 * Lazily creates one shared ObjectCacheStorage on the first call and returns that same instance on
 * every later call.
 */
package com.welvitro.objectscache;

public abstract class ObjectCache {
	
	private static ObjectCacheStorage mStorage = null;

	public static ObjectCacheStorage getDefaultStorage() {
		if(mStorage == null) {
			mStorage = new ObjectCacheStorage();
		}
		
		return mStorage;
	}
	
}
