/*
 * Turns one broadcaster entry string into a CameraData object, with no network access. The entry
 * is split on ";;" and must yield exactly 19 fields. These fields are copied in order into the
 * fields below and passed positionally to the CameraData constructor; any other count reports
 * failure. The result goes to the calling Activity's listener from the worker thread.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.utilities.Utils;

public class ParseBroadcasterListAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = ParseBroadcasterListAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	/**
	 * Each of these fields holds one parsed value, is overwritten on every successful parse and
	 * only feeds the constructor call.
	 */
	private String cameraName;
	private String domain;
	private String port;
	private String imageUri;
	private String ptzState;
	private String lockedState;
	private String id;
	private String path;
	private String gatewayIp;
	private String localIp;
	private String localPort;
	private String deviceIp;
	private String type;
	private String archiveState;
	private String archiveUri;
	private String cameraId;
	private String userId;
	private String username;
	private String broadcastingType;
	
	public interface OnParseBroadcasterListListener {
		public void onParseBroadcasterListSuccessful(CameraData cameraData);
		public void onParseBroadcasterFailed(String message);
	}

	private OnParseBroadcasterListListener mOnParseBroadcasterListCallback;

	public ParseBroadcasterListAsyncTask(Activity activity) {
		mActivity = activity;
		try {
			mOnParseBroadcasterListCallback = (OnParseBroadcasterListListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnParseBroadcasterListListener");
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
		// execute must be given at least one string. With none, array[0] throws here outside any
		// try, so no callback is made.
		Log.d(TAG, array[0]);
		
		String [] cameraDetails = Utils.split(array[0], ";;");
		
		// The count must match exactly: 18 or 20 fields are both rejected, so an entry with an
		// extra or missing field is never parsed.
		if (cameraDetails.length == 19) {
			cameraName = cameraDetails[0];
			domain = cameraDetails[1];
			port = cameraDetails[2];
			imageUri = cameraDetails[3];
			ptzState = cameraDetails[4];
			lockedState = cameraDetails[5];
			id = cameraDetails[6];
			path = cameraDetails[7];
			gatewayIp = cameraDetails[8];
			localIp = cameraDetails[9];
			localPort = cameraDetails[10];
			deviceIp = cameraDetails[11];
			type = cameraDetails[12];
			archiveState = cameraDetails[13];
			archiveUri = cameraDetails[14];
			cameraId = cameraDetails[15];
			userId = cameraDetails[16];
			username = cameraDetails[17];
			broadcastingType = cameraDetails[18];
			
			// The arguments follow the split order, indexes 0 to 18. Reordering either list swaps
			// values between CameraData fields without any error.
			mCameraData = new CameraData(cameraName, domain, port, imageUri,
					ptzState, lockedState, id, path, gatewayIp, localIp,
					localPort, deviceIp, type, archiveState, archiveUri,
					cameraId, userId, username, broadcastingType);
			mOnParseBroadcasterListCallback.onParseBroadcasterListSuccessful(mCameraData);
		} else {
			mOnParseBroadcasterListCallback.onParseBroadcasterFailed("The camera's details could not be read.");
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }
}
