/*
 * Logs in with a camera's details and tells the calling Activity whether to show a camera list or
 * go straight on. The server reply is split on ";". A list is offered only when the reply has more
 * than one entry and the camera's type number is at least 50. Callbacks run on the worker thread.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

public class LoginAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = LoginAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	private String err="";
	
	public interface OnLoginListener {
		public void onLoginWithCameraList(String[] cameraList);
		public void onLogin();
		public void onLoginFailed(String message);
	}

	private OnLoginListener mOnLoginCallback;

	public LoginAsyncTask (Activity activity, CameraData cameraData) {
		mActivity = activity;
		mCameraData = cameraData;
		try {
			mOnLoginCallback = (OnLoginListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLoginListener");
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
			String myCamsResponse= MyHttpClient.executeUriForStringResponse_URL(Utils.buildMyCamsUrl(mCameraData));
			String cameraList[] = myCamsResponse.split(";");
			if (cameraList.length > 1) {
				// The type string must parse as an integer; a non-numeric type throws
				// NumberFormatException and becomes a login failure. For example, reply "a;b" with
				// type "50" gives a two-entry list, while type "49" calls onLogin.
				if(Integer.parseInt(mCameraData.getType()) >= 50){
					mOnLoginCallback.onLoginWithCameraList(cameraList);
				}else{
					mOnLoginCallback.onLogin();
				}
			} else {
				mOnLoginCallback.onLogin();
			}
		} catch (Exception ex) {
			// A null exception message falls back to "Login Failed".
			err = (ex.getMessage() == null) ? "Login Failed" : ex.getMessage();
			Log.e(TAG, err);
			mOnLoginCallback.onLoginFailed(err);
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }

}
