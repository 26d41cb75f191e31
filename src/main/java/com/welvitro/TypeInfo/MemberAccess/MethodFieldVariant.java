/*
 * Lookup result: a method or a field; both null means nothing matched.
 */
package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MethodFieldVariant
{
	public Method method;
	public Field field;
	public MethodFieldVariant()
	{
		method = null;
		field = null;
	}
}
