/*
 * Stores objects under integer IDs and keeps a reference count for each ID. Attaching an object
 * that is already stored reuses its ID and raises the count. Detaching lowers the count and
 * removes the entry when the count would drop below one. Two SparseArrays keyed by the same ID
 * hold the object and its count, and attach, detach and clear update both of them together. IDs
 * start at a random multiple of 10000 and increase by one for each newly stored object.
 */
package com.welvitro.objectscache;

import android.util.Log;
import android.util.SparseArray;

import java.util.Random;

public class ObjectCacheStorage{
	private boolean DEBUG_OBJECTS_STORAGE = false;
	private SparseArray<Object> mObjects = new SparseArray<Object>();
	private SparseArray<Integer> mRefCount = new SparseArray<Integer>();
	private int mNextID;
	
	public static final int INVALID_ID = -1;
	
	public ObjectCacheStorage() {
		mNextID = initNextID();
	}
	
	private int initNextID() {
		Random generator = new Random(System.currentTimeMillis());
	    // nextInt(10000) yields 0..9999, so the first ID is a multiple of 10000 between 0 and
	    // 99990000; for example, a draw of 42 gives 420000.
	    return generator.nextInt(10000)*10000;
	}
	
	private int getKeyOf(Object value) {
	  // SparseArray.indexOfValue scans the values linearly and compares them with ==, so only the
	  // same instance matches, not an equal object.
	  int keyIndex = mObjects.indexOfValue(value);
	  return keyIndex < 0 ? INVALID_ID : mObjects.keyAt(keyIndex);
	}
	
	
	
	/**
	 * A null target returns 0 and stores nothing. Otherwise it returns the object's existing ID,
	 * or a new one.
	 */
	public int attachObject(Object target) {
		if(target == null) {
			return 0;
		}
		
		int id = getKeyOf(target);
		if(id != INVALID_ID) {
		  int newRefCount = mRefCount.get(id);
	      mRefCount.put(id, ++newRefCount);
	      if(DEBUG_OBJECTS_STORAGE)Log.d("ObjectCacheStorage", "++ [" + target.getClass().getSimpleName() + " id: " + id + "] refC: " + newRefCount + " objCount: " + mObjects.size());
      } else {
    	mRefCount.put(mNextID, 1);    
      	mObjects.put(mNextID, target);
      	if(DEBUG_OBJECTS_STORAGE)Log.d("ObjectCacheStorage", "++ [" + target.getClass().getSimpleName() + " id: " + mNextID + "] refC: 1 objCount: " + mObjects.size());        
        // The current ID is returned and the counter then advances, so the next new object gets
        // the following number.
        return mNextID++;
	  }
	  return id;
   }
	
	/**
	 * An unknown ID returns false. At a count of 1, both the object and its count are removed
	 * instead of being decremented to 0.
	 */
	public boolean detachObject(int ID) {
		if(mObjects.indexOfKey(ID) >= 0) {
			Object target = getCachedObject(ID);
			int refCount = mRefCount.get(ID);
			if(refCount > 1) {
			  mRefCount.put(ID, --refCount);
			  if(DEBUG_OBJECTS_STORAGE)Log.d("ObjectCacheStorage", "-- [" + target.getClass().getSimpleName() + " id: " + ID + "] refC: " + refCount + " objCount: " + mObjects.size());				
			} else {
			  if(DEBUG_OBJECTS_STORAGE)Log.d("ObjectCacheStorage", "-- [" + target.getClass().getSimpleName() + " id: " + ID + "] refC: 0 objCount: " + (mObjects.size() - 1));
			  mObjects.remove(ID);
			  mRefCount.remove(ID);
			}
			return true;
	    }
		return false;
	}
	
	public boolean detachObject(Object target) {
		 int id = getKeyOf(target);
		 // The short-circuit keeps INVALID_ID from being passed on as a key.
		 return (id != INVALID_ID) && detachObject(id);
	}
	
	public int findCachedObject(Object target) {
		int res = getKeyOf(target);
		return res >= 0?res:ObjectCacheStorage.INVALID_ID;
	}
	
	public boolean hasObject(int ID) {
		// This works as a presence test because attachObject never stores null values.
		return mObjects.get(ID, null) != null;
	}
	
	public Object getCachedObject(int ID) {
		Object toRet = mObjects.get(ID, null); 
		if(DEBUG_OBJECTS_STORAGE && toRet == null) Log.d("ObjectCacheStorage", "NA [" + ID + "]");
		return toRet;
	}
	
    public void clear() {
		mObjects.clear();
		mRefCount.clear();
	}
}
