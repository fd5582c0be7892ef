package com.jallevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import com.jallevan.iplocation.IpLocationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the phone's launcher and system under Robolectric. It launches the app's
 * launcher Activity, lets the splash pass, starts each Activity and Service that the app asks
 * for and saves a picture of each screen into target/screens/. The first launch of a new install goes through
 * the guide; the launcher then launches the app once more, as a user would, to reach IpcMain.
 * The IP-location stand-in is started first, as the outside service it stands in for runs.
 * Run: mvn test -Dtest=AppStart (it is outside the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		IpLocationServer.start();
		Application app = RuntimeEnvironment.getApplication();
		for (int launch = 0; launch < 2; launch++) {
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			while (intent != null) {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent)
						.setup().get();
				startServices(app);
				idle(Duration.ofSeconds(1));
				save(activity);
				if (activity instanceof TabActivity)
					startTabs((TabActivity) activity);
				idle(Duration.ofSeconds(8));
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/**
	 * Robolectric's TabHost keeps the tabs' intents without starting them: the start hosts each
	 * tab's Activity, as the system's TabHost does when the tab is shown.
	 */
	private void startTabs(TabActivity host) throws Exception {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host.getTabHost()), "tabSpecs");
		for (TabHost.TabSpec spec : specs) {
			Intent intent = shadowOf(spec).getContentAsIntent();
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			save(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
		}
		shadowOf(host.getApplication()).clearNextStartedActivities();
	}

	/** Creates and starts each Service the app asks for, as the system does. */
	private static void startServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d-%s.png", ++shot,
				activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
