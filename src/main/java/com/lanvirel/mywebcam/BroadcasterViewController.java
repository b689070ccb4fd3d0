/*
 * Shows a list of broadcasters and, when one is picked, runs a two-stage chain. It first parses
 * the chosen entry into CameraData in a background task, then logs in with that data, then opens
 * LiveViewController with the camera data and an optional camera list. One progress dialog, found
 * by the tag progressDialog, stays up from the pick until either a failure or a login result; any
 * failure closes it and shows a single error dialog tagged errorDialog. Hiding dialogs and
 * cancelling tasks are posted to mHandler, so they run on a later main-thread pass after the
 * current callback returns.
 */
package com.lanvirel.mywebcam;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvirel.mywebcam.asynctasks.LoginAsyncTask;
import com.lanvirel.mywebcam.asynctasks.ParseBroadcasterListAsyncTask;
import com.lanvirel.mywebcam.fragments.ErrorDialogFragment;
import com.lanvirel.mywebcam.fragments.ListViewFragment;
import com.lanvirel.mywebcam.fragments.ProgressDialogFragment;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.utilities.SharedPrefs;

/**
 * Activity for displaying broadcasters in a list
 *
 */

public class BroadcasterViewController extends SherlockFragmentActivity implements ListViewFragment.OnListSelectedListener,
		ParseBroadcasterListAsyncTask.OnParseBroadcasterListListener, LoginAsyncTask.OnLoginListener,
		ErrorDialogFragment.OnErrorDialogListener {

	private static final String TAG = BroadcasterViewController.class.getSimpleName();

	/**
	 * Given to the list fragment as is, but a tap on row p reads element p+1, so lookups run one
	 * element ahead of the row position.
	 */
	private String[] mBroadcasterList;
	/**
	 * Starts as the CameraData from the intent and is replaced by the parsed result; whatever it
	 * holds when login succeeds is sent on to LiveViewController.
	 */
	private CameraData mCameraData;
	private ListViewFragment mListViewFragment;
	private ParseBroadcasterListAsyncTask mParseBroadcasterAsyncTask;
	private LoginAsyncTask mLoginAsyncTask;
	private SharedPrefs mSharedPrefs;

	/**
	 * Created with the activity, so it posts to the thread that built the activity; the posted
	 * dialog removals and cancellations run there.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Inflate the broadcaster view layout
		setContentView(R.layout.list_view_fragment);

		// Set actionbar attributes
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Get camera data and broadcaster list from the intent extras
		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the launching intent must carry extras.
		mCameraData = (CameraData) bundle.getSerializable("CameraData");
		mBroadcasterList = bundle.getStringArray("BroadcasterList");
		
		// Initialise the listViewFragment
		mListViewFragment = (ListViewFragment) getSupportFragmentManager().findFragmentById(R.id.list_view_fragment);
		mListViewFragment.initialise(mBroadcasterList);

		// Generate shared preferences for this app
		mSharedPrefs = new SharedPrefs(getApplicationContext());
		Log.d(TAG, "Shared Preferences - " + mSharedPrefs);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onListSelected(int position) {
		Log.d(TAG, "onListSelected");
		showProgressDialog();
		// Example: tapping the first row (position 0) parses mBroadcasterList[1].
		startParseBroadcasterAsyncTask(mBroadcasterList[position+1]);
	}

	@Override
	public void onParseBroadcasterListSuccessful(CameraData cameraData) {
		Log.d(TAG, "onParseBroadcasterListComplete");
		// The cancel is deferred, and it only acts if the task still reports RUNNING when the
		// posted runnable executes.
		cancelParseBroadcasterAsyncTask();
		mCameraData = cameraData;
		// The progress dialog stays up across both the parse and the login. On success only the
		// login callbacks hide it.
		startLoginAsyncTask(mCameraData);
	}

	@Override
	public void onParseBroadcasterFailed(String message) {
		Log.d(TAG, "onParseBroadcasterFailed");
		hideProgressDialog();
		cancelParseBroadcasterAsyncTask();
		// A parse failure is reported under the same title as a login failure.
		showErrorDialog("Login Failed", message);
	}

	@Override
	public void onLoginWithCameraList(String[] cameraList) {
		Log.d(TAG, "onLoginLiveViewWithCameraList");
		hideProgressDialog();
		cancelLoginAsyncTask();
		startLiveViewController(cameraList);
	}

	@Override
	public void onLogin() {
		Log.d(TAG, "onLoginLiveView");
		hideProgressDialog();
		cancelLoginAsyncTask();
		// Passing null means the CameraList extra is still added, but the live view receives null
		// for it.
		startLiveViewController(null);
	}

	@Override
	public void onLoginFailed(String message) {
		Log.d(TAG, "onLoginFailed");
		hideProgressDialog();
		cancelLoginAsyncTask();
		showErrorDialog("Login Failed", message);
	}

	@Override
	public void onOkErrorDialog() {
		Log.d(TAG, "onOkErrorDialog");
		hideErrorDialog();
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		finish();
	}

	private void showProgressDialog() {
		Log.d(TAG, "showProgressDialog");
		// The old dialog is removed and the new one shown in one transaction, and show() commits
		// it, so at most one tagged progress dialog exists.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("progressDialog");
		// Only show single instance, dismiss any existing dialogs
		if (prev != null) {
			ft.remove(prev);
		}
		DialogFragment progressDialogFragment = new ProgressDialogFragment();
		// Display fragment using tag
		progressDialogFragment.show(ft, "progressDialog");
	}

	private void hideProgressDialog() {
		Log.d(TAG, "hideProgressDialog");
		// Removal is posted rather than done inline. If no dialog with the tag exists when it
		// runs, nothing is committed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag("progressDialog");
				// Dismiss any existing dialogs
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}
		});
	}

	/**
	 * Same single-instance pattern as showProgressDialog, using the errorDialog tag.
	 */
	private void showErrorDialog(String title, String message) {
		Log.d(TAG, "showErrorDialog");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
		// Only show single instance, dismiss any existing dialogs
		if (prev != null) {
			ft.remove(prev);
		}
		DialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(title, message);
		// Display fragment using tag
		errorDialogFragment.show(ft, "errorDialog");
	}

	private void hideErrorDialog() {
		Log.d(TAG, "hideErrorDialog");
		// Posted like hideProgressDialog; called when the user confirms the error dialog.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment prev =  getSupportFragmentManager().findFragmentByTag("errorDialog");
				// Dismiss any existing dialogs
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}
		});
	}

	private void startParseBroadcasterAsyncTask(String broadcaster) {
		Log.d(TAG, "startParseBroadcasterAsyncTask");
		mParseBroadcasterAsyncTask = new ParseBroadcasterListAsyncTask(
				this);
		mParseBroadcasterAsyncTask.execute(broadcaster);
	}

	private void cancelParseBroadcasterAsyncTask() {
		Log.d(TAG, "cancelParseBroadcasterAsyncTask");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The field is read when the runnable runs. Only a RUNNING task is cancelled, with
				// interruption allowed; PENDING or FINISHED tasks are left as they are.
				if (mParseBroadcasterAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mParseBroadcasterAsyncTask.cancel(true);
				}
			}
		});
	}

	private void startLoginAsyncTask(CameraData cameradata) {
		Log.d(TAG, "startLoginAsyncTask");
		// A new task object is built for every login, because an AsyncTask can only be executed
		// once.
		mLoginAsyncTask = new LoginAsyncTask(this, cameradata);
		mLoginAsyncTask.execute();
	}

	private void cancelLoginAsyncTask() {
		Log.d(TAG, "cancelLoginAsyncTask");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Same deferred, RUNNING-only cancellation as for the parse task.
				if (mLoginAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mLoginAsyncTask.cancel(true);
				}
			}
		});
	}
	
	private void startLiveViewController(String[] cameraList) {
		Log.d(TAG, "startLiveViewController");
		// No finish() follows startActivity, so this list stays below the live view.
		Intent i = new Intent(this, LiveViewController.class);
		i.putExtra("CameraData", mCameraData);
		i.putExtra("CameraList", cameraList);
		startActivity(i);		
	}
}
