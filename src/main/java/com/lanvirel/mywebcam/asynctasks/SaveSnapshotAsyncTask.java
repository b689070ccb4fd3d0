package com.lanvirel.mywebcam.asynctasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @file SaveSnapshotAsyncTask.java
 */
public class SaveSnapshotAsyncTask extends AsyncTask<Bitmap, Void, Void> {
	// Tag used for LogCat
	private static final String TAG = SaveSnapshotAsyncTask.class.getSimpleName();

	private Activity mActivity;
	private OnSaveSnapshotListener mOnSaveSnapshotCallback;
	
	/**
	 * Constructor 
	 * @param activity
	 */
	public SaveSnapshotAsyncTask(Activity activity) {
		 super();
		 this.mActivity = activity;
		 
		 try {
			 // This makes sure that the container activity has implemented
			 // the callback interface. If not, it throws exception
			 this.mOnSaveSnapshotCallback = (OnSaveSnapshotListener) mActivity;
		 } catch (ClassCastException e) {
			 // The cast is retried here only to replace the bare ClassCastException with one
			 // naming the activity, so a missing interface fails at construction rather than at
			 // the first callback.
			 throw new ClassCastException(activity.toString() + " must implement OnSaveSnapshotListener");
		 }
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Bitmap... image) {
		/*
		 * Check if external storage is available 
		 * If not, immediately return error message
		 */
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			// This runs on the background thread, so the listener is called off the UI thread;
			// only MEDIA_REMOVED is treated as unavailable, other unmounted states fall through to
			// the save attempt.
			mOnSaveSnapshotCallback.onSnapshotFailed("Save Snapshot", "Please ensure the SD card is inserted.");
		}
		else {
			// Check if the image is successfully converted to bitmap
			if (image[0] != null) {
				/*
				 * We can now proceed to save the image on the SD card
				 * 1. Get the byte array of the camera image bitmap
				 * 2. Check if the directory for the image exists, if not, create new directory
				 * 3. Setup the filename, convert it to bitmap and save it to location
				 * 4. Try and catch FileNotFoundException and IOException and flush the stream. 
				 * 5. Once completed, notify user that the camera image was successfully saved to the SD card
				 */
				// 1. Get the byte array of the camera image bitmap
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// The bitmap is compressed to JPEG in memory, then decoded again below and
				// compressed a second time, so the saved file is re-encoded twice at quality 90.
				image[0].compress(Bitmap.CompressFormat.JPEG, 90, baos);
				byte[] imageData = baos.toByteArray();
				
				// 2. Check if the MyWebcam directory exists, if not, create it
				File sdDirectory = Environment.getExternalStorageDirectory();
				String myDirectory = "/MyWebcam";
				File imageDirectory = new File(sdDirectory.toString() + myDirectory);
				
				// The return value of mkdir is ignored; if creation fails, the FileOutputStream
				// below throws FileNotFoundException and the failure is reported.
				if (!imageDirectory.exists())
					imageDirectory.mkdir();

				// 3. Setup the filename, convert it to bitmap and save it
				Date myDate = new Date();
				// Seconds are the finest unit, so two snapshots within the same second get the
				// same name and the later one overwrites the earlier. For example
				// 2014-03-05:14-07-09 becomes 2014-03-05_14-07-09.jpg.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss");
				String myDateString = sdf.format(myDate);
				String fileName = myDateString.replace(":", "_");

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap myImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
				String path = imageDirectory.toString() + "/"+ fileName + ".jpg";
				
				try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
					// 4. Save the file to the desired location as JPEG with quality 90
					BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
					myImage.compress(Bitmap.CompressFormat.JPEG, 90, bos);

					bos.flush();
					bos.close();
					
					// 5. Success!!!
					mOnSaveSnapshotCallback.onSnapshotSuccessful("Save Snapshot", "Snapshot has been successfully saved to the photo gallery.", fileName);
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.getMessage());
					mOnSaveSnapshotCallback.onSnapshotFailed("Save Snapshot", "Snapshot has not been saved. Please try again.");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					mOnSaveSnapshotCallback.onSnapshotFailed("Save Snapshot", "Snapshot has not been saved. Please try again.");
				}
			}
			else {
				// No image available to save
				mOnSaveSnapshotCallback.onSnapshotFailed("Save Snapshot", "Snapshot has not been saved. No image returned. Please try again.");
			}
		}
		
		// onPostExecute is empty; all reporting happens through the listener from doInBackground.
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) { }
	
	/**
	 * Callbacks arrive on the AsyncTask worker thread, so implementations must post any UI work
	 * themselves.
	 */
	public interface OnSaveSnapshotListener {
		public void onSnapshotSuccessful(String title, String message, String fileName);
		public void onSnapshotFailed(String title, String message);
	}
	
}
