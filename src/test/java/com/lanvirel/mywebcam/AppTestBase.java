package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvirel.mywebcam.stubs.CamServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the stand-in servers for each test, and runs the app's activities as Android would */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected CamServers servers;
	/**
	 * Every launched activity, so stopAll can shut each one down.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startServers() throws Exception {
		servers = CamServers.start();
	}

	@After
	public void stopAll() throws Exception {
		// Paused activities stop their polling loops
		for (ActivityController<?> controller : controllers) {
			// Done before the servers stop, so no loop is left calling a stopped server.
			controller.pause().stop().destroy();
		}
		servers.stop();
	}

	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume to a visible state.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Launches the activity that the given one started, as Android would */
	protected <T extends Activity> T launchStarted(final Activity from, Class<T> activityClass) {
		// getNextStartedActivity hands out each started intent once, so waiting here consumes it.
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return launch(activityClass, intent);
	}

	/** Runs the main looper until the condition gives a value other than null or false */
	protected static <T> T waitFor(Callable<T> condition) {
		// Up to 1000 rounds with a 20 ms pause, about 20 seconds plus the looper work.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// An exception from the condition fails the test at once rather than being retried.
			try {
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		// fail throws, so this return is never reached.
		return null;
	}

	/** The dialog that the activity shows under the tag, once it shows */
	protected static AlertDialog dialog(final FragmentActivity activity, final String tag) {
		return waitFor(() -> {
			// Null until the fragment exists and its dialog is built and showing; the cast assumes
			// an AlertDialog.
			DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null
					: (AlertDialog) fragment.getDialog();
		});
	}

	/** Taps OK on the dialog under the tag and waits until it is gone */
	protected static void closeDialog(final FragmentActivity activity, final String tag) {
		// Only the positive button is tapped.
		dialog(activity, tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntilGone(activity, tag);
	}

	/** Waits until the activity holds no fragment under the tag */
	protected static void waitUntilGone(final FragmentActivity activity, final String tag) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
	}

	protected static void assertDialog(AlertDialog dialog, String title, String message) {
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	/** The Live List once it shows its rows */
	protected static ListView liveList(final ActionBarTabsPager activity) {
		return waitFor(() -> {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			// Ready only when every adapter row is laid out as a child and the progress dialog is
			// gone, so all rows must fit on screen.
			return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
					&& activity.getSupportFragmentManager().findFragmentByTag("progressDialog") == null ? list : null;
		});
	}

	/** The names in the rows that the list shows */
	protected static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<>();
		// Only laid-out rows are read; each must hold a TextView with the id text.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		return names;
	}

	/** Taps the Live List row of the named camera */
	protected static void openCamera(ActionBarTabsPager activity, String name) {
		ListView list = liveList(activity);
		// The name must be among the laid-out rows; the position also serves as the row id.
		int position = rowNames(list).indexOf(name);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Starts the app and opens the live view of the named camera */
	protected LiveViewController openLiveView(String camera) {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		openCamera(activity, camera);
		return launchStarted(activity, LiveViewController.class);
	}

	/** The image that the live or archive view shows, once it shows one */
	protected static Bitmap shownImage(final Activity activity) {
		final ImageView image = (ImageView) activity.findViewById(R.id.imageView);
		return waitFor(() -> image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null);
	}

	/** The threads that run an image loop of the fragment class */
	protected static List<Thread> loaderThreads(Class<?> fragment) {
		List<Thread> threads = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// Matches threads with a loadInBackground frame in a nested or anonymous class of
				// the fragment; the result is a snapshot taken at call time.
				if (frame.getClassName().startsWith(fragment.getName() + "$") && frame.getMethodName().equals("loadInBackground")) {
					threads.add(thread.getKey());
					break;
				}
			}
		}
		return threads;
	}

	/** The options menu as the activity builds it now */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		// Create, then prepare, as the framework does, so item visibility follows the activity's
		// current state.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Selects the menu item with the given id, as a tap on it would */
	protected static void selectMenuItem(Activity activity, int id) {
		Menu menu = optionsMenu(activity);
		// findItem gives null when the menu has no item with that id.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}
}
