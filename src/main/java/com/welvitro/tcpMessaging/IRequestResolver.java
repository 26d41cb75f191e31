/*
 * Receives request text through two separate calls that each implementation handles in its own
 * way.
 */
package com.welvitro.tcpMessaging;

public interface IRequestResolver {
	public void resolve(String message);
	public void resolveCompleted(String message);
}
