/*
 * Robolectric test that acts as a launcher. It prepares the server before the application exists
 * and launches the manifest's launcher activity on a 360×640 dp xhdpi screen, 720×1280 pixels. It
 * then runs the queued service work, lets three seconds of app time pass, prints each visible text
 * and saves a PNG of the window.
 */
package com.iflytek;

import android.app.Activity;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the app as its host does, with the
 * backend stand-in running, then prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@BeforeClass
	public static void prepare() throws Exception {
		StartHost.prepare();
	}

	@Test
	public void start() throws Exception {
		Activity activity = StartHost.launch().get();
		// Runs after launch, so the service intents sent while the activity started are delivered.
		StartHost.runServices();
		// 3000 ms of app time lets delayed first loads and the server's replies land before the
		// screen is read.
		StartHost.settle(3000);
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + " shows:");
		for (String text : StartHost.texts(screen)) {
			System.out.println(text);
		}
		// Resolved against the working directory, which under Maven is the project folder, so the
		// file lands in its target directory.
		File png = new File(System.getProperty("user.dir"), "target/start.png");
		StartHost.writePng(screen, png);
		System.out.println("== screen written to " + png.getPath());
	}
}
