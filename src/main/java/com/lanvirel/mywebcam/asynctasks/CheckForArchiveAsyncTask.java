/*
 * Fetches a camera's archived-image list, decrypts it and tells the calling Activity whether the
 * archive is empty. The server reply has the form ciphertext|iv, and both parts are Base64. The IV
 * is decoded and sized to 16 bytes; the ciphertext is decrypted with AES in CBC mode under a fixed
 * key. Every outcome, including any exception, reaches the listener from the worker thread.
 */
package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.network.Base64Decoder;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CheckForArchiveAsyncTask extends AsyncTask<String, Void, Void> {
	
	private static final String TAG = CheckForArchiveAsyncTask.class.getSimpleName();
	private Activity mActivity;
	private CameraData mCameraData;
	
	public interface OnCheckForArchiveListener {
		public void onCheckForArchiveEmpty(boolean isEmpty, String fileList);
		public void onCheckForArchiveFailed(String message);
	}

	private OnCheckForArchiveListener mOnCheckForArchiveCallback;

	public CheckForArchiveAsyncTask(Activity activity, CameraData cameraData) {
		mActivity = activity;
		mCameraData = cameraData;
		try {
			mOnCheckForArchiveCallback = (OnCheckForArchiveListener) mActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCheckForArchiveListener");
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
			// The URL is built twice, once for the log and once for the request.
			Log.d(TAG, Utils.buildCheckForArchivedImagesUrl(mActivity.getApplicationContext(), mCameraData));
			
			String fileListResponse = MyHttpClient
					.executeUriForStringResponse_URL(Utils.buildCheckForArchivedImagesUrl(mActivity.getApplicationContext(), mCameraData));
			
			String[] splitApiResponse = Utils.split(fileListResponse, "|");
			// Part 0 is the Base64 ciphertext and part 1 the Base64 IV. A reply with no second
			// part fails at index 1 and ends in the failure callback.
			String base64EncodedString = splitApiResponse[0];
			
			Base64Decoder base64decIv = new Base64Decoder(splitApiResponse[1]);
			
			String key = "PLACEHOLDER_KEY1";
			// Each character of the key string becomes one ISO-8859-1 byte, so the string's length
			// sets the AES key size. A length AES rejects makes init throw.
			byte[] keyByteArray = key.getBytes("ISO-8859-1");
			byte[] ivByteArray;
			
			// CBC needs a 16-byte IV. A shorter decoded IV is copied into a zero-filled array, so
			// 12 decoded bytes fill positions 0 to 11 and leave 12 to 15 zero. A longer IV makes
			// arraycopy throw, which reports failure.
			if (base64decIv.processByteArray().length != 16) {
					ivByteArray = new byte[16];
					System.arraycopy(base64decIv.processByteArray(), 0, ivByteArray, 0, base64decIv.processByteArray().length);
			} else {
					ivByteArray = base64decIv.processByteArray();
			}
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = new SecretKeySpec(keyByteArray, "AES");
			IvParameterSpec ivParams = new IvParameterSpec(ivByteArray);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
			byte[] decodedFileList = cipher.doFinal(new Base64Decoder(base64EncodedString).processByteArray());
			String decryptedString = new String(decodedFileList, "ISO-8859-1");
			
			
			Log.d(TAG, decryptedString);
			
			// The text "empty" or "NOT_FOUND" anywhere in the result, or no text at all, counts as
			// an empty archive, and the list is passed as null.
			if (decryptedString.contains("empty") || decryptedString.contains("NOT_FOUND") || decryptedString.length() == 0) {				
				mOnCheckForArchiveCallback.onCheckForArchiveEmpty(true, null);
			} else {
				mOnCheckForArchiveCallback.onCheckForArchiveEmpty(false, decryptedString);
			}
			
		} catch (Exception ex) {
			mOnCheckForArchiveCallback.onCheckForArchiveFailed(ex.getMessage());
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Log.d(TAG, "onPostExecute");
    }
}
