/*
 * Orders fields longest name first, then by name ignoring case.
 */
package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.util.Comparator;

class FieldComparer implements Comparator<Field> {
    public int compare(Field lhs, Field rhs) 
    {
        if(lhs.getName().length() != rhs.getName().length())
        {
        	// E.g. "count" (5) against "id" (2) returns -1, so "count" comes first.
        	return rhs.getName().length() > lhs.getName().length() ? 1 : -1;
        }
        else
        {
        	return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
