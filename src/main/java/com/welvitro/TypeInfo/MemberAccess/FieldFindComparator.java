package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.util.Comparator;

class FieldFindComparator implements Comparator<Field>
{
	
	/**
	 * Name by which array will be compared.
	 */
	private String mFindedFieldString;
	
	/**
	 * Field find comparator. Provide comparing between field and string specified by 
	 * @param findedName, this comparer was made to find field by name!
	 * @param findedName name by which we proform field searching
	 */
	public FieldFindComparator(String findedName)
	{
		mFindedFieldString = findedName;
	}

	
	/**
	 * Used as a binarySearch comparator: lhs is the array element and rhs the ignored null key.
	 * Its order must agree with FieldComparer.
	 */
	public int compare(Field lhs, Field rhs) 
	{
		if(lhs == null)
			throw new NullPointerException();
		
		if(lhs.getName().length() != mFindedFieldString.length())
        {
        	return mFindedFieldString.length() > lhs.getName().length() ? 1 : -1;
        }
        else
        {
        	return lhs.getName().compareToIgnoreCase(mFindedFieldString);
        }
	}

}
