/*
 * Shows one camera's live JPEG view in a LiveViewFragment and connects the user's actions and the
 * background results to it. The intent extras set the camera, an optional list of cameras for the
 * action bar and the broadcaster settings, all read once in onCreate. Camera switching, snapshot
 * saving, the archive check and broadcaster changes each run through a start method that creates a
 * fresh AsyncTask with this activity as listener. The task's callback updates fields or shows a
 * tagged dialog fragment, then calls the matching cancel method. The direct-connection flags in
 * the shared DataController decide which image URL is built, and onConnectionFailed clears them to
 * fall back.
 */
package com.lanvirel.mywebcam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvirel.mywebcam.asynctasks.ChangeBroadcasterSettingsAsyncTask;
import com.lanvirel.mywebcam.asynctasks.ChangeCameraAsyncTask;
import com.lanvirel.mywebcam.asynctasks.CheckForArchiveAsyncTask;
import com.lanvirel.mywebcam.asynctasks.SaveSnapshotAsyncTask;
import com.lanvirel.mywebcam.fragments.AlertDialogFragment;
import com.lanvirel.mywebcam.fragments.BroadcasterSettingsDialogFragment;
import com.lanvirel.mywebcam.fragments.ErrorDialogFragment;
import com.lanvirel.mywebcam.fragments.InfoDialogFragment;
import com.lanvirel.mywebcam.fragments.LiveViewFragment;
import com.lanvirel.mywebcam.fragments.ProgressDialogFragment;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * The implemented interfaces are the callbacks through which the async tasks, built with this
 * activity as an argument, and the dialog fragments report back here.
 */
