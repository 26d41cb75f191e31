/*
 * Runs a single-threaded TCP client loop. run connects to the host, then alternately polls the
 * socket for received text, which goes to the resolver's resolve, and sends at most one queued
 * message, sleeping 100 ms between rounds. Other threads feed it through addMessage and end it
 * with stop, after which the loop keeps going until the queue is empty and then closes the socket.
 * If the connection fails, the loop never runs.
 */
package com.welvitro.tcpMessaging;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;

public class MessageSender implements Runnable, IMessageSender {

	/**
	 * Used as the connect timeout in milliseconds, not as a read timeout.
	 */
	private static final int SO_TIMEOUT = 500;

	// The peer address comes from the system property "welvitro.host.address"; the default is the
	// Android emulator's alias for the development machine.
	private static final String DEST_ADRESS = System.getProperty("welvitro.host.address", "10.0.2.2");
	private IRequestResolver messageReciever;
	/**
	 * Capacity is 32, and add throws IllegalStateException when the queue is full, so a producer
	 * faster than one message per 100 ms round eventually fails.
	 */
	private ArrayBlockingQueue<String> messageList = new ArrayBlockingQueue<String>(
			32);
	private int mPortNumber;
	boolean mIsStopRequested;
	private Socket mSocket;
	private BufferedWriter mSocketWriter;
	private BufferedReader mSocketReader;
	private final int mReadBufferSize = 8192;
	private char[] readBuffer = new char[mReadBufferSize];

	public MessageSender(int portNumber) {
		mPortNumber = portNumber;
	}

	// IMessageSender impl
	@Override
	public void setMessageReciever(IRequestResolver reciever) {
		messageReciever = reciever;
	}

	@Override
	public synchronized void addMessage(String message) {
		messageList.add(message);
	}

	public void setPortNumber(int portNumber) {
		mPortNumber = portNumber;
	}

	@Override
	public void stop() {
		mIsStopRequested = true;
	}

	// IMessageSender impl :END
	@Override
	public void run() {
		Log.d("SEND_TASK", "RUN");
		mIsStopRequested = false;
		initSocket();
		if (mSocketWriter != null) {
			// Stop only ends the loop once the queue is drained, so messages added before stop are
			// still sent.
			while (!mIsStopRequested || messageList.size() > 0) {
				String readedMessage = readNextStringFromSocket();
				if (readedMessage != null) { // Process readed message
					processMessage(readedMessage);
				}
				String message = messageList.poll();
				if (message != null) { // Process single message
					sendMessageToSocket(message);
				}
				waitMessage();
			}
		}
		closeSocket();
	}

	protected String readNextStringFromSocket() {
		String result = null;
		try {
			// ready() keeps the loop from blocking when nothing has arrived. A single read may
			// hold part of one peer message or several, up to 8192 chars.
			if (mSocketReader.ready()) {
				int recivedBytes = mSocketReader.read(readBuffer);
				if (recivedBytes > 0) {
					result = new String(readBuffer, 0, recivedBytes);
				}
			}
		} catch (IOException e) {
			Log.w("READ_MESSAGE", e);
		}
		return result;
	}

	private void processMessage(String readedMessage) {
		if (messageReciever != null) {
			messageReciever.resolve(readedMessage);
		}
	}

	protected void waitMessage() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected void closeSocket() {
		try {
			Log.d("SEND_TASK", "socket closed");
			if (mSocketWriter != null) {
				mSocketWriter.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void sendMessageToSocket(String message) {
		try {
			mSocketWriter.write(message);
			mSocketWriter.flush();
			Log.d("MESSAGE_SENDER", "MESSAGE_SENDED");
		} catch (IOException e) {
			Log.d("MESSAGE_SENDER", "MESSAGE_SEND_FAIL");
			e.printStackTrace();
		}
	}

	protected void initSocket() {
		try {
			mSocket = new Socket();
			
			// Outgoing text is encoded with Java's "UTF-16" charset, which writes big-endian with
			// a byte-order mark, while incoming bytes are decoded as UTF-16LE.
			mSocket.connect(new InetSocketAddress(DEST_ADRESS, mPortNumber),
					SO_TIMEOUT);
			mSocketWriter = new BufferedWriter(new OutputStreamWriter(
					mSocket.getOutputStream(), "UTF-16"));
			mSocketReader = new BufferedReader(new InputStreamReader(
					mSocket.getInputStream(), "UTF-16LE"));
			
			Log.d("MESSAGE_SENDER", "CONNECTION_UP");
		} catch (UnknownHostException e) {
			Log.d("MESSAGE_SENDER", "CONNECTION_FAIL");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("MESSAGE_SENDER", "CONNECTION_FAIL");
			// A null writer tells run to skip the loop and go straight to closeSocket.
			mSocketWriter = null;
			mSocketReader = null;
		} 
	}
}
