/*
 * Tests of the Settings tab, which is tab 2. Its save item writes both check boxes to SharedPrefs,
 * after which a new launch opens on the My Cams tab and still shows both boxes checked. The help
 * item starts an ACTION_VIEW intent for the help page.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.lanvirel.mywebcam.utilities.SharedPrefs;

import org.junit.Test;

/** The Settings tab */
public class SettingsTabTest extends AppTestBase {

	@Test
	public void saveStoresBothBoxesAndTheDefaultTabOpensMyCams() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		activity.getSupportActionBar().getTabAt(2).select();
		((CheckBox) activity.findViewById(R.id.checkPanTilt)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.checkDefaultTab)).setChecked(true);
		selectMenuItem(activity, R.id.menu_save);

		assertDialog(dialog(activity, "infoDialog"), "Save Settings", "Your settings have been saved.");
		assertTrue(new SharedPrefs(activity).isPanTiltSettingChecked());
		assertTrue(new SharedPrefs(activity).isDefaultTabSettingChecked());

		ActionBarTabsPager next = launch(ActionBarTabsPager.class, null);
		// Index 1 is My Cams: with the default tab setting on, a new launch must open there
		// instead of on the Live List.
		assertEquals(1, next.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("My Cams", next.getTitle().toString());
		next.getSupportActionBar().getTabAt(2).select();
		assertTrue(((CheckBox) next.findViewById(R.id.checkPanTilt)).isChecked());
		assertTrue(((CheckBox) next.findViewById(R.id.checkDefaultTab)).isChecked());
	}

	@Test
	public void helpOpensTheHelpPage() {
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		activity.getSupportActionBar().getTabAt(2).select();
		selectMenuItem(activity, R.id.menu_help);

		// The started activity is read straight away, so the help item must start it while the
		// menu item is handled.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.vendor.example/help/android/index.html", intent.getDataString());
	}
}
