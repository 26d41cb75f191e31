package com.welvitro.TypeInfo.MemberAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class FieldByNameFinder 
{
	/**
	 *  search field and only fields
	 */
	public static Field findFieldByName(Class<?> cls, String fieldName)
	{
		Field targetField = null;
		
		//find all fields and methods by name of searched field
		ArrayList<TypeInfoPart> membersWithName = new ArrayList<TypeInfoPart>();
		ArrayList<Class<?> > classHierarhy = MemberFindHelper.extractClassHierarhy(cls);
		MemberFindHelper.findMembersInHierarhy(fieldName, membersWithName, classHierarhy);
		
		//find some field in first record in candidate list - top most class in hierarhy
		if(membersWithName.size() > 0)
		{
			// Entry 0 is the topmost class declaring any case-insensitive match; if it has only
			// methods, no field is taken from lower classes here.
			TypeInfoPart targetTypePart = membersWithName.get(0);
			
			if(targetTypePart.fields.length > 0)
			{
				// pick the first field after sorting the matching fields
				Arrays.sort(targetTypePart.fields, new FieldComparer());
				
				targetField = targetTypePart.fields[0];
			}
		}
		
		
		
		//search for indexed memers
		if(targetField == null)
		{
			IndexedNameInfo originalName = MemberFindHelper.restoreOriginalNameFromIndexed(fieldName);
			if(originalName != null)
			{
				membersWithName.clear();
				MemberFindHelper.findMembersInHierarhy(originalName.originalName, membersWithName,classHierarhy);
				if(membersWithName.size() > 0 )
				{
					MethodFieldVariant indexedMember = MemberFindHelper.findMemberWithIndex(membersWithName,originalName.index);
				
					if(indexedMember.field != null)
					{
						targetField = indexedMember.field;
					}
				}
			}
		}

		return targetField;
	}
}
