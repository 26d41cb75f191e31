/*
 * Orders fields with equal-length names by case-sensitive name.
 */
package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.util.Comparator;

class FieldCaseSensitiveComparator implements Comparator<Field> 
{
    public int compare(Field lhs, Field rhs) 
    {
        // Precondition: equal lengths; otherwise NullPointerException is thrown.
        if(lhs.getName().length() != rhs.getName().length())
        {
        	// length value shoud be equal at this step.
        	throw new NullPointerException();
        }
        else
        {
        	// Uppercase sorts first, so "Value" precedes "value".
        	return lhs.getName().compareTo(rhs.getName());
        }
    }
}
