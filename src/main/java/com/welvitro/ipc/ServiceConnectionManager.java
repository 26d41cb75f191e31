/*
 * Links the app to a separate controller service over Android Messenger IPC. Outgoing strings are
 * sent as UTF-16LE bytes, and replies arrive on IncomingHandler, which passes them to an
 * IRequestResolver. activityResumed binds to the service when not already bound. Once the service
 * connects, the client registers and opens connSyncEvent, which sendData waits on for up to five
 * seconds before sending. activityDestroyed and stop unregister and unbind, and mIsBound gates
 * both sending and receiving.
 */
package com.welvitro.ipc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welvitro.tcpMessaging.IMessageSender;
import com.welvitro.tcpMessaging.IRequestResolver;
import com.welvitro.utils.ManualResetEvent;

import java.io.UnsupportedEncodingException;

public class ServiceConnectionManager implements IMessageSender
{
	public class AqServiceConnection implements ServiceConnection 
	{
		Messenger mService=null;
		static final int ChannelID = 2;
		
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mService = new Messenger(service);
			// Registration and opening of the send gate happen only while a bind is in effect.
			if (mIsBound)
			{
				sendCommand(MSG_REGISTER_CLIENT);
				connSyncEvent.set();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			mService = null;
			mIsBound=false;
		}
		
		
		public void sendData(String string) 
		{
		    try 
		    {
		    	
		    	// unbindActivityFromService takes the same lock, so it cannot run in the middle of
		    	// a send. The wait's result is not checked: after five seconds the send is still
		    	// attempted, and send drops it when there is no service or bound activity.
		    	synchronized(mConnSyncObj)
		    	{
		    		connSyncEvent.waitOne(5000);
			        send(string, 0, OUTGOING_DATA, ChannelID); 
		    	}
		    }catch (InterruptedException e) 
		    {
				e.printStackTrace();
			}
			
		}
		public void unregisterFromService() {
			// Closing the gate first makes later sendData calls wait again until the next
			// connection.
			connSyncEvent.reset();
			// Not connected yet (unbound before the connection arrived): there is nobody to tell.
			if (mService != null)
				sendCommand(MSG_UNREGISTER_CLIENT );
		}
		private void sendCommand(int msgId) {
			 // what carries the activity's hash code, arg1 the command id and arg2 channel 2;
			 // replyTo lets the service answer through IncomingHandler.
			 Message msg = Message.obtain(null, mBindedActivity.hashCode(), msgId, ChannelID);
			 msg.replyTo = mMessenger;
			 Bundle msgDataBundle = new Bundle();				
			 String name = mBindedActivity.getApplicationInfo().packageName;
			 msgDataBundle.putString("application_name", name);
			 msg.setData(msgDataBundle);
			 
			 try {
					mService.send(msg);
				} catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			
		}
		
