/*
 * Checks a camera password against the server and reports to the calling Activity whether it was
 * accepted. The password arrives as the first execute argument and is handed back to the listener
 * on success. Callbacks run on the worker thread.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

public class PasswordLoginAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = PasswordLoginAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	
	public interface OnPasswordLoginListener {
		public void onPasswordLoginSuccessful(String password);
		public void onPasswordLoginFailed();
	}

	private OnPasswordLoginListener mOnPasswordLoginCallback;

	public PasswordLoginAsyncTask (Activity activity, CameraData cameraData) {
		mActivity = activity;
		mCameraData = cameraData;
		try {
			mOnPasswordLoginCallback = (OnPasswordLoginListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnPasswordLoginListener");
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
			String loginResponse = MyHttpClient
					.executeUriForStringResponse_URL(Utils.buildLoginUrl(mCameraData, array[0]));
					
			Log.d(TAG, loginResponse);
			
			// The password is accepted only for the exact trimmed replies "OK", "passed" or "YES".
			// Matching is case-sensitive, so "yes" fails.
			if (loginResponse.trim().equals("OK") || loginResponse.trim().equals("passed") || loginResponse.trim().equals("YES")) {
				mOnPasswordLoginCallback.onPasswordLoginSuccessful(array[0]);
			} else {
				mOnPasswordLoginCallback.onPasswordLoginFailed();
			}
		} catch (Exception ex) {
			// Concatenating with an empty string turns a null message into the text "null" for the
			// log. Every error becomes a failure callback that carries no message.
			Log.e(TAG, "" + ex.getMessage());
			mOnPasswordLoginCallback.onPasswordLoginFailed();
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }

}
