/*
 * Sorts methods longest name first, then by name ignoring case; name-based binary searches over
 * the sorted array rely on this order.
 */
package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodsortComparator implements Comparator<Method> 
{
    public int compare(Method lhs, Method rhs) 
    {
    	
    	
        if(lhs.getName().length() != rhs.getName().length())
        {
        	return rhs.getName().length() > lhs.getName().length() ? 1 : -1;
        }
        else
        {
        	return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
