/*
 * Holds two fixed lookup tables that are filled once in a static block. The first lists the names
 * of types whose values are written as plain text. The second maps wrapper and text interface
 * names to primitive or String names. contains asks whether a name is in the first table, and
 * getSimpleClassMirror translates a name through the second.
 */
package com.welvitro.playing.v2;

import android.text.Editable;

import java.util.HashMap;
import java.util.HashSet;

public class SimpleClassSet
{
	/**
	 * Names as Class.getName gives them, so char[] is stored as "[C"; java.lang.String is not
	 * listed.
	 */
	protected static HashSet<String> simpleSerialyzebleClasses = new HashSet<String>();
	protected static HashMap<String, String> classMirrors = new HashMap<String, String>();
	

	/**
	 * Returns the mapped name or the input unchanged: "java.lang.Integer" gives "int", while
	 * "java.lang.String" stays as it is.
	 */
	public static String getSimpleClassMirror(String originalClassName)
	{
		String result = originalClassName;
		if(classMirrors.containsKey(originalClassName))
		{
			result = classMirrors.get(originalClassName);
		}
		return result;
	}
	
	public static boolean contains(String className)
	{
		return simpleSerialyzebleClasses.contains(className);
	}
	
	
	/**
	 * Runs at class load, so both tables are full before any lookup.
	 */
	static
	{
		initSimpleClases();
		initClassMirrors();
	}
	
	protected static void initSimpleClases()
	{
		simpleSerialyzebleClasses.add(void.class.getName());
		
		simpleSerialyzebleClasses.add(boolean.class.getName());
		simpleSerialyzebleClasses.add(byte.class.getName());
		simpleSerialyzebleClasses.add(short.class.getName());
		simpleSerialyzebleClasses.add(int.class.getName());
		simpleSerialyzebleClasses.add(long.class.getName());
		simpleSerialyzebleClasses.add(float.class.getName());
		simpleSerialyzebleClasses.add(double.class.getName());
		simpleSerialyzebleClasses.add(char.class.getName());
		simpleSerialyzebleClasses.add(char[].class.getName());
		
	}
	
	protected static void initClassMirrors()
	{
		classMirrors.put(Boolean.class.getName(), boolean.class.getName());
		classMirrors.put(Byte.class.getName(), byte.class.getName());
		classMirrors.put(Character.class.getName(), char.class.getName());
		classMirrors.put(Short.class.getName(), short.class.getName());
		classMirrors.put(Integer.class.getName(), int.class.getName());
		classMirrors.put(Long.class.getName(), long.class.getName());
		classMirrors.put(Float.class.getName(), float.class.getName());
		classMirrors.put(Double.class.getName(), double.class.getName());
		// Both text interfaces map to the String name.
		classMirrors.put(CharSequence.class.getName(), String.class.getName());
		classMirrors.put(Editable.class.getName(), String.class.getName());
	}
}
