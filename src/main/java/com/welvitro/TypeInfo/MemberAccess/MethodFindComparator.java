package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodFindComparator implements Comparator<Method>
{
	/**
	 * string by which list array will be compared.
	 */
	private String mFindedString;
	
	/**
	 * Method find comparator. Provide comparing between method name and string specified by 
	 * @param findedName
	 */
	public MethodFindComparator(String findedName)
	{
		mFindedString = findedName; 
	}

	
	/**
	 * binarySearch passes the array element as lhs and the null key as rhs; the order mirrors
	 * MethodsortComparator.
	 */
	public int compare(Method lhs, Method rhs) 
	{
		if(lhs == null)
			throw new NullPointerException();
		
		if(lhs.getName().length() != mFindedString.length())
        {
        	return mFindedString.length() > lhs.getName().length() ? 1 : -1;
        }
        else
        {
        	return lhs.getName().compareToIgnoreCase(mFindedString);
        }
	}

}
