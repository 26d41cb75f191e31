package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.renrinex.croplense.utils.Util;
import com.welvitro.androidagent.service.HostServiceBinder;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, lets SplashScreen's
 * 1.2 s delay run, prints the activity it reaches and writes a PNG of that screen (target/start.png, or -Dstart.png=FILE).
 * -Dstart.setup=1 starts as an installed, set-up app (the prefs onboarding leaves, for a user registered at the stand-in). It runs the app's own Application class,
 * whose automation agent binds the stand-in automation host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CropLenseApplication.class)
public class StartApp
{
	/** Launches the app as its launcher icon does and returns the screen SplashScreen opens. */
	public static Activity launch() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().visible().get();
	}

	@Test
	public void start() throws Exception
	{
		if ("1".equals(System.getProperty("start.setup")))
		{
			// What onboarding leaves in the prefs, for a user it registered at the stand-in server.
			String mobile = "9000000001";
			JSONObject user = new JSONObject(TestSupport.post(Util.URL_USER_CREATION, "Mobilenumber", mobile, "IMEI",
					"358240051111110"));
			TestSupport.post(Util.URL_POST_UPDATE_USER_REGISTRATION, "UserId", user.getString("UserID"), "Name", "Ravi",
					"Email", "", "UserTypeID", "2", "ExpertGroup", "");
			RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
					.putString("status", "1").putString("UserID", user.getString("UserID"))
					.putString("VCode", user.getString("VCode")).putString("Mobilenumber", mobile)
					.putString("MobileNumber", mobile).putString("Name", "Ravi").putString("Email", "")
					.putString("UserType", "2").putString("lang", "en").putString("LANG_ID", "1").commit();
		}
		HostServiceBinder.bind(RuntimeEnvironment.getApplication());
		Activity screen = launch();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Reached: " + screen.getClass().getName());
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
}
