/*
 * Resolves type names sent as text to Class objects, and parses value text into boxed values of
 * those types. Primitive and unsigned names go through a fixed table, because Class.forName cannot
 * resolve primitive names. Any other name falls back to Class.forName.
 */
package com.welvitro.playing.v2;

import com.welvitro.objectscache.ObjectCache;

import java.util.HashMap;

public class String2ClassConverter {
    static HashMap<String, Class<?>> mTypeMap;
    static 
    {
    	mTypeMap = new HashMap<String, Class<?>>();
    	mTypeMap.put("void", void.class);
    	mTypeMap.put("boolean", boolean.class);
    	mTypeMap.put("byte", byte.class);
    	mTypeMap.put("short", short.class);
    	mTypeMap.put("int", int.class);
    	mTypeMap.put("long", long.class);
    	mTypeMap.put("char", char.class);
    	// Unsigned names map to the signed primitive of the same width.
    	mTypeMap.put("ubyte", byte.class);
    	mTypeMap.put("ushort", short.class);
    	mTypeMap.put("uint", int.class);
    	mTypeMap.put("float", float.class);
    	mTypeMap.put("double", double.class);
    }
    /**
     * Returns null when the name is neither in the table nor loadable.
     */
    public static Class<?> classFromString(String classString)
    {
    	Class<?> result = mTypeMap.get(classString);
   
    	if(result != null) return result;

		result = null;
    	try {
			result = Class.forName(classString);
		} catch (ClassNotFoundException e) {
			result = null;
		}
		return result;
    	
    }
    
    /**
     * Unmatched types give null, and numeric text that does not parse throws
     * NumberFormatException; since ubyte uses parseByte, "200" throws. boolean is true only for
     * "true" in any case, an empty char value becomes a space, and object looks up a cached object
     * by its integer id.
     */
    public static Object ParseValue(String type, String s)
    {
		Object o = null;
		if("byte".equals(type) || "ubyte".equals(type))
			o = Byte.parseByte(s);
		
		else if("short".equals(type) || "ushort".equals(type))
			o = Short.parseShort(s);
		
		else if("int".equals(type) || "uint".equals(type))
			o = Integer.parseInt(s);
		
		else if("long".equals(type))
			o = Long.parseLong(s);
		
		else if("boolean".equals(type))
			o =  Boolean.parseBoolean(s);
		
		else if("char".equals(type))
			o = s.length() >= 1 ? Character.valueOf(s.charAt(0)) : Character.valueOf(' ');
		
		else if("java.lang.String".equals(type))
			o =  s;
		
		else if("float".equals(type))
			o =  Float.parseFloat(s);
		
		else if("double".equals(type))
			o =  Double.parseDouble(s);
		
		else if("object".equals(type))
			o = ObjectCache.getDefaultStorage().getCachedObject(Integer.parseInt(s));
		return o;
    }
}
