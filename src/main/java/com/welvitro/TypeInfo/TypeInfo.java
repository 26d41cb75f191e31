/*
 * Holds a class name, its parent name and collected methods and fields.
 */
package com.welvitro.TypeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TypeInfo
{
	public ArrayList<Method> 			m_metods 		= new ArrayList<Method>();
	public ArrayList<Field> 			m_fields 		= new ArrayList<Field>();
	public String 				m_ClassName 	= "";
	public String 				m_ParentCalssName = "";
	
	/**
	 * Ordinals Private 0, Protected 1, Public 2 are what the serializer writes.
	 */
	public enum AccessLevel
	{
		Private,
		Protected,
		Public
	}	
};