public class LiveViewController extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener, ChangeCameraAsyncTask.OnChangeCameraListener,
		SaveSnapshotAsyncTask.OnSaveSnapshotListener, CheckForArchiveAsyncTask.OnCheckForArchiveListener,
		InfoDialogFragment.OnInfoDialogListener, ErrorDialogFragment.OnErrorDialogListener,
		LiveViewFragment.OnPanTiltGestureListener, LiveViewFragment.OnConnectionFailedListener,
		BroadcasterSettingsDialogFragment.OnBroadcasterSettingsDialogListener, BroadcasterSettingsDialogFragment.Host,
		LiveViewFragment.OnSendBroadcastingUrlListener,
		ChangeBroadcasterSettingsAsyncTask.OnChangeBroadcasterSettingsListener,
		AlertDialogFragment.OnAlertDialogListener {

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI thread
	 * once the current callback has returned.
	 */
	private final Handler mHandler = new Handler();
	private static final String TAG = LiveViewController.class.getSimpleName();
	/**
	 * Camera names for the action bar list; null when the intent has no "CameraList", which makes
	 * onCreate show a plain title instead.
	 */
	private String[] mCameraList;
	/**
	 * Broadcaster settings, first taken from intent extras and replaced after a successful change,
	 * so the settings dialog always opens with the latest values.
	 */
	private String mBroadcastName, mShowOnLiveList, mPasswordProtect;
	private CameraData mCameraData;
	private LiveViewFragment mLiveViewFragment;
	private ChangeCameraAsyncTask mChangeCameraAsyncTask;
	private SaveSnapshotAsyncTask mSaveSnapshotAsyncTask;
	private CheckForArchiveAsyncTask mCheckForArchiveAsyncTask;
	private ChangeBroadcasterSettingsAsyncTask mChangeBroadcasterSettingsAsyncTask;
	private CameraListSpinnerAdapter mCameraListSpinnerAdapter;
	/**
	 * Holds 0 until the first navigation callback and -1 afterwards; list positions are never
	 * negative, so only that first call can match and be skipped.
	 */
	private int mInitialCameraIndex = 0;
	private SharedPrefs mSharedPrefs;
	/**
	 * File name with ".jpg" of the last snapshot saved, read by onOkAlertDialog to attach it; null
	 * until a save succeeds.
	 */
	private String mSnapShot;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.live_view_fragment);
		// The intent extras must exist and hold "CameraData"; without it the later getCameraName
		// or isPanTilt call throws.
		mCameraData = (CameraData) getIntent().getExtras().getSerializable(
				"CameraData");//NB mCameraData is only set onCreate
		mCameraList = getIntent().getExtras().getStringArray("CameraList");
		// With a camera list the title is blanked and the action bar list takes its place; without
		// one the camera name becomes the title.
		if(mCameraList != null) {
			setTitle("");
			mCameraListSpinnerAdapter = new CameraListSpinnerAdapter(this, mCameraList);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getSupportActionBar().setListNavigationCallbacks(mCameraListSpinnerAdapter, this);
			// Selecting item 0 here is what triggers the first onNavigationItemSelected call that
			// mInitialCameraIndex swallows.
			getSupportActionBar().setSelectedNavigationItem(0);
		} else {
			setTitle(mCameraData.getCameraName());
		}
		mBroadcastName = getIntent().getExtras().getString("CameraName");
		mShowOnLiveList = getIntent().getExtras().getString("ShowOnLiveList");
		mPasswordProtect = getIntent().getExtras().getString("PasswordProtect");
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The fragment comes from the layout inflated above, so setContentView must run before
		// this lookup and before any call on mLiveViewFragment.
		mLiveViewFragment = (LiveViewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.live_view_fragment);
		// Both direct-connection flags are cleared before the image URL is built, the same order
		// onConnectionFailed uses when it falls back.
		setConnectionTypeToUse();
		setJpegImageUrl();
		if (mCameraData.isPanTilt()) {
			mLiveViewFragment.setPanTilt(true);
		}
		mLiveViewFragment.setType(mCameraData.getType());
		// Created last here; onCreateOptionsMenu reads it, so it must exist before the menu is
		// built.
		mSharedPrefs = new SharedPrefs(getApplicationContext());
		Log.d(TAG, "Shared Preferences - " + mSharedPrefs);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// Sizes the live view for the current orientation each time the activity starts;
		// onConfigurationChanged repeats this for rotations.
		setLiveViewLayoutParams(getResources().getConfiguration().orientation);
	}
	
	/**
	 * Feeds mCameraList to the action bar list using the Sherlock spinner layouts; getDropDownView
	 * only delegates to ArrayAdapter.
	 */
	private class CameraListSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

	    public CameraListSpinnerAdapter(Context ctx, String[] cameraList) {
	        super(ctx, R.layout.sherlock_spinner_item, cameraList);
	        setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent){
	        return super.getDropDownView(position, convertView, parent);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.menu_live_view, menu);
		// The settings and email items are only ever made visible here, never hidden, so a rebuilt
		// menu through invalidateOptionsMenu is needed for a new condition to show.
		if(mSharedPrefs.isMyCamLoggedIn()) {
			menu.findItem(R.id.menu_settings).setVisible(true);
		}
		/** Showing the 'E-mail Last Snapshot' option in the options menu
		 * only if the My Webcam folder is present in external storage
		 */
		File dir = new File(Environment.getExternalStorageDirectory() + "/MyWebcam");
		if(dir.exists() && dir.isDirectory()) {
			menu.findItem(R.id.menu_email).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		// Every item, known or not, returns true.
		switch (item.getItemId()) {
		// The up button closes this activity, the same as back.
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_email:
			// This menu entry attaches the newest snapshot; the names are the date and time, so
			// the newest sorts last.
			Intent emailIntent = new Intent(Intent.ACTION_SEND); 
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Webcam Snapshot"); 
			emailIntent.setType("image/jpeg");
			File snapshotDir = new File(Environment.getExternalStorageDirectory() + "/MyWebcam");
			String[] snapshots = snapshotDir.list();
			// Lexical sort, so the last entry is the name that sorts highest.
			Arrays.sort(snapshots);
			// With an empty folder the intent is still sent, only without an attachment.
			if (snapshots.length > 0) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(snapshotDir, snapshots[snapshots.length - 1])));
			}
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent from My Webcam on Android.");
			// Opens a chooser with request code 1, the same request onOkAlertDialog sends.
			startActivityForResult(Intent.createChooser(emailIntent, "Send via:"), 1);
			break;
		case R.id.menu_camera:
			// Passes the frame the fragment currently shows to the background save; the result
			// comes back in onSnapshotSuccessful or onSnapshotFailed.
			startSaveSnapshotAsyncTask(mLiveViewFragment.getCurrentImageBitmap());
			break;
		case R.id.menu_archive:
			// The progress dialog is closed in onCheckForArchiveEmpty and onCheckForArchiveFailed.
			showProgressDialog();
			startCheckForArchiveAsyncTask(mCameraData);
			break;
		case R.id.menu_settings:
			showBroadcasterSettingsDialog();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Log.d(TAG, "onNavigationItemSelected");
		// Example: the first callback has position 0 and mInitialCameraIndex 0, so no task starts;
		// the index then becomes -1, and a later choice of position 0 gives 0 != -1 and starts a
		// task.
		if(itemPosition != mInitialCameraIndex) {
			startChangeCameraAsyncTask(itemPosition);
		}
		mInitialCameraIndex = -1;//ignores first call of OnNavigationItemSelected on creation of activity
		// Returns false even when a camera change was started.
		return false;
	}
	
	@Override
	public void onChangeCameraSuccessful() {
		Log.d(TAG, "onChangeCameraSuccessful");
		// Success and failure are handled alike: the message is ignored, no dialog is shown and
		// only the task is cancelled.
		cancelChangeCameraAsyncTask();
	}

	@Override
	public void onChangeCameraFailed(String message) {
		Log.d(TAG, "onChangeCameraFailed");
		cancelChangeCameraAsyncTask();
	}

	@Override
	public void onSnapshotSuccessful(String title, String message, String fileName) {
		Log.d(TAG, "onSnapshotSuccessful");
		// Example: fileName "x" gives mSnapShot "x.jpg" and scans external storage
		// "/MyWebcam/x.jpg".
		mSnapShot = fileName + ".jpg";
		// Registers the new file with the media store so gallery apps can find it; no completion
		// callback is given.
		MediaScannerConnection.scanFile(this,
		new String[]{Environment.getExternalStorageDirectory().toString() 
		+ "/" + "MyWebcam" + "/" + mSnapShot}, new String[]
		{"image/jpeg"}, null );
		// Offers "Email" and "OK"; the email path is onOkAlertDialog, which attaches mSnapShot.
		showAlertDialog(title, message, "Email", "OK");
		cancelSaveSnapshotAsyncTask();
	}
	
	@Override
	public void onSnapshotFailed(String title, String message) {
		Log.d(TAG, "onSnapshotFailed");
		showErrorDialog(title, message);
		cancelSaveSnapshotAsyncTask();
	}

	@Override
	public void onCheckForArchiveEmpty(boolean empty, String data) {
		Log.d(TAG, "onCheckForArchiveEmpty");
		// Closes the progress dialog opened by the archive menu item before deciding what to show.
		hideProgressDialog();
		cancelCheckForArchiveAsyncTask();
		if (empty) {
			showInfoDialog("Archive Empty",
					"Your archive currently contains no images.");
		} else {
			// The archive data string and the same camera go to ArchiveViewController through
			// startArchiveViewController.
			mLiveViewFragment.setRunning(false);// Stop the live view fragment when pushing to archive screen
			startArchiveViewController(data, mCameraData);
		}
	}

	@Override
	public void onCheckForArchiveFailed(String message) {
		Log.d(TAG, "onCheckForArchiveFailed");
		hideProgressDialog();
		cancelCheckForArchiveAsyncTask();
		showErrorDialog("Retrieve Archive Failed", message);
	}
	
	@Override
	public void onChangeBroadcasterSettingsSuccessful(String title, String message, String broadcastname, String showOnLiveList, String passwordProtect) {
		Log.d(TAG, "onChangeBroadcasterSettingsSuccessful");
		//update variables with the set values
		mBroadcastName = broadcastname;
		mShowOnLiveList = showOnLiveList;
		mPasswordProtect = passwordProtect;
		// Success is also shown in the error dialog fragment, so its OK goes through
		// onOkErrorDialog.
		showErrorDialog(title, message);
		cancelChangeBroadcasterSettingsAsyncTask();
	}
	
	@Override
	public void onChangeBroadcasterSettingsFailed(String title, String message) {
		Log.d(TAG, "onChangeBroadcasterSettingsFailed");
		showErrorDialog(title, message);
		cancelChangeBroadcasterSettingsAsyncTask();
	}

	@Override
	public void onOkInfoDialog() {
		Log.d(TAG, "onOkInfoDialog");
		hideInfoDialog();
	}

	@Override
	public void onOkErrorDialog() {
		Log.d(TAG, "onOkErrorDialog");
		hideErrorDialog();
	}

	@Override
	public void onPanTilt(String action) {
		Log.d(TAG, "onPanTilt");
		// Sends the pan or tilt command with the credentials stored in DataController and does not
		// wait for or check the result.
		MyHttpClient.executeCommandAsync(Utils.buildPanTiltUrl(
				getApplicationContext(), mCameraData, action), DataController
				.getInstance(getApplicationContext()).getUsername(),
				DataController.getInstance(getApplicationContext())
						.getPassword());
	}

	@Override
	public void onConnectionFailed(String message) {
		Log.d(TAG, "onConnectionFailed");
		// Falls back only if a direct connection was in use: both flags are cleared, the URL
		// rebuilt and the loader restarted. A later failure with both flags already false does
		// nothing.
		if (DataController.getInstance(getApplicationContext())
				.isUseDirectGatewayConnection()
				|| DataController.getInstance(getApplicationContext())
						.isUseDirectLanConnection()) {
			DataController.getInstance(getApplicationContext())
					.setUseDirectGatewayConnection(false);
			DataController.getInstance(getApplicationContext())
					.setUseDirectLanConnection(false);
			setJpegImageUrl();
			mLiveViewFragment.restartLoader();
		}
	}
	
	@Override
	public void onSendBroadcastingUrl() {
		Log.d(TAG, "onSendBroadcastingUrl");
		// Sends the broadcasting URL for this camera with the stored credentials and ignores the
		// result.
		MyHttpClient.executeCommandAsync(Utils.buildSendBroadcastingUrl(
				mCameraData), DataController
				.getInstance(getApplicationContext()).getUsername(),
				DataController.getInstance(getApplicationContext())
						.getPassword());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		Log.d(TAG, "onConfigurationChanged");
		// Resizes the live view for the new orientation.
		setLiveViewLayoutParams(newConfiguration.orientation);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// Closes the activity directly.
		finish();
	}
	
	private void setLiveViewLayoutParams(int orientation) {
		Log.d(TAG, "setLiveViewLayoutParams");
		// Passes the orientation with the display's width (x) and height (y); the display size is
		// queried once for each value.
		mLiveViewFragment.setLiveViewParameters(orientation, Utils
				.getDisplaySize(getWindowManager().getDefaultDisplay()).x,
				Utils.getDisplaySize(getWindowManager().getDefaultDisplay()).y);
	}

	private void setConnectionTypeToUse() {
		Log.d(TAG, "setConnectionTypeToUse");
		DataController.getInstance(getApplicationContext())
				.setUseDirectLanConnection(false);
		DataController.getInstance(getApplicationContext())
				.setUseDirectGatewayConnection(false);
	}

	private void setJpegImageUrl() {
		Log.d(TAG, "setJpegImageUrl");
		mLiveViewFragment.setJpegImageUrl(Utils.buildJpegImageUrl(
				getApplicationContext(), mCameraData));
	}

	private void startChangeCameraAsyncTask(int index) {
		Log.d(TAG, "startChangeCameraAsyncTask");
		// The task gets the unchanged mCameraData together with the chosen list position.
		mChangeCameraAsyncTask = new ChangeCameraAsyncTask(this, mCameraData, index);
		mChangeCameraAsyncTask.execute();
	}

	private void cancelChangeCameraAsyncTask() {
		Log.d(TAG, "cancelChangeCameraAsyncTask");
		// The check runs later on the main thread; only a task still RUNNING is cancelled, and a
		// task that has finished is left alone.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mChangeCameraAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mChangeCameraAsyncTask.cancel(true);
				}
			}});
	}

	private void startSaveSnapshotAsyncTask(Bitmap image) {
		Log.d(TAG, "startTakeSnapshotAsyncTask");
		mSaveSnapshotAsyncTask = new SaveSnapshotAsyncTask(this);
		mSaveSnapshotAsyncTask.execute(image);
	}

	private void cancelSaveSnapshotAsyncTask() {
		Log.d(TAG, "cancelTakeSnapshotAsyncTask");
		// runOnUiThread runs the check at once when already on the UI thread, whereas the other
		// cancel methods always post to mHandler.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSaveSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mSaveSnapshotAsyncTask.cancel(true);
				}
			}});
	}

	private void startCheckForArchiveAsyncTask(CameraData cameraData) {
		Log.d(TAG, "startCheckForArchiveAsyncTask");
		// Each call makes a new task; the field only keeps the latest one for
		// cancelCheckForArchiveAsyncTask.
		mCheckForArchiveAsyncTask = new CheckForArchiveAsyncTask(this,	cameraData);
		mCheckForArchiveAsyncTask.execute();
	}
	
	private void cancelCheckForArchiveAsyncTask() {
		Log.d(TAG, "cancelCheckForArchiveAsyncTask");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCheckForArchiveAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mCheckForArchiveAsyncTask.cancel(true);
				}
			}});
	}
	
	private void startChangeBroadcasterSettingsAsyncTask(String broadcastName, String showOnLiveList, String passwordProtectCam) {
		Log.d(TAG, "startChangeBroadcasterSettingsAsyncTask");
		// The task also gets mSharedPrefs; its result arrives in
		// onChangeBroadcasterSettingsSuccessful or onChangeBroadcasterSettingsFailed.
		mChangeBroadcasterSettingsAsyncTask = new ChangeBroadcasterSettingsAsyncTask(this, mCameraData, mSharedPrefs, broadcastName, showOnLiveList, passwordProtectCam);
		mChangeBroadcasterSettingsAsyncTask.execute();
	}
	
	private void cancelChangeBroadcasterSettingsAsyncTask() {
		Log.d(TAG, "cancelChangeBroadcasterSettings");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mChangeBroadcasterSettingsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mChangeBroadcasterSettingsAsyncTask.cancel(true);
				}
			}});
	}

	private void showProgressDialog() {
		Log.d(TAG, "showProgressDialog");
		// Any dialog under the same tag is removed in the same transaction that show commits, so
		// at most one progress dialog exists at a time.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"progressDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ProgressDialogFragment newFragment = new ProgressDialogFragment();
		newFragment.show(ft, "progressDialog");
	}

	private void hideProgressDialog() {
		Log.d(TAG, "hideProgressDialog");
		// The removal is posted to mHandler and committed only when a fragment with the tag is
		// found; otherwise the transaction is left uncommitted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
						"progressDialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}});
	}

	private void showInfoDialog(String title, String message) {
		Log.d(TAG, "showInfoDialog");
		// The same remove-then-show pattern under the "infoDialog" tag keeps a single info dialog.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"infoDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		InfoDialogFragment newFragment = InfoDialogFragment.newInstance(title,
				message);
		newFragment.show(ft, "infoDialog");
	}

	private void hideInfoDialog() {
		Log.d(TAG, "hideInfoDialog");
		// Posted removal of the info dialog; nothing happens when none is showing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
						"infoDialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}});
	}	

	private void showErrorDialog(String title, String message) {
		Log.d(TAG, "showErrorDialog");
		// Remove-then-show under "errorDialog"; both failures and broadcaster success use this
		// dialog.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"errorDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title,
				message);
		newFragment.show(ft, "errorDialog");
	}

	private void hideErrorDialog() {
		Log.d(TAG, "hideErrorDialog");
		// Posted removal of the error dialog, called from onOkErrorDialog.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
						"errorDialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}});
	}

	private void startArchiveViewController(String data, CameraData cameraData) {
		Log.d(TAG, "startArchiveViewController");
		// The extras "ArchiveData" and "CameraData" are the keys the started activity reads.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ArchiveViewController.class);
		bundle.putString("ArchiveData", data);
		bundle.putSerializable("CameraData", cameraData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showBroadcasterSettingsDialog() {
		Log.d(TAG, "BroadcasterSettingsDialog");
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Same single-instance pattern; the dialog reports back through broadcasterSettings or
		// onError.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"BroadcasterSettingsDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		BroadcasterSettingsDialogFragment newFragment = new BroadcasterSettingsDialogFragment();
		// initSettings is called before show, so the dialog starts with the cached broadcaster
		// values.
		newFragment.initSettings(mBroadcastName, mShowOnLiveList, mPasswordProtect);
		newFragment.show(ft, "BroadcasterSettingsDialog");
	}

	@Override
	public void broadcasterSettings(String broadcastName, String showOnLiveList,
			String passwordProtectCam) {
		// Starts the change with the values entered in the dialog; the cached fields change only
		// when the task reports success.
		startChangeBroadcasterSettingsAsyncTask(broadcastName, showOnLiveList, passwordProtectCam);
	}
	
	@Override
	public void onError() {
		// Reported by the settings dialog when its input is rejected; the text asks for a valid
		// broadcast name.
		showInfoDialog("Invalid Details", "Please enter a valid broadcast name.");
	}
	
	private void showAlertDialog(String title, String message, String positiveButton, String negativeButton) {
		Log.d(TAG, "showAlertDialog");
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"alertDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Remove-then-show under "alertDialog", used for the snapshot result with its two buttons.
		AlertDialogFragment newFragment = AlertDialogFragment.newInstance(title,
				message, positiveButton, negativeButton);
		newFragment.show(ft, "alertDialog");
	}
	
	private void hideAlertDialog() {
		Log.d(TAG, "hideAlertDialog");
		// Posted removal of the alert dialog, called from onCancelAlertDialog only.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
						"alertDialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}});
	}	
	
	@Override
	public void onCancelAlertDialog() {
		// Rebuilding the menu runs onCreateOptionsMenu again, so the email item can appear once a
		// saved snapshot has created the MyWebcam folder.
		Log.d(TAG, "onCancelAlertDialog");
		// Refresh the options menu
		invalidateOptionsMenu();
		hideAlertDialog();
	}
	
	/**
	 * Attaching the last saved snapshot from the My Webcam folder in external storage
	 */
	@Override
	public void onOkAlertDialog() {
		Log.d(TAG, "onOkAlertDialog");
		// Attaches the file named by mSnapShot rather than sorting the folder as the email menu
		// item does.
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Webcam Snapshot"); 
		emailIntent.setType("image/jpeg");
		File bitmapFile = new File(Environment.getExternalStorageDirectory()
				+ "/MyWebcam/" + mSnapShot);
		Uri myUri = Uri.fromFile(bitmapFile);
		// Logs the attachment URI so the chosen file can be checked in the log.
		Log.i("Last Snapshot", myUri.toString());
		emailIntent.putExtra(Intent.EXTRA_STREAM, myUri); 
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent from My Webcam on Android.");  
		startActivityForResult(Intent.createChooser(emailIntent, "Send via:"), 1);
		// Refresh the options menu
		invalidateOptionsMenu();
	}
}
