/*
 * Tests of the first tab: the live list as CamServers' livelist.php serves it, the filter menu
 * items that narrow it, and the refresh item that fetches it again. Opening a row sends an
 * unlocked camera straight to a LiveViewController, while a locked camera must first pass the
 * password dialog, whose failures show error dialogs. A camera with several names also gets a
 * navigation drop-down. Stopping the servers exercises the error paths, including a live view that
 * keeps polling after its server has gone.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.lanvirel.mywebcam.fragments.LiveViewFragment;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.stubs.CamServers;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Live List, its filters, and opening unlocked and locked cameras */
public class LiveListTest extends AppTestBase {

	@Test
	public void liveListShowsEveryCameraAlphabeticallyWithItsTypeIcon() {
		ListView list = liveList(launch(ActionBarTabsPager.class, null));

		// livelist.php only serves cameras whose settings have 1 as their second field, so these
		// five are the cameras set to show on the live list.
		assertEquals(Arrays.asList("Alpine Lake", "Beach Front", "City Square", "Dockside", "Harbour Tower"), rowNames(list));
		// One icon per row above, in the same order: plain or pan/tilt, locked or unlocked.
		int[] icons = {R.drawable.ic_unlocked, R.drawable.ic_locked, R.drawable.ic_ptz_unlocked, R.drawable.ic_unlocked,
				R.drawable.ic_ptz_locked};
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.image);
			// The row name is the assertion message, so a failure names the camera whose icon is
			// wrong.
			assertEquals(rowNames(list).get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void filtersRedrawTheListAndRefreshLoadsItAgain() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		liveList(activity);

		selectFilter(activity, "Unlocked Cams");
		assertEquals(Arrays.asList("Alpine Lake", "City Square", "Dockside"), rowNames(liveList(activity)));
		selectFilter(activity, "Pan/Tilt Cams");
		assertEquals(Arrays.asList("City Square", "Harbour Tower"), rowNames(liveList(activity)));
		// A row of the filtered list opens that camera
		openCamera(activity, "Harbour Tower");
		// Harbour Tower is locked (ic_ptz_locked above), so opening it from the filtered list
		// brings the password dialog instead of a live view.
		assertEquals("Harbour Tower", shadowOf(dialog(activity, "passwordDialog")).getTitle().toString());
		selectFilter(activity, "All Cams");
		assertEquals(5, rowNames(liveList(activity)).size());

		selectMenuItem(activity, R.id.menu_refresh);
		// The substring count reaches two only from the request made at launch plus the one made
		// by refresh.
		waitFor(() -> count(servers.requests(), "/android/livelist.php") == 2);
		assertEquals(5, rowNames(liveList(activity)).size());
	}

	@Test
	public void failedLoadShowsAnError() throws Exception {
		servers.stop();
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);

