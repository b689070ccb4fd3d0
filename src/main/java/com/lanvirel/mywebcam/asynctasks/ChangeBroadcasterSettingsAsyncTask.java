/*
 * Sends new broadcaster settings for one camera to the server and reports the outcome to the
 * calling Activity. The settings are a name, a show-on-live-list value and a password-protect
 * value. The constructor stores the settings and the listener. doInBackground builds the request
 * from the stored MyCams credentials plus those settings, then calls success or failure directly
 * from the worker thread. Listeners that touch views must therefore post to the UI thread
 * themselves.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.network.ApiCalls;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

public class ChangeBroadcasterSettingsAsyncTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = ChangeBroadcasterSettingsAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	private SharedPrefs mSharedPrefs;
	private String mBroadcastname;
	private String mShowOnLiveList;
	private String mPasswordProtect;

	public interface OnChangeBroadcasterSettingsListener {
		public void onChangeBroadcasterSettingsSuccessful(String title, String message,String broadcastName,String showOnLiveList,String passwordProtect);
		public void onChangeBroadcasterSettingsFailed(String title, String message);
	}

	private OnChangeBroadcasterSettingsListener mOnChangeBroadcasterSettingsCallback;

	public ChangeBroadcasterSettingsAsyncTask (Activity activity, CameraData cameraData, SharedPrefs sharedPrefs, String broadcastName,String showOnLiveList,String passwordProtectCam) {
		mActivity = activity;
		mCameraData = cameraData;
		mSharedPrefs=sharedPrefs;
		mBroadcastname = broadcastName;
		mShowOnLiveList = showOnLiveList;
		mPasswordProtect = passwordProtectCam;
		try {
			// The Activity itself must be the listener. A failed cast is rethrown with a message
			// naming the required interface, so construction fails at once rather than when the
			// task runs.
			mOnChangeBroadcasterSettingsCallback = (OnChangeBroadcasterSettingsListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnChangeBroadcasterSettingsListener");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute");
	}

	@Override
	protected Void doInBackground(String... array) {
		// The thumb field of the settings request is always sent as "0".
		String thumb="0";
		try {
			// The username and password are read from SharedPrefs twice: once to build the URL and
			// once to authenticate the call.
			ApiCalls.changeBroadcasterSettings(Utils.buildBroadcasterSettingsUrl(mSharedPrefs.getMyCamsUsername(),mSharedPrefs.getMyCamsPassword(), 
					mCameraData.getCameraId(), mBroadcastname, mShowOnLiveList,thumb, mPasswordProtect), mSharedPrefs.getMyCamsUsername(), mSharedPrefs.getMyCamsPassword());
			// Success is reported whenever the call returns without throwing; no response content
			// is checked here. The listener gets back the three values given to the constructor so
			// it can apply them locally.
			mOnChangeBroadcasterSettingsCallback.onChangeBroadcasterSettingsSuccessful("Settings Changed", "Broadcaster settings have been successfully updated.",mBroadcastname,mShowOnLiveList,mPasswordProtect);
		} catch (Exception ex) {
			mOnChangeBroadcasterSettingsCallback.onChangeBroadcasterSettingsFailed("Failed",
					"Broadcaster settings not changed. Please try again.");
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }

}
