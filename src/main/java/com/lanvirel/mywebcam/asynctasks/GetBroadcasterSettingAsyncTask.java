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

	private OnGetSettingsListener onGetSettingsCallback;

	public GetBroadcasterSettingAsyncTask (Activity activity,  CameraData cameraData, String password) {
		mActivity = activity;
		mCameraData = cameraData;
		mPassword=password;
		try {
			onGetSettingsCallback = (OnGetSettingsListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLoginListener");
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

			String CameraSettings[] = myCamsResponse.split(";;");
			Log.d(TAG, "Settings List " +CameraSettings);
			if (CameraSettings.length > 1) {
				try{
					String showonlive=CameraSettings[1].toString();
					
					
					String passwordprotect=CameraSettings[3].toString();

					onGetSettingsCallback.onGetBroadcasterSettingSuccess(CameraSettings[0].toString(),showonlive,passwordprotect);
				}catch (Exception ex){
					err = (ex.getMessage() == null) ? "Get Settings Failed" : ex.getMessage();
					onGetSettingsCallback.onGetBroadcasterSettingsFailed(err);
				}
			} else {
				onGetSettingsCallback.onGetBroadcasterSettingsFailed("Get Settings Failed");
			}
			
		} catch (Exception ex) {
			
			
			err = (ex.getMessage() == null) ? "Login Failed" : ex.getMessage();
			Log.e(TAG, err);
			onGetSettingsCallback.onGetBroadcasterSettingsFailed(err);
		}
		return null;
	}
	
}
