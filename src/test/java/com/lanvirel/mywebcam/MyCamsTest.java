/*
 * Tests of the My Cams tab, in which login() fills the form on tab 1 and taps Login, and
 * CamServers answers login.php from its user table. An account with one camera opens a
 * LiveViewController, whose settings dialog reads and writes that camera's settings through
 * get_settings.php and change_settings.php. An account with several cameras opens a
 * BroadcasterViewController list. The tests also cover entries the app cannot read, refused
 * credentials, network failures, and saved login details coming back on the next launch.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.utilities.SharedPrefs;

import org.junit.Test;

/** The My Cams login, the choice among several broadcasters, and the broadcaster settings */
public class MyCamsTest extends AppTestBase {

	@Test
	public void oneBroadcasterOpensItsLiveViewWithItsSettings() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		// alice owns a single camera, so login goes straight to its live view instead of a list.
		login(activity, "alice", "garden&1", false);
		LiveViewController live = launchStarted(activity, LiveViewController.class);

		assertEquals("Alice Garden", live.getIntent().getStringExtra("CameraName"));
		assertEquals("Alice Garden", new SharedPrefs(live).getBroadcastName());
		assertTrue(optionsMenu(live).findItem(R.id.menu_settings).isVisible());
		View settings = openSettings(live);
		assertEquals("Alice Garden", text(settings, R.id.editBroadcastName));
		assertFalse(((CheckBox) settings.findViewById(R.id.toggleShowCamera)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.togglePasswordProtect)).isChecked());

		((EditText) settings.findViewById(R.id.editBroadcastName)).setText("Alice's Garden");
		((CheckBox) settings.findViewById(R.id.toggleShowCamera)).setChecked(true);
		settings.findViewById(R.id.btnSave).performClick();
		assertDialog(dialog(live, "errorDialog"), "Settings Changed", "Broadcaster settings have been successfully updated.");
		// CamServers keeps the first four fields sent: name, show on live list (1), thumbnail (0),
		// password protect (0).
		assertEquals("Alice's Garden;;1;;0;;0", servers.settings("5006"));

		settings = openSettings(live);
		assertEquals("Alice's Garden", text(settings, R.id.editBroadcastName));
		assertTrue(((CheckBox) settings.findViewById(R.id.toggleShowCamera)).isChecked());
		((EditText) settings.findViewById(R.id.editBroadcastName)).setText(" ");
		settings.findViewById(R.id.btnSave).performClick();
		assertDialog(dialog(live, "infoDialog"), "Invalid Details", "Please enter a valid broadcast name.");
	}

	@Test
	public void settingsThatThePortalRefusesAreReported() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		login(activity, "alice", "garden&1", false);
		LiveViewController live = launchStarted(activity, LiveViewController.class);
		View settings = openSettings(live);

		// The save is expected to use the saved My Cams password. With the wrong one, CamServers'
		// ownCamera check fails and it answers user not found, so the stored settings stay as they
		// were.
		new SharedPrefs(live).saveMyCamsLoginDetails("alice", "wrong", false);
		settings.findViewById(R.id.btnSave).performClick();
		assertDialog(dialog(live, "errorDialog"), "Failed", "Broadcaster settings not changed. Please try again.");
		assertEquals("Alice Garden;;0;;0;;0", servers.settings("5006"));
	}

	@Test
	public void severalBroadcastersAreListedToChooseFrom() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		login(activity, "bob", "shed2", false);
		BroadcasterViewController broadcasters = launchStarted(activity, BroadcasterViewController.class);

		ListView list = broadcasterList(broadcasters);
		assertEquals("Bob Office", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Bob Workshop", ((TextView) list.getChildAt(1)).getText().toString());

		// Position 1 and id 1 pick the second row, Bob Workshop.
		list.performItemClick(list.getChildAt(1), 1, 1);
		LiveViewController live = launchStarted(broadcasters, LiveViewController.class);
		assertEquals("Bob Workshop", ((CameraData) live.getIntent().getSerializableExtra("CameraData")).getCameraName());
		shownImage(live);
		View settings = openSettings(live);
		assertFalse(((CheckBox) settings.findViewById(R.id.toggleShowCamera)).isChecked());
	}

	@Test
	public void aLiveListCameraOpensItsLiveViewAfterLeavingTheBroadcasterList() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		login(activity, "bob", "shed2", false);
		BroadcasterViewController broadcasters = launchStarted(activity, BroadcasterViewController.class);
		// Backing out of the list returns to the tabs, where the Live List must still open cameras
		// as usual.
		broadcasters.onBackPressed();

		activity.getSupportActionBar().getTabAt(0).select();
		openCamera(activity, "Alpine Lake");
		LiveViewController live = launchStarted(activity, LiveViewController.class);
		assertEquals("Alpine Lake", ((CameraData) live.getIntent().getSerializableExtra("CameraData")).getCameraName());
		shownImage(live);
		// A camera opened from the Live List is not the user's broadcast, so it has no settings
		// item.
		assertFalse(optionsMenu(live).findItem(R.id.menu_settings).isVisible());
	}

	@Test
	public void anEntryThatCannotBeReadIsReported() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		login(activity, "dave", "porch4", false);
		assertDialog(dialog(activity, "errorDialog"), "Login Failed", "The camera's details could not be read.");
		waitUntilGone(activity, "progressDialog");
		closeDialog(activity, "errorDialog");

		// The unreadable entry must fail the same way when it is picked as the second row of
		// erin's list.
		login(activity, "erin", "gate5", false);
		BroadcasterViewController broadcasters = launchStarted(activity, BroadcasterViewController.class);
		ListView list = broadcasterList(broadcasters);
		assertEquals("Dave Porch", ((TextView) list.getChildAt(1)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertDialog(dialog(broadcasters, "errorDialog"), "Login Failed", "The camera's details could not be read.");
		waitUntilGone(broadcasters, "progressDialog");
	}

	@Test
	public void invalidDetailsUnknownUsersAndNetworkErrorsAreReported() throws Exception {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);

		// An empty password must be refused as invalid details.
		login(activity, "alice", "", false);
		assertDialog(dialog(activity, "errorDialog"), "Invalid Details", "Please enter a valid username and password.");
		closeDialog(activity, "errorDialog");

		// A user unknown to CamServers makes login.php answer user not found.
		login(activity, "mallory", "garden1", false);
		assertDialog(dialog(activity, "errorDialog"), "Login Failed", "User not found. Please enter details again.");
		closeDialog(activity, "errorDialog");

		servers.stop();
		login(activity, "alice", "garden&1", false);
		// With the proxy socket closed, the error message carries the refused connection's text.
		assertTrue(shadowOf(dialog(activity, "errorDialog")).getMessage().toString().contains("refused"));
		waitUntilGone(activity, "progressDialog");
	}

	@Test
	public void savedDetailsFillTheFormOnTheNextStart() {
		// Checking save details must keep them for the next launch.
		login(launch(ActionBarTabsPager.class, null), "alice", "garden&1", true);

		ActionBarTabsPager next = launch(ActionBarTabsPager.class, null);
		next.getSupportActionBar().getTabAt(1).select();
		assertEquals("alice", text(next.getWindow().getDecorView(), R.id.editUsername));
		assertEquals("garden&1", text(next.getWindow().getDecorView(), R.id.editPassword));
		assertTrue(((CheckBox) next.findViewById(R.id.checkSaveDetails)).isChecked());
	}

	/** Fills in the My Cams form and taps Login */
	private static void login(ActionBarTabsPager activity, String username, String password, boolean save) {
		// Tab 1 is My Cams; it is selected first so that the form's views can be found.
		activity.getSupportActionBar().getTabAt(1).select();
		((EditText) activity.findViewById(R.id.editUsername)).setText(username);
		((EditText) activity.findViewById(R.id.editPassword)).setText(password);
		((CheckBox) activity.findViewById(R.id.checkSaveDetails)).setChecked(save);
		activity.findViewById(R.id.btnLogin).performClick();
	}

	/** The broadcaster list once it shows its two rows */
	private static ListView broadcasterList(final BroadcasterViewController broadcasters) {
		// The lambda gives null until the list has exactly two rows, so it suits only these
		// two-broadcaster accounts.
		return waitFor(() -> {
			ListView list = (ListView) broadcasters.findViewById(android.R.id.list);
			return list.getChildCount() == 2 ? list : null;
		});
	}

	/** Opens the live view's broadcaster settings dialog and returns its view */
	private static View openSettings(final LiveViewController live) {
		selectMenuItem(live, R.id.menu_settings);
		// The fragment or its dialog may not exist yet right after the menu item, so the lambda
		// gives null until the dialog is showing.
		return waitFor(() -> {
			DialogFragment fragment = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("BroadcasterSettingsDialog");
			return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getView();
		});
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
