/*
 * Starts the app as its host would, under Robolectric (not part of the test run): starts the
 * stand-in servers, launches ActionBarTabsPager, waits until the Live List has loaded, prints the
 * rows it shows and writes a screenshot of the window to target/screenshot.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanvirel.mywebcam.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvirel.mywebcam.ActionBarTabsPager;
import com.lanvirel.mywebcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CamServers servers = CamServers.start();
		ActivityController<ActionBarTabsPager> controller = Robolectric.buildActivity(ActionBarTabsPager.class).setup();
		try {
			ActionBarTabsPager activity = controller.get();
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			for (int i = 0; i < 500 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			System.out.println(activity.getTitle() + ":");
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText());
			}

			View window = activity.getWindow().getDecorView();
			Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(screenshot));
			try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
				screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/screenshot.png");
		} finally {
			controller.pause().stop().destroy();
			servers.stop();
		}
	}
}
