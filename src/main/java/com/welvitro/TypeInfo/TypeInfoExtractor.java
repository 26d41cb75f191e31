package com.welvitro.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class TypeInfoExtractor
{
	
	/**
	 * Collects only members declared on objClass itself; inherited members are not included.
	 */
	public TypeInfo extract(Class<?> objClass, MemberFilter filter)
	{
		TypeInfo result = new TypeInfo();

		result.m_ClassName = objClass.getName();
		
		//get super class if available
		Class<?> superclass = objClass.getSuperclass();

		// getSuperclass is null for Object, interfaces, primitives and void, so the parent name
		// stays empty.
		if(superclass != null)
		{
			result.m_ParentCalssName = objClass.getSuperclass().getName();
		}
		else
		{
			result.m_ParentCalssName = "";
		}
		
		//get fields and metods info
		getFields(result, objClass, filter);
		getMetodsInfo(result, objClass, filter);

		return result;
	}
	
	/**
	 * fills methods info into TypeInfo object.	
	 * @param outTypeInfo TypeInfo object needs to be filled out.
	 * @param objClass class whose declared methods are collected.
	 * @param filter filtering elemnts that don't pass the filter 
	 */
	protected void getMetodsInfo(TypeInfo outTypeInfo, Class<?> objClass, MemberFilter filter)
	{
        // getDeclaredMethods returns no particular order, so m_metods follows none either.
        Method[] metods = objClass.getDeclaredMethods();
		
        for ( int i = 0; i < metods.length; i++ ) 
        {
        	if(filter.check(metods[i]))
        		outTypeInfo.m_metods.add(metods[i]);
        }
	}
	
	/**
	 * fills declared field info into TypeInfo object passed as typeInfo param.	
	 * @param typeInfo TypeInfo object needs to be filled out.
	 * @param objClass class whose declared fields are collected.
	 * @param filter filtering elements that don't pass the filter 
	 */
	protected void getFields(TypeInfo typeInfo, Class<?> objClass, MemberFilter filter)
	{
		Field[] allFields = objClass.getDeclaredFields();
		
		if(allFields == null)
			return;
		
		for(int i=0; i<allFields.length; i++)
		{
			// Every field the filter accepts is added, whatever its access level.
			if(filter.check(allFields[i]))
				typeInfo.m_fields.add(allFields[i]);
		}
	}
	
	/**
	 * returns access level of the field
	 * @param f field which access level needs to be retured.
	 * @return TypeInfo.AccessLevel access level of the field f
	 */
	public static TypeInfo.AccessLevel getFieldAccessLevel(Field f)
	{
		// Package-private fields carry none of the three flags and so report Private.
		int fieldModifier = f.getModifiers();
		
		TypeInfo.AccessLevel result = TypeInfo.AccessLevel.Private;
		
		if(Modifier.isPrivate(fieldModifier))
		{
			result = TypeInfo.AccessLevel.Private;
		}
		else
			if(Modifier.isProtected(fieldModifier))
		{
			result = TypeInfo.AccessLevel.Protected;
			}
			else
				if(Modifier.isPublic(fieldModifier))
				{
					result = TypeInfo.AccessLevel.Public;
				}
		
		return result;
	}
}
