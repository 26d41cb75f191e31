package com.renrinex.croplense.searchutils;

/**
 * <Contain some constants used in custom searchable view classes>
 * 
 */
public class CustomSearchableConstants {
	
	public static final String CLICKED_RESULT_ITEM = "clicked_result_item";
	
	/**
	 * Marks a resource id that was never given.
	 */
	public static final int UNSET_RESOURCES = -1;
}
