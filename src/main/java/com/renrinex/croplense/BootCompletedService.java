/*
 * Broadcast receiver whose constructor and onReceive are empty, so every delivered broadcast is
 * ignored.
 */
package com.renrinex.croplense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedService extends BroadcastReceiver {
	
	public BootCompletedService()
	{
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
