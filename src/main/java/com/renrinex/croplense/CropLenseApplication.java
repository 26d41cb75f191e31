package com.renrinex.croplense;

import android.app.Application;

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
	}
}
