/*
 * Asks the server to switch to the camera at a given index and reports whether the server answered
 * "OK". The result goes to a listener that the calling Activity implements, called from the worker
 * thread inside doInBackground.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

public class ChangeCameraAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = ChangeCameraAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	/**
	 * This index is passed to the URL builder along with the camera data to select the camera to
	 * switch to.
	 */
	private int mIndex;
	
	public interface OnChangeCameraListener {
		public void onChangeCameraSuccessful();
		public void onChangeCameraFailed(String message);
	}

	private OnChangeCameraListener mOnChangeCameraCallback;
	
	public ChangeCameraAsyncTask(Activity activity, CameraData cameraData, int index) {
		mActivity = activity;
		mCameraData = cameraData;
		mIndex = index;
		try {
			mOnChangeCameraCallback = (OnChangeCameraListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnChangeCameraListener");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(TAG, "onPreExecute");
	}

	@Override
	protected Void doInBackground(String... array) {
		Log.d(TAG, "doInBackground");
				
		try {
			// Credentials come from the DataController singleton, not from the camera data.
			String changeCameraResponse = MyHttpClient
					.executeUriForStringResponse_URL(Utils.buildChangeCameraUrl(
							mActivity.getApplicationContext(), mIndex, mCameraData), 
							DataController.getInstance(mActivity).getUsername(), DataController.getInstance(mActivity).getPassword());
							
			// Trimming lets a reply such as "OK\n" count as success. Any other text, including
			// "ok", goes to the failure callback. A null reply throws on trim and lands in the
			// catch.
			if (changeCameraResponse.trim().equals("OK")) {
				mOnChangeCameraCallback.onChangeCameraSuccessful();
			} else {
				mOnChangeCameraCallback.onChangeCameraFailed("Change camera failed.");
			}
		} catch (Exception ex) {
			// The exception message is passed on unchanged and may be null.
			mOnChangeCameraCallback.onChangeCameraFailed(ex.getMessage());
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }
}