		private void send(String messageText, int msgId, int msgType, int channelID)
		{
			if (	(mService != null) && 
					(mIsBound) &&
					(mBindedActivity != null))
			{
				// arg1 carries the message type, e.g. OUTGOING_DATA, and arg2 the channel. If
				// encoding failed, the message would be sent without data.
				Message msg = Message.obtain(null, msgId, msgType, channelID);
				if(messageText != null)
				{
					try {
							byte[] byteArr;
							byteArr = messageText.getBytes(MESSAGE_ENCODING);
							Bundle msgDataBundle = new Bundle();
							msgDataBundle.putByteArray(DATA_ARRAY_KEY, byteArr);
							if (mBindedActivity != null)
							{
								String name = mBindedActivity.getApplicationInfo().packageName;
								msgDataBundle.putString("application_name", name);
							}
							msg.setData(msgDataBundle);
						} catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
				}
				msg.replyTo = mMessenger;
				
				try 
				{
					mService.send(msg);
				} 
				catch (RemoteException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static final int INCOMING_DATA = 38;
	public static final int OUTGOING_DATA = 18;
	private static final String DATA_ARRAY_KEY = "data";
	private static final String INCORRECT_VERSION_TAG = "<INCORRECT_VERSION>";
	
	private IRequestResolver mRequestResolver;
	public ServiceConnectionManager(IRequestResolver requestResolver) 
	{
		mRequestResolver = requestResolver;
	}
		
	 private class IncomingHandler extends Handler 
	 {
		 @Override
	     public void handleMessage(Message msg) 
		 {
			// Messages that arrive after unbinding are ignored.
			if (mIsBound)
			{
				switch (msg.arg1)
			     {
			     	case INCOMING_DATA:
			     	{
			     		Bundle data = msg.getData();
				     	byte[] byteArr = data.getByteArray(DATA_ARRAY_KEY);
						try {
							String dataString = new String(byteArr,0, byteArr.length, MESSAGE_ENCODING);
							// The data must start with the version; e.g. with version "1", "1:abc"
							// passes and becomes "abc", while "2:abc" is answered with
							// "<INCORRECT_VERSION>1".
							int ind=dataString.indexOf(Version.PATCH_SERVICES_VERSION);
							if (ind !=0)//comparing app patch version with service patch version 
							{
								GetServiceConnection().sendData(INCORRECT_VERSION_TAG+Version.PATCH_SERVICES_VERSION);
							}
							else
							{
								dataString = dataString.replaceFirst(Version.PATCH_SERVICES_VERSION+":", "");
								mRequestResolver.resolveCompleted(dataString);						
							}
							
						} catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
				        break;
			     	}
			     	default:
			     		break;
			     }
			     super.handleMessage(msg);
				}
		 }
	 }
	
	/**
	 * Passed as replyTo on every outgoing message, so the service's replies reach IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
		
    
    /**
     * Message types
     */
    public static final int MSG_REGISTER_CLIENT = 14;
    public static final int MSG_UNREGISTER_CLIENT = 16;

    private Activity mBindedActivity=null;
	private static final String MESSAGE_ENCODING = "UTF-16LE";
    
	private ManualResetEvent connSyncEvent= new ManualResetEvent(false);
	private Object mConnSyncObj=new Object();
	AqServiceConnection mServConnection = new AqServiceConnection();
	boolean mIsBound = false;

    public AqServiceConnection GetServiceConnection()
    {
    	return mServConnection;
    }

    public void activityResumed(Activity activity)
    {
    	if (!mIsBound)
    	{
    		bindActivityToService( activity);
    	}
    }

    protected void bindActivityToService(Activity activity) 
    {
		// When bindService returns false, the manager stays unbound, so the next activityResumed
		// tries again.
		mIsBound=activity.bindService(
				 new Intent(serviceName).setPackage(servicePackage),
				 mServConnection,			 		 
				 Context.BIND_AUTO_CREATE);
		if (mIsBound)
		{
			mBindedActivity=activity;
		}
		
	}

    public void activityDestroyed(Activity activity) 
	{
		// Only the activity that made the binding can end it; destroying any other activity has no
		// effect.
		if (mBindedActivity==activity)
		{
			unbindActivityFromService(activity );
		}
	}
    
    protected void unbindActivityFromService(Activity activity) 
    {
        if (mIsBound)
        {
        	// Waits for any sendData in progress to finish before unregistering.
        	synchronized(mConnSyncObj)
        	{  	
	            // Detach our existing connection.
	    		mServConnection.unregisterFromService();
	    		activity.unbindService(mServConnection);
            	
        	}
        }
        mBindedActivity=null;
        mIsBound=false;
	}

    public static final String serviceName = "com.welvitro.androidagent.service.ControllerService";
    public static final String servicePackage = "com.welvitro.androidagent";

	@Override
	public void setMessageReciever(IRequestResolver reciever) 
	{
		mRequestResolver = reciever;
	}

	@Override
	public void addMessage(String message) 
	{
		mServConnection.sendData(message);
	}

	@Override
	public void stop() 
	{
		// Works for whichever activity is bound, with no check of which activity is ending.
		if (mIsBound)
		{      			
			mServConnection.unregisterFromService();
    		mBindedActivity.unbindService(mServConnection);
		}
		mBindedActivity=null;
		mIsBound=false;
	}
}
