/*
 * Logs into the MyCams service with a username and password, decrypts the reply and reports
 * success or a specific failure to the calling Activity. The reply has the form ciphertext|iv. The
 * IV is taken as raw ISO-8859-1 text, not Base64, and the Base64 ciphertext is decrypted with AES
 * in CBC mode under a fixed key. After the callback, the decrypted text is parsed further to store
 * the broadcast name and the password-protect flag in shared preferences.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.network.Base64Decoder;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MyCamsLoginAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = MyCamsLoginAsyncTask.class.getSimpleName();
	/**
	 * This field is static, so the last error message is shared by every instance of this task.
	 */
	private static String err = "";
	private Activity mActivity;
	private String mUsername;
	private String mPassword;
	private String mCameraName;
	private Boolean mCameraProtected = false;
	/**
	 * This field is static and replaced by each constructor call, so all instances write through
	 * the SharedPrefs created most recently.
	 */
	private static SharedPrefs mSharedPrefs;
	
	public interface OnMyCamsLoginListener {
		public void onMyCamsLoginSuccessful(String response);
		public void onMyCamsLoginFailed(String message);
	}

	private OnMyCamsLoginListener mOnMyCamsLoginCallback;

	public MyCamsLoginAsyncTask (Activity activity, String username, String password) {
		mActivity = activity;
		mUsername = username;
		mPassword = password;
		mSharedPrefs = new SharedPrefs(activity.getApplicationContext());
		try {
			mOnMyCamsLoginCallback = (OnMyCamsLoginListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMyCamsLoginListener");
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
		// This stays null until decryption succeeds.
		byte[] decodedLoginString = null;
		
		try {
			
			String responseEncrypted = MyHttpClient
					.executeUriForStringResponse_URL(Utils.buildMyCamsLoginUrl(mUsername, mPassword));
			
			String[] splitApiResponse = Utils.split(responseEncrypted, "|");
			String iv = splitApiResponse[1];
			
			Log.d(TAG, iv + " - " + iv.getBytes("ISO-8859-1").length);
			
			String key="PLACEHOLDER_KEY2";
			byte[] keyByteArray = key.getBytes("ISO-8859-1");
			byte[] ivByteArray;
			
			// CBC needs a 16-byte IV. A 10-character IV fills bytes 0 to 9 and leaves bytes 10 to
			// 15 zero. A longer IV makes arraycopy throw.
			if (iv.getBytes("ISO-8859-1").length != 16) {
				ivByteArray = new byte[16];
				System.arraycopy(iv.getBytes("ISO-8859-1"), 0, ivByteArray, 0, iv.getBytes("ISO-8859-1").length);
			} else {
				ivByteArray = iv.getBytes("ISO-8859-1");
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = new SecretKeySpec(keyByteArray, "AES");
			IvParameterSpec ivParams = new IvParameterSpec(ivByteArray);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
			decodedLoginString = cipher.doFinal(new Base64Decoder(splitApiResponse[0]).processByteArray());
			String response = new String(decodedLoginString, "ISO-8859-1");
			
			Log.d(TAG, response);
			
			// The order of checks matters: "no cameras online" contains "no cameras", so it must
			// be tested first, or offline replies would get the setup message.
			if (response.contains("user not found")) {
				mOnMyCamsLoginCallback.onMyCamsLoginFailed("User not found. Please enter details again.");
			} else if (response.contains("no cameras online")) {
				mOnMyCamsLoginCallback.onMyCamsLoginFailed("No cameras online: Please start MyWebcam Broadcaster.");
			} else if (response.contains("no cameras")) {
				mOnMyCamsLoginCallback.onMyCamsLoginFailed("No cameras: Please setup MyWebcam Broadcaster 2.0.");
			} else {
				mOnMyCamsLoginCallback.onMyCamsLoginSuccessful(response);
			}
			
			// Extract the camera name
			String cameraComponentsString = Utils.split(response, "||")[1];
			String[] cameraComponents = Utils.split(cameraComponentsString, ";;");
			
			mCameraName = cameraComponents[0];
			Log.i(TAG, mCameraName);
			mSharedPrefs.setBroadcastName(mCameraName);
			
			// The last field containing "secure=" wins. Any value other than "secure=true" stores
			// false. With no such field, the stored flag is left unchanged.
			for (String components : cameraComponents) {
				if (components.contains("secure=")){
					if (components.contains("secure=true")) {
						Log.i(TAG, "Camera is Secure.");
						mCameraProtected = true;
						mSharedPrefs.setPasswordProtectCamSetting(true);
					} else {
						Log.i(TAG, "Camera is not Secure.");
						mCameraProtected = false;
						mSharedPrefs.setPasswordProtectCamSetting(false);
					}
					Log.i(TAG, "Camera Name= "+mCameraName+" Is Secure = "+mCameraProtected.toString());
				}
			}
			
		} catch (Exception ex) {
			err = (ex.getMessage() == null) ? "" : ex.getMessage();
			Log.e(TAG, err);
			// Failed before the answer was read, so no callback has been made yet
			if (decodedLoginString == null) {
				mOnMyCamsLoginCallback.onMyCamsLoginFailed(err);
			}
		}
		return null;
	}

	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }

}
