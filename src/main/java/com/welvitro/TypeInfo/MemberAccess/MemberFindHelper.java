package com.welvitro.TypeInfo.MemberAccess;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitro.TypeInfo.MethodComparer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class MemberFindHelper 
{
	
	/**
	 * Only class names listed in mCashedClases are cached; entries are never removed.
	 */
	static HashMap<String , TypeInfoPart>  mCachedTypeInfoParts = new HashMap<String , TypeInfoPart >();
	static HashSet<String> mCashedClases = new HashSet<String>();
	
	static
	{
		mCashedClases.add(View.class.getName());
		mCashedClases.add(ViewGroup.class.getName());
		mCashedClases.add(TextView.class.getName());
	}
	
	/**
	 * findes some member (method or field) by provided index from provided hierarhy
	 * @param hierarhy havind from stutct contains all the methods and fields in members of class hierarhy
	 * index looks in order specified in hierarhy
	 * @param index index if member that needs to be found
	 * @return MethodFieldVariant this record contains found member. But it may contains both field or method 
	 */
	public static MethodFieldVariant findMemberWithIndex(ArrayList<TypeInfoPart> hierarhy, int index)
	{
		MethodFieldVariant result = new MethodFieldVariant();

		int passedMembers = 0;
		
		TypeInfoPart typeContainsIndex = null;
		
		
		//find the type where indexed method lays
		for(int hierarhyIndex = 0; hierarhyIndex < hierarhy.size(); hierarhyIndex++)
		{
			TypeInfoPart currType = hierarhy.get(hierarhyIndex);
			
			int thisTypeMemberFound = currType.methods.length + currType.fields.length;
			// >= selects the first type at which the running total reaches index.
			if(thisTypeMemberFound + passedMembers >= index )
			{
				typeContainsIndex = currType;
				break;
			}
			else
			{
				passedMembers += thisTypeMemberFound;
			}
		}
		
		//search in the type
		if(typeContainsIndex != null)
		{
			if(typeContainsIndex.fields.length > 0 )
			{
				int targetFieldIndex = index - passedMembers - 1;
				
				if (targetFieldIndex < typeContainsIndex.fields.length ) 
				{
                    
                   	// Sorts the array inside hierarhy in place; the names match
                   	// case-insensitively, so only case decides the order.
                   	Arrays.sort(typeContainsIndex.fields, new FieldCaseSensitiveComparator());
					
					result.field = typeContainsIndex.fields[targetFieldIndex];
				}
				
				passedMembers += typeContainsIndex.fields.length;
			}
				

			// True only when index lies past this type's fields, so at most one of field and
			// method is set.
			if(passedMembers < index)
			{
				int targetMethodIndex = index - passedMembers - 1;
				
				Arrays.sort(typeContainsIndex.methods, new MethodComparer());
				
				if(targetMethodIndex < typeContainsIndex.methods.length)
				{
					result.method = typeContainsIndex.methods[targetMethodIndex];
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Restore original  name and index from indexd name
	 * @param indexedName name that needs to be restored
	 * @return IndexedNameInfo that contains originall name of member and member index
	 * But only in case when found index expression is greater than 1
	 * null is returned when indexex is eqial to 1 or less that 1
	 */
	public static IndexedNameInfo restoreOriginalNameFromIndexed(String indexedName)
	{
		IndexedNameInfo result = null;
		
		//check if last symbol is underscored number
		
		int lastUnderscore = indexedName.lastIndexOf('_');
		
		// An underscore at position 0 would leave no name, so it is not read as an index. Example:
		// 'text_3' gives 'text' and 3, while 'text_1' and 'text_x' give null.
		if(lastUnderscore > 0)
		{
			String s = indexedName.substring(lastUnderscore+1);
			
			int indexVal = 0;
			
			try 
			{
				indexVal = Integer.parseInt(s);
			} 
			catch(NumberFormatException nfe) 
			{
				indexVal = 0;
			}
			
			//only indices greater than 1 mark an indexed name
			if (indexVal > 1)
			{
				result 	= new IndexedNameInfo();
				result.index 		= indexVal;
				result.originalName = indexedName.substring(0,lastUnderscore);				
			}
		}
		
		return result;
	}
	
	/**
	 * Extracts methods and meber fields with specified name 
	 * @param memberName name by which members will be searched
	 * @param result return array where to put information
	 * @param hierarhy class heratrhy for whitch memberrs will be extracted
	 */
	public static void findMembersInHierarhy(String memberName, ArrayList<TypeInfoPart> result, ArrayList<Class<?>> hierarhy)
	{
		//fill all the array in proper order
		for(int hierarhyLevel = 0; hierarhyLevel < hierarhy.size(); hierarhyLevel++)
		{
			Class<?> currClass = hierarhy.get(hierarhyLevel);
			
			TypeInfoPart currTypeInfoPart = new TypeInfoPart();
			
			//get all the matching methods
			Method[] allMethods = currClass.getDeclaredMethods();
			
			
			ArrayList<Method> interestMethods = new ArrayList<Method>();
			
			for(int methodIndex = 0; methodIndex < allMethods.length; methodIndex++ )
			{
				if(allMethods[methodIndex].getName().equalsIgnoreCase(memberName))
				{
					interestMethods.add(allMethods[methodIndex]);
				}
			}
			
			
			currTypeInfoPart.methods = new Method[interestMethods.size()];
			interestMethods.toArray(currTypeInfoPart.methods);
			
			//get all the matching fields
			Field[] allFields = currClass.getDeclaredFields();
			
			ArrayList<Field> interestFields = new ArrayList<Field>();
			
			for(int fieldIndex = 0; fieldIndex < allFields.length; fieldIndex++ )
			{
				if(allFields[fieldIndex].getName().equalsIgnoreCase(memberName))
				{
					interestFields.add(allFields[fieldIndex]);
				}
			}
			
			currTypeInfoPart.fields = new Field[interestFields.size()]; 
			interestFields.toArray(currTypeInfoPart.fields);
			
			if(currTypeInfoPart.fields.length > 0 || currTypeInfoPart.methods.length > 0  )
			{
				result.add(currTypeInfoPart);
			}
		}
	}
	
	/**
	 * Add class and all parent classes to the class hierarhy
	 * First in the hierarhy will be top most classb. Last = clazz
	 * @param clazz class that need to be added to hierarhy
	 * @return the hierarhy in array
	 */
	public static ArrayList<Class<?>> extractClassHierarhy(Class<?> clazz)
	{
		ArrayList<Class<?>> hierarhy = new ArrayList<Class<?>>();
		
		//get all the level classes			
		for(Class<?> currClass = clazz; currClass != null; currClass = currClass.getSuperclass())
		{
			// For C extending B this ends as [Object, B, C]; an interface yields only itself.
			hierarhy.add(currClass);
		}

		//make sure were started from upper levels			
		Collections.reverse(hierarhy);
		
		return hierarhy;
	}
	
	/**
	 * method receives full information for candidates class hierarhy
	 * @param dest full information about classes
	 * @param hierarhy caries class name hierarhy for which class information will be received
	 */
	public static void getFullinformationFromHierarhy(
			ArrayList<TypeInfoPart> dest,
			ArrayList<Class<?>> hierarhy )
	{
		// Arrays are sorted with MethodsortComparator and FieldComparer because
		// findMemberByNameInFullTypeInfo binary-searches them with the matching find comparators.
		dest.clear();
		
		for(int hierarhyLevel = 0; hierarhyLevel < hierarhy.size(); hierarhyLevel++)
		{
			Class<?> currClass = hierarhy.get(hierarhyLevel);
			
			TypeInfoPart currTypeInfoPart = null;
			
			String currClassName = currClass.getName();
			
			boolean isClassFromCache = mCashedClases.contains(currClassName);
			if(isClassFromCache)
				currTypeInfoPart = mCachedTypeInfoParts.get(currClassName);  
			
			// Cached entries are handed out as the same shared arrays, so callers must not reorder
			// them.
			boolean allreadyCached = (currTypeInfoPart != null);
			
			if(!allreadyCached)
			{
				currTypeInfoPart = new TypeInfoPart();
				
				//get all the methods
				Method[] allMethods = currClass.getDeclaredMethods();
				Arrays.sort(allMethods, new MethodsortComparator());
				currTypeInfoPart.methods = allMethods;
				
				//get all the fields
				Field[] allFields = currClass.getDeclaredFields();
				Arrays.sort(allFields, new FieldComparer());
				
				currTypeInfoPart.fields = allFields ;
				
				// put new record into cache for cacheable classes
				if(isClassFromCache)
				{
					mCachedTypeInfoParts.put(currClassName, currTypeInfoPart);
				}
			}
			else
			{
				currTypeInfoPart = mCachedTypeInfoParts.get(currClassName);
			}
			
			dest.add(currTypeInfoPart);
		}
	}
	
	/**
	 * Returns the index-th (1-based) member named memberName across types in list order. Within a
	 * type, methods are searched only when no field matches. Example: index 3, two fields in the
	 * first type and one method in the second gives that method. Both results stay null when
	 * nothing matches.
	 */
	public static MethodFieldVariant findMemberByNameInFullTypeInfo( 
			ArrayList<TypeInfoPart> fullTypeMembers, 
			String memberName, 
			int index)
	{
		MethodFieldVariant result = new MethodFieldVariant();
		
		int skippedMembers = 0;
		
		for(int typeIndex = 0; typeIndex < fullTypeMembers.size();typeIndex ++)
		{
			TypeInfoPart currType = fullTypeMembers.get(typeIndex);
			
			//try to find field
			Comparator<Field> findFieldcomparator = new FieldFindComparator(memberName);
			// The find comparator ignores the null key; the hit may be anywhere in a run of equal
			// names.
			int findedFieldIndex = Arrays.binarySearch(currType.fields, null, findFieldcomparator );
			
			if(findedFieldIndex >= 0)
			{
				//find all fields with appropriate name
				interval fieldWithsameNameInterval = findApplicableInterval(currType.fields, findedFieldIndex, findFieldcomparator);
				
				if(fieldWithsameNameInterval.count + skippedMembers > (index - 1))
				{
					// Copying before sorting keeps the shared, possibly cached array in the order
					// binarySearch depends on.
					Field[] sameNameFields = Arrays.copyOfRange(currType.fields, fieldWithsameNameInterval.start, fieldWithsameNameInterval.end() + 1);					                   	
                   	Arrays.sort(sameNameFields, new FieldCaseSensitiveComparator());
                   	
                   	result.field = sameNameFields[index - 1 - skippedMembers];
                   	
                   	return result;
				}
				else
				{
					skippedMembers += fieldWithsameNameInterval.count;
				}
			}
			else
			{
				// try to find methods
				
				Comparator<Method> findMethodcomparator = new MethodFindComparator(memberName);
				int findedMethodIndex = Arrays.binarySearch(currType.methods, null, findMethodcomparator);
				
				if(findedMethodIndex >= 0)
				{
					interval methodsWithSameNameInterval = findApplicableInterval(currType.methods, findedMethodIndex, findMethodcomparator);
					
					if(methodsWithSameNameInterval.count + skippedMembers > (index - 1))
					{
						Method[] sameNameMethods = Arrays.copyOfRange(currType.methods, methodsWithSameNameInterval.start, methodsWithSameNameInterval.end() + 1);
						
						// sort methods array using MethodComparer
						// so proper method will be called...
						Arrays.sort(sameNameMethods, new MethodComparer());
						
						
	                   	result.method = sameNameMethods[index - 1 - skippedMembers];
	                   	
	                   	return result;
					}
					else
					{
						skippedMembers += methodsWithSameNameInterval.count;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Widens a binarySearch hit to the whole run comparing equal to the key. Example: matches at
	 * 3, 4 and 5 with a hit at 4 give start 3 and count 3.
	 */
	protected static <T> interval findApplicableInterval(
			T[] srcArray, 
			int inIntervalIndex,
			Comparator<T> comparator)
	{
		interval result = new interval();
		
		//find left bound taking into account submissed value of the index
		int currIndex;
		for(currIndex = inIntervalIndex; currIndex > 0; currIndex--)
		{
			if( !(comparator.compare(srcArray[currIndex -1], null) ==0 ))
					break;
		}
		
		result.start = currIndex;

		//find right bound taking into account submissed value of the index
		for(currIndex = inIntervalIndex; currIndex < srcArray.length - 1; currIndex++)
		{
			if(! (comparator.compare(srcArray[currIndex + 1], null)==0))
					break;

		}

		result.count = currIndex - result.start + 1;
		
		return result;
	}

}
