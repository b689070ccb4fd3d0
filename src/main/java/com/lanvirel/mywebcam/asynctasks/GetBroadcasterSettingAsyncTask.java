/*
 * Reads a camera's broadcaster settings from the server and passes three of them to the calling
 * Activity: the name, the show-on-live-list flag and the password-protect flag. The reply is split
 * on ";;". Fields 0, 1 and 3 are used and field 2 is skipped. Results and errors both go through
 * the listener, called from the worker thread.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

public class GetBroadcasterSettingAsyncTask extends AsyncTask<String, Void, Void> {

	private static final String TAG = GetBroadcasterSettingAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	private String mPassword;
	private String err="";

	public interface OnGetSettingsListener {
		public void onGetBroadcasterSettingSuccess(String name,String showonLive,String passwordprotect);
		public void onGetBroadcasterSettingsFailed(String message);
	}

	private OnGetSettingsListener mOnGetSettingsCallback;

	/**
	 * Only the password is passed in separately; the username and camera ID come from the camera
	 * data.
	 */
	public GetBroadcasterSettingAsyncTask (Activity activity,  CameraData cameraData, String password) {
		mActivity = activity;
		mCameraData = cameraData;
		mPassword=password;
		try {
			mOnGetSettingsCallback = (OnGetSettingsListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGetSettingsListener");
		}
	}

	

	@Override
	protected Void doInBackground(String... array) {
		Log.d(TAG, "doInBackground");
		Log.d(TAG,"Camera Details"+mCameraData);
		String username = mCameraData.getUserName();
		String camID=mCameraData.getCameraId();
		try {
			
			String myCamsResponse= MyHttpClient.executeUriForStringResponse_URL(Utils.buildGetBroadcasterSettingsUrl(username,mPassword,camID));
			
			Log.d(TAG,"Response " +myCamsResponse);

			// String.split drops trailing empty fields. "Cam;;1;;x;;0" gives four fields, while
			// "Cam;;1" gives two.
			String cameraSettings[] = myCamsResponse.split(";;");
			Log.d(TAG, "Settings List " +cameraSettings);
			if (cameraSettings.length > 1) {
				try{
					String showonlive=cameraSettings[1];
					
					
					// Field 3 is required, yet the outer check only asks for more than one field.
					// With two or three fields this line throws, and the inner catch reports
					// failure.
					String passwordprotect=cameraSettings[3];

					mOnGetSettingsCallback.onGetBroadcasterSettingSuccess(cameraSettings[0],showonlive,passwordprotect);
				}catch (Exception ex){
					// A null exception message falls back to "Get Settings Failed".
					err = (ex.getMessage() == null) ? "Get Settings Failed" : ex.getMessage();
					mOnGetSettingsCallback.onGetBroadcasterSettingsFailed(err);
				}
			} else {
				mOnGetSettingsCallback.onGetBroadcasterSettingsFailed("Get Settings Failed");
			}
			
		} catch (Exception ex) {
			
			
			// Errors from the request itself fall back to "Login Failed" when the exception has no
			// message.
			err = (ex.getMessage() == null) ? "Login Failed" : ex.getMessage();
			Log.e(TAG, err);
			mOnGetSettingsCallback.onGetBroadcasterSettingsFailed(err);
		}
		return null;
	}
	
}
