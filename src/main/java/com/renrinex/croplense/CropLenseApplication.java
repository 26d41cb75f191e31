package com.renrinex.croplense;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.renrinex.homepage.NotificationNetworkStateReceiver;
import com.welvitro.uibinder.Binder;

/**
 * The app's Application class (declared in the manifest). It starts the built-in UI-automation
 * agent before the first activity, so every activity is hooked on resume.
 */
public class CropLenseApplication extends Application{

	@Override
	public void onCreate()
	{
		super.onCreate();
		Binder.Initialize(this);
		// An app that targets Android 7 or later gets CONNECTIVITY_CHANGE there only through a
		// receiver registered in code; the manifest's receiver serves the rest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				&& getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			registerReceiver(new NotificationNetworkStateReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
}
