package com.welvitro.androidagent.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.welvitro.ipc.ServiceConnectionManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN wiring for a Robolectric run: creates the stand-in host service and makes the agent's
 * bindService (action and package of the outside host service) connect to it, the way Android
 * connects the installed host app's service.
 */
public class HostServiceBinder {

	public static ControllerService bind(Application application)
	{
		ControllerService service = Robolectric.setupService(ControllerService.class);
		Intent intent = new Intent(ServiceConnectionManager.serviceName).setPackage(ServiceConnectionManager.servicePackage);
		ComponentName component = new ComponentName(ServiceConnectionManager.servicePackage, ControllerService.class.getName());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
		return service;
	}
}
