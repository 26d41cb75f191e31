/*
 * Builds outgoing messages by putting a tag before the payload; for example, makeUITReeMsg("x")
 * gives "<UITREE>x", and the disconnect message is the bare tag.
 */
package com.welvitro.tcpMessaging;

public class NetMessagePreprocessor {
	private static final String ACTIONS_SET_TAG = "<SCRIPT>";
	private static final String UI_TREE_TAG = "<UITREE>";
	private static final String DISCONNECT_TAG = "<DISCONNECT>";

	public static String makeUITReeMsg(String msg) {
		return UI_TREE_TAG + msg;
	}

	public static String makeActionSetMsg(String msg) {
		return ACTIONS_SET_TAG + msg;
	}

	public static String makeDisconnectMsg() {
		return DISCONNECT_TAG;
	}
}
