/*
 * Builds log tags by putting a fixed prefix before a class's simple name.
 */
package com.renrinex.croplense.pushxmpp;

public class LogUtil {

	private static final String LOG_PREFIX = "logconst";

	public static String makeLogTag(Class classObject) {
		return LOG_PREFIX + classObject.getSimpleName();
	}
}
