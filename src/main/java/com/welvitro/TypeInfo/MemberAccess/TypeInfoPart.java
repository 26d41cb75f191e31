/*
 * One class's methods and fields, either all declared or only name matches; null until set.
 */
package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TypeInfoPart
{
	public Method[] methods;
	public Field[] fields;
	
	public TypeInfoPart()
	{
		methods = null;
		fields = null;
	}
}
