/*
 * Contract for a sender that queues outgoing text and reports incoming text to a resolver.
 */
package com.welvitro.tcpMessaging;

public interface IMessageSender {

	public void setMessageReciever(IRequestResolver messageReciever);

	public void addMessage(String message);

	public void stop();
}
