/*
 * Member filter that accepts every field and every method except synthetic ones the compiler
 * generates.
 */
package com.welvitro.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AllMethodsFilter implements MemberFilter {
	
	public boolean check(Method method)
	{
		return method.isSynthetic() == false;
	}
	
	public boolean check(Field field)
	{
		return true;
	}
	
}
