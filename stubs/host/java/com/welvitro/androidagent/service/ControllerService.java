package com.welvitro.androidagent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * STAND-IN for the outside automation host service: another app's Service that the built-in agent
 * (com.welvitro.ipc.ServiceConnectionManager) binds by the action
 * com.welvitro.androidagent.service.ControllerService in package com.welvitro.androidagent.
 * It speaks that service's Messenger protocol: it keeps the agent's replyTo on register (arg1 14),
 * forgets it on unregister (arg1 16), collects the agent's answers (arg1 18, Bundle "data" as
 * UTF-16LE text) and sends requests (arg1 38, Bundle "data" = UTF-16LE of "1:" + request).
 * HostServiceBinder makes a Robolectric run bind it for the agent.
 */
public class ControllerService extends Service {

	public static final int MSG_REGISTER_CLIENT = 14;
	public static final int MSG_UNREGISTER_CLIENT = 16;
	public static final int OUTGOING_DATA = 18;
	public static final int INCOMING_DATA = 38;
	public static final String PROTOCOL_VERSION = "1";
	private static final int CHANNEL_ID = 2;
	private static final Charset ENCODING = Charset.forName("UTF-16LE");

	private final LinkedBlockingQueue<String> mAnswers = new LinkedBlockingQueue<String>();
	private Messenger mClient;
	private String mClientApplication;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (msg.arg1)
			{
				case MSG_REGISTER_CLIENT:
					mClient = msg.replyTo;
					mClientApplication = data.getString("application_name");
					break;
				case MSG_UNREGISTER_CLIENT:
					mClient = null;
					break;
				case OUTGOING_DATA:
					byte[] bytes = data.getByteArray("data");
					if (bytes != null)
						mAnswers.add(new String(bytes, ENCODING));
					break;
				default:
					break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	public boolean isClientRegistered()
	{
		return mClient != null;
	}

	/** Package name the agent sent with its last registration. */
	public String getClientApplication()
	{
		return mClientApplication;
	}

	/** Sends one request with the protocol's version prefix. */
	public void sendRequest(String request) throws RemoteException
	{
		sendText(PROTOCOL_VERSION + ":" + request);
	}

	/** Sends text as it is (no version prefix added). */
	public void sendText(String text) throws RemoteException
	{
		if (mClient == null)
			throw new IllegalStateException("no agent registered");
		Message msg = Message.obtain(null, 0, INCOMING_DATA, CHANNEL_ID);
		Bundle data = new Bundle();
		data.putByteArray("data", text.getBytes(ENCODING));
		msg.setData(data);
		msg.replyTo = mMessenger;
		mClient.send(msg);
	}

	/** Next answer of the agent in arrival order, or null when none has arrived. */
	public String pollAnswer()
	{
		return mAnswers.poll();
	}
}
