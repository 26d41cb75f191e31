/*
 * Converts numbers between wrapper types with range checks, and maps primitive classes to their
 * wrapper classes.
 */
package com.welvitro.playing.v2;

import java.util.HashMap;

public class NumericValueCaster {
	/**
	 * Primitive class to wrapper class, for example int.class to Integer.class.
	 */
	static HashMap<Class<?>, Class<?>> mTypeEquivalents;
	static{
		mTypeEquivalents = new HashMap<Class<?>, Class<?>>();
		mTypeEquivalents.put(byte.class, Byte.class);
		mTypeEquivalents.put(short.class, Short.class);
		mTypeEquivalents.put(int.class, Integer.class);
		mTypeEquivalents.put(long.class, Long.class);
		mTypeEquivalents.put(float.class, Float.class);
		mTypeEquivalents.put(double.class, Double.class);
		mTypeEquivalents.put(char.class, Character.class);
		mTypeEquivalents.put(boolean.class, Boolean.class);
	}
	
	/**
	 * Thrown when a value does not fit the target type. argIndex starts at 0 and is a public field
	 * a caller can set.
	 */
	public static class TypeOverflowException extends Throwable{
		public int argIndex=0;
	}
	
	/**
	 * Checks the range on the double value, then rounds to the nearest integer for integral
	 * targets: 3.6 to Short gives 4, and 40000 to Short throws. Long and Double are not
	 * range-checked, and any other target class returns null.
	 */
	public static Number cast(Number srcValue, Class<?> destClass) throws TypeOverflowException
	{
		Number result = null;
		double srcDoubleVal = srcValue.doubleValue();
		if(destClass.equals(Short.class))
		{
			if(srcDoubleVal > Short.MAX_VALUE || srcDoubleVal < Short.MIN_VALUE) throw new TypeOverflowException();
			result = (short)Math.round(srcDoubleVal);
		}
		else if(destClass.equals(Byte.class))
		{
			if(srcDoubleVal > Byte.MAX_VALUE || srcDoubleVal < Byte.MIN_VALUE) throw new TypeOverflowException();
			result = (byte)Math.round(srcDoubleVal);	
		}
		else if(destClass.equals(Integer.class))
		{
			if(srcDoubleVal > Integer.MAX_VALUE || srcDoubleVal < Integer.MIN_VALUE) throw new TypeOverflowException();
			result = (int)Math.round(srcDoubleVal);
		}
		else if(destClass.equals(Long.class))
		{
			// For a Double source, longValue drops the fraction instead of rounding, so 3.6 gives
			// 3.
			result = srcValue.longValue();
		}
		else if(destClass.equals(Float.class))
		{
			// The lower bound is -Float.MAX_VALUE, because Float.MIN_VALUE is the smallest
			// positive float.
			if(srcDoubleVal > Float.MAX_VALUE || srcDoubleVal < -Float.MAX_VALUE) throw new TypeOverflowException();
			result = srcValue.floatValue();
		}
		else if(destClass.equals(Double.class))
		{
			result = srcValue.doubleValue();
		}
		return result;
	}
	
	/**
	 * Returns null for any class not in the map, wrappers included.
	 */
	public static Class<?> findLangEquivalent(Class<?> clazz)
	{
		return mTypeEquivalents.get(clazz);
	}
	
	
}
