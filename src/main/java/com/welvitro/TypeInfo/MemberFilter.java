/*
 * Decides which reflected methods and fields a collection keeps.
 */
package com.welvitro.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface MemberFilter
{
	public boolean check(Method method);
	public boolean check(Field field);
}
