/*
 * Starts the launcher activity and checks that it uses tab navigation with three tabs. For each
 * tab it checks the title and which menu items are visible. It then checks that moving the pager
 * to another page also selects the matching tab.
 */
package com.lanvirel.mywebcam;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher activity's three tabs */
public class ActionBarTabsPagerTest extends AppTestBase {

	@Test
	public void eachTabSetsTheTitleAndItsMenuItems() {
		// The null intent starts the activity as the launcher would, without extras.
		ActionBarTabsPager activity = launch(ActionBarTabsPager.class, null);
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
		assertEquals(3, actionBar.getTabCount());
		assertEquals("Live List", activity.getTitle().toString());
		// The menu items are compared as an ordered list, so changing their order in the menu
		// fails this test.
		assertEquals(Arrays.asList("Refresh", "All Cams", "Unlocked Cams", "Pan/Tilt Cams"), visibleItems(activity));

		actionBar.getTabAt(1).select();
		assertEquals("My Cams", activity.getTitle().toString());
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// The My Cams tab hides every menu item, so the list of visible items is empty.
		assertEquals(Arrays.asList(), visibleItems(activity));

		actionBar.getTabAt(2).select();
		assertEquals("Settings", activity.getTitle().toString());
		assertEquals(Arrays.asList("Save", "Help"), visibleItems(activity));

		// A swipe of the pager selects the tab too
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertEquals("Live List", activity.getTitle().toString());
	}

	/**
	 * The menu is built again on each call, so it shows the items for the tab selected at that
	 * moment.
	 */
	private static List<String> visibleItems(ActionBarTabsPager activity) {
		Menu menu = optionsMenu(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Items that exist but are hidden are left out, so only what the user would see is
			// compared.
			if (item.isVisible()) {
				titles.add(item.getTitle().toString());
			}
		}
		return titles;
	}
}
