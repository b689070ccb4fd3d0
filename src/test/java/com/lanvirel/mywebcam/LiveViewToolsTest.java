/*
 * Tests of the live view's tools against CamServers, which records each broadcast command as
 * "username message". The tests cover swipes on a pan/tilt camera, the pan/tilt setting that
 * reverses them, switching camera from the drop-down, and the broadcasting keep-alive. Snapshot
 * tests set Robolectric's external storage state, then check the saved file in the MyWebcam
 * folder, the confirmation dialog, and the ACTION_SEND chooser intent that e-mails the file.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.lanvirel.mywebcam.utilities.SharedPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** Pan/tilt, camera change, snapshot and the broadcasting keep-alive */
public class LiveViewToolsTest extends AppTestBase {

	@Test
	public void swipesOnAPanTiltCameraSendPanAndTiltCommands() {
		LiveViewController live = openLiveView("City Square");
		View image = live.findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, live.findViewById(R.id.imageViewPanTilt).getVisibility());

		// A 150 px left-to-right drag at one height must give pan_right; the next drag, 120 px
		// straight up, must give tilt_up.
		swipe(image, 20, 60, 170, 60);
		waitFor(() -> servers.commands().contains("cityops pan_right|"));
		swipe(image, 90, 130, 90, 10);
		waitFor(() -> servers.commands().contains("cityops tilt_up|"));

		// The pan/tilt setting swaps the directions
		new SharedPrefs(live).setPanTiltSetting(true);
		// With the setting on, the same rightward drag must give pan_left.
		swipe(image, 20, 60, 170, 60);
		waitFor(() -> servers.commands().contains("cityops pan_left|"));
	}

	@Test
	public void pickingAnotherCameraInTheDropDownChangesCamera() {
		LiveViewController live = openLiveView("Dockside");
		shownImage(live);

		// Item 1 is the camera's second name. The command carries the camera id and that index,
		// and CamServers stores the index as the active name drawn into later frames.
		live.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> servers.commands().contains("dockside changecamera|5004|1"));
	}

	@Test
	public void snapshotSavesTheShownFrameAndEmailsIt() {
		LiveViewController live = openLiveView("Alpine Lake");
		Bitmap shown = shownImage(live);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		selectMenuItem(live, R.id.menu_camera);
		// The first try is made with the SD card removed; the later assert that only one file
		// exists shows this try saved nothing.
		assertDialog(dialog(live, "errorDialog"), "Save Snapshot", "Please ensure the SD card is inserted.");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		selectMenuItem(live, R.id.menu_camera);

		AlertDialog saved = dialog(live, "alertDialog");
		assertDialog(saved, "Save Snapshot", "Snapshot has been successfully saved to the photo gallery.");
		File[] files = new File(Environment.getExternalStorageDirectory(), "MyWebcam").listFiles();
		assertEquals(1, files.length);
		// File names are year-month-day_hour-minute-second.jpg, so two snapshots in the same
		// second would share a name.
		assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
		Bitmap file = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(shown.getWidth(), file.getWidth());
		assertEquals(shown.getHeight(), file.getHeight());
		assertTrue(optionsMenu(live).findItem(R.id.menu_email).isVisible());

		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent chooser = waitFor(() -> shadowOf(live).getNextStartedActivity());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.fromFile(files[0]), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emailLastSnapshotAttachesTheNewestSnapshot() throws Exception {
		LiveViewController live = openLiveView("Alpine Lake");
		shownImage(live);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		takeSnapshot(live);
		Thread.sleep(1000);	// the snapshot names count whole seconds
		takeSnapshot(live);
		String[] names = new File(Environment.getExternalStorageDirectory(), "MyWebcam").list();
		assertEquals(2, names.length);
		// Sorting by name orders the files by time, so names[1] is the newer one.
		Arrays.sort(names);

		// A fresh live view is used, so the e-mail item must find the newest file on disk rather
		// than one this view saved itself.
		LiveViewController next = openLiveView("Alpine Lake");
		selectMenuItem(next, R.id.menu_email);
		Intent chooser = waitFor(() -> shadowOf(next).getNextStartedActivity());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "MyWebcam/" + names[1])),
				email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void broadcastingCameraIsKeptAlive() {
		openLiveView("City Square");
		// Merely opening the live view must send startbroadcasting with 5003.
		waitFor(() -> servers.commands().contains("cityops startbroadcasting|5003"));
	}

	/** Takes a snapshot and closes the e-mail offer without sending */
	private static void takeSnapshot(final LiveViewController live) {
		selectMenuItem(live, R.id.menu_camera);
		dialog(live, "alertDialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntilGone(live, "alertDialog");
	}

	/**
	 * Sends a down event and then an up event 10 ms apart, with no move events between them.
	 */
	private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, toY, 0));
	}
}
