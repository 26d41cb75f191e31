/*
 * Holds one decoded command: the target object ID, the member name, and matching lists of
 * parameter type names and string values. initParams must run before params is read. It parses
 * each value by its type name, then replaces each "object" type with the runtime class name of its
 * parsed value.
 */
package com.welvitro.playing.v2.objects;

import com.welvitro.playing.v2.String2ClassConverter;

import java.util.ArrayList;

public class ObjectCommand {
	public InvKind invKind;
	public MemberType memType;
	public int ObjectID;
	public String name;
	public ArrayList<String> paramVals = new ArrayList<String>();
	public ArrayList<String> paramTypes = new ArrayList<String>();
	public Object[] params;
	public void initParams(){
		// Both lists are indexed together here and in replaceObjectTypes, so they must be the same
		// length.
		int paramCount = paramVals.size();
		params = new Object[paramCount];
		for(int i=0; i< paramCount; ++i){
			params[i] = String2ClassConverter.ParseValue(paramTypes.get(i), paramVals.get(i));
		}
		replaceObjectTypes();
	}
	// process paramTypes and replace "object" type to classes of real objects
	private void replaceObjectTypes(){
		int paramCount = paramTypes.size();
		for(int i = 0; i< paramCount; ++i){
			// A null value keeps the "object" type, because it has no runtime class to report.
			if(paramTypes.get(i).equals("object") && params[i] != null){
				paramTypes.set(i, params[i].getClass().getName());
			}
		}
	}
	
	public enum InvKind{
		DIRECT,
		SYNTHETIC,
		COMMON
	}
	
	public enum MemberType{
		FIELD,
		METHOD,
	}

	
}
