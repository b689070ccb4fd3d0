package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app's activities as Android would */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void stopAll() throws Exception {
		// Paused activities stop their polling loops
		for (ActivityController<?> controller : controllers) {
			controller.pause().stop().destroy();
		}
	}

	protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Launches the activity that the given one started, as Android would */
	protected <T extends Activity> T launchStarted(final Activity from, Class<T> activityClass) {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return launch(activityClass, intent);
	}

	/** Runs the main looper until the condition gives a value other than null or false */
	protected static <T> T waitFor(Callable<T> condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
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
		return null;
	}

	/** The dialog that the activity shows under the tag, once it shows */
	protected static AlertDialog dialog(final FragmentActivity activity, final String tag) {
		return waitFor(() -> {
			DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null
					: (AlertDialog) fragment.getDialog();
		});
	}

	/** Taps OK on the dialog under the tag and waits until it is gone */
	protected static void closeDialog(final FragmentActivity activity, final String tag) {
		dialog(activity, tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
	}

	protected static void assertDialog(AlertDialog dialog, String title, String message) {
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	/** The options menu as the activity builds it now */
	protected static Menu optionsMenu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Selects the menu item with the given id, as a tap on it would */
	protected static void selectMenuItem(Activity activity, int id) {
		Menu menu = optionsMenu(activity);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}
}
