/*
 * Base name and index split from a name like "value_2"; index -1 means unset.
 */
package com.welvitro.TypeInfo.MemberAccess;

public class IndexedNameInfo
{
	public String originalName;
	public int index;
	public IndexedNameInfo()
	{
		originalName = null;
		index = -1;
	}
}
