/*
 * Total ordering of methods used to pick overloads by position: longest name, then case-sensitive
 * name, then parameter count, parameter types and return type.
 */
package com.welvitro.TypeInfo;

import java.lang.reflect.Method;
import java.util.Comparator;

public class MethodComparer implements Comparator<Method> 
{
	public int compare(Method lhs, Method rhs) 
	{
		// Equal methods return 0 before the ordering rules run.
		if(lhs.equals(rhs))
			return 0;
		else
		if(less(lhs,rhs))
			return -1;
		else
			return 1;
	}
	
	private boolean less(Method met1, Method met2) 
	{
		//compare lengths and alphabetic order
		if(met1.getName().length() != met2.getName().length())
			return met1.getName().length() > met2.getName().length();
		else
		{
			int compareNamesResult = met1.getName().compareTo(met2.getName());
			
			if(compareNamesResult != 0)
				return compareNamesResult < 0;
			else
			{
				final Class<?>[] args1 = met1.getParameterTypes();
				final Class<?>[] args2 = met2.getParameterTypes();
				// Same name: fewer parameters first, e.g. f(int) before f(int,int).
				if(args1.length == args2.length)
				{
					boolean argTypesEquals = true;
					for(int argIndex=0; argIndex< args1.length; argIndex++ )
					{
						// Parameter types compare by binary class name; the first differing
						// position decides.
						int compareArgTypeResult = args1[argIndex].getName().compareTo(args2[argIndex].getName());
						if(compareArgTypeResult != 0)
						{
							argTypesEquals = false;
							return compareArgTypeResult < 0;
						}
					}
					
					if(argTypesEquals)
					{
						// Identical parameter lists fall back to return-type name.
						int compareRetTypesResult = met1.getReturnType().getName().compareTo(met2.getReturnType().getName());
						return compareRetTypesResult < 0;
					}
				}
				else
				{
					return args1.length < args2.length;
				}
			}
		}
		return false;
	}
}
