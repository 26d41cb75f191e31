/*
 * Builds and splits the "name=value;" text that every event uses for its text form.
 */
package com.welvitro.Events;

public class EvToStrHelper {
	public static String makeNameValueString(String name, String Value) {
		return (name + IFromStringReadable.EQUAL + Value + IFromStringReadable.SEPARATOR);
	}

	
	/**
	 * Returns the part after "=" only when the split gives exactly two parts; "Key=" splits into
	 * one part, so it yields an empty string.
	 */
	public static String parseValue(String valString) {
		String[] res = valString.split(IFromStringReadable.EQUAL);
		if (res.length == 2) {
			return res[1];
		} else {
			return "";
		}

	}

	public static String[] getNameVeluePairs(String allValuesStr) {
		return (allValuesStr.split(IFromStringReadable.SEPARATOR));
	}

}