		AlertDialog error = dialog(activity, "errorDialog");
		assertEquals("Load Live List Failed", shadowOf(error).getTitle().toString());
		// With the proxy socket closed the connection is refused, and the message carries that
		// error's text.
		assertTrue(shadowOf(error).getMessage().toString().contains("refused"));
		// A failed load leaves the list with no rows.
		assertEquals(0, liveList(activity).getChildCount());
	}

	@Test
	public void unlockedCameraOpensItsLiveView() throws Exception {
		LiveViewController live = openLiveView("Alpine Lake");

		assertEquals("Alpine Lake", live.getTitle().toString());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, live.getSupportActionBar().getNavigationMode());
		Bitmap frame = shownImage(live);
		assertEquals(CamServers.FRAME_WIDTH, frame.getWidth());
		assertEquals(CamServers.FRAME_HEIGHT, frame.getHeight());
		// This is the camera's image URI on its own host; CamServers serves live frames there only
		// for unlocked cameras.
		assertTrue(servers.requests().contains("http://alpine.camhost.example/webcams/2001/live.jpg?secure=false"));

		// One loop polls, and it waits a second after a request fails
		waitFor(() -> loaderThreads(LiveViewFragment.class).size() == 1);
		servers.stop();
		int requests = ShadowLog.getLogsForTag("LiveViewFragment").size();
		Thread.sleep(1000);
		assertTrue(ShadowLog.getLogsForTag("LiveViewFragment").size() - requests <= 3);
	}

	@Test
	public void cameraOfABroadcasterWithSeveralCamerasGetsADropDown() {
		LiveViewController live = openLiveView("Dockside");

		assertEquals(ActionBar.NAVIGATION_MODE_LIST, live.getSupportActionBar().getNavigationMode());
		Spinner cameras = find(live.getWindow().getDecorView(), Spinner.class);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < cameras.getAdapter().getCount(); i++) {
			names.add(cameras.getAdapter().getItem(i));
		}
		// CamServers' getCamNames.php gives a camera's names joined by semicolons, and the adapter
		// must hold them in that order.
		assertEquals(Arrays.asList("Dockside", "Dockside Gate", "Dockside Crane"), names);
		shownImage(live);
	}

	@Test
	public void lockedCameraAsksForItsPassword() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);

		openCamera(activity, "Beach Front");
		// Tapping positive with the password field left empty must give the Invalid Password
		// error.
		dialog(activity, "passwordDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertDialog(dialog(activity, "errorDialog"), "Invalid Password", "Please enter a valid password.");
		closeDialog(activity, "errorDialog");

		enterPassword(activity, "Beach Front", "cloudy");
		assertDialog(dialog(activity, "errorDialog"), "Login Failed", "Incorrect password, please re-enter.");
		closeDialog(activity, "errorDialog");
		// A wrong password must not start any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		openCamera(activity, "Beach Front");
		dialog(activity, "passwordDialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel must close the password dialog.
		waitUntilGone(activity, "passwordDialog");

		enterPassword(activity, "Beach Front", "sunny");
		LiveViewController live = launchStarted(activity, LiveViewController.class);
		assertEquals("Beach Front", ((CameraData) live.getIntent().getSerializableExtra("CameraData")).getCameraName());
		assertEquals(CamServers.FRAME_WIDTH, shownImage(live).getWidth());
		// The locked camera's frame comes from the https image host with a key parameter.
		// CamServers.hasKey accepts it only as the SHA-1 of the camera id with the current or
		// previous UTC hour. The plain URL on the camera's own host must never be requested.
		assertTrue(count(servers.requests(), "https://s10.camvendor-images.example/webcams/2002/live.jpg?secure=true&key=") > 0);
		assertFalse(servers.requests().contains("http://beach.camhost.example/webcams/2002/live.jpg?secure=true"));
	}

	@Test
	public void aPasswordThatCannotBeCheckedIsRefused() throws Exception {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		openCamera(activity, "Beach Front");
		AlertDialog dialog = dialog(activity, "passwordDialog");
		((EditText) shadowOf(dialog).getView()).setText("sunny");

		// Stopping the servers after the password is typed makes the check fail, and that failure
		// must be reported as the same Login Failed as a wrong password.
		servers.stop();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertDialog(dialog(activity, "errorDialog"), "Login Failed", "Incorrect password, please re-enter.");
		waitUntilGone(activity, "progressDialog");
	}

	/**
	 * Opens the camera, types into the dialog's view (which is its EditText) and taps positive.
	 */
	private void enterPassword(ActionBarTabsPager activity, String camera, String password) {
		openCamera(activity, camera);
		AlertDialog dialog = dialog(activity, "passwordDialog");
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Selects each options item whose title matches, as the options panel would; a title with no
	 * match selects nothing.
	 */
	private static void selectFilter(ActionBarTabsPager activity, String title) {
		Menu menu = optionsMenu(activity);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			}
		}
	}

	/**
	 * Counts requests that contain the part anywhere, not only as a prefix.
	 */
	private static int count(List<String> requests, String part) {
		int count = 0;
		for (String request : requests) {
			count += request.contains(part) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Depth-first search that returns the first view of the type, the given view included, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
