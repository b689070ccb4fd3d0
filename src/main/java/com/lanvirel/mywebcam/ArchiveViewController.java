/*
 * Hosts the archive playback screen. On creation it reads the archive string and the serialized
 * CameraData from the launching intent and hands both to the fragment declared in the layout. On
 * start and on each configuration change it passes the orientation and the display size to that
 * fragment. The action bar shows either play or pause, chosen by whether the fragment reports it
 * is running, and every menu selection rebuilds the menu so the button follows the new state. Up
 * and Back both just finish the activity.
 */
package com.lanvirel.mywebcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvirel.mywebcam.fragments.ArchiveViewFragment;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.utilities.Utils;

public class ArchiveViewController extends SherlockFragmentActivity {

	private static final String TAG = ArchiveViewController.class.getSimpleName();

	private ArchiveViewFragment mArchiveViewFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Inflate the archive view layout
		setContentView(R.layout.archive_view_fragment);

		// Set actionbar attributes
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// getExtras() is used without a null check, so the launching intent must carry extras; a
		// missing ArchiveData key gives null.
		Bundle bundle = getIntent().getExtras();
		String archiveData = bundle.getString("ArchiveData");
		CameraData cameraData = (CameraData) getIntent().getSerializableExtra("CameraData");

		// Get fragment
		mArchiveViewFragment = (ArchiveViewFragment) getSupportFragmentManager().findFragmentById(R.id.archive_view_fragment);
		// The fragment comes from the inflated layout, so it exists here, and it is initialised
		// before onStart sends it the layout sizes.
		mArchiveViewFragment.initialise(archiveData, cameraData);

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// Set liveview layout params
		setLiveViewLayoutParams(getResources().getConfiguration().orientation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.menu_archive_view, menu);
		// Show menu buttons depending on state of mArchiveViewFragment
		if (mArchiveViewFragment.isRunning()) {
			menu.findItem(R.id.menu_play).setVisible(false);
			menu.findItem(R.id.menu_pause).setVisible(true);
		} else {
			menu.findItem(R.id.menu_play).setVisible(true);
			menu.findItem(R.id.menu_pause).setVisible(false);			
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_pause:
			mArchiveViewFragment.pause();
			break;
		case R.id.menu_play:
			mArchiveViewFragment.play();
			break;
		default:
			break;
		}
		// Invalidating on every item, even Up or an unknown one, forces onCreateOptionsMenu to
		// rerun so the play/pause toggle matches the fragment's state.
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		Log.d(TAG, "onConfigurationChanged");
		setLiveViewLayoutParams(newConfiguration.orientation);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		finish();
	}

	private void setLiveViewLayoutParams(int orientation) {
		Log.d(TAG, "setLiveViewLayoutParams");
		// The display size is fetched twice, taking x as the width and y as the height.
		mArchiveViewFragment.setLiveViewParameters(orientation, Utils.getDisplaySize(getWindowManager().getDefaultDisplay()).x, Utils.getDisplaySize(getWindowManager().getDefaultDisplay()).y);
	}
}
