package com.lanvirel.mywebcam.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Utils;

import java.lang.ref.WeakReference;

/**
 * @file ArchiveViewFragment.java
 * A fragment used to display archived image on the camera.
 */
public class ArchiveViewFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Void>, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = ArchiveViewFragment.class.getSimpleName();
	
	// UI Objects
	private ImageView mImageViewArchiveView;
	private SeekBar mSeekBarArchivedImages;
	private TextView mTextViewTotalArchives;
	
	// Handler used to post image updates to the UI thread
	private final Handler mHandler = new Handler();
	
	private CameraData mCameraData;
	
	private Context mContext;
	private String mUsername;
	private String mPassword;
	
	private Bitmap mCurrentImage;
	private int mFrameIndex = 0;
	
	private volatile boolean mRunning;
	
	// Archive URL query params
	private String mDomainName;
	private String mPort;
	private String mUri;
	private String mId;
	private String mWebcam;
	private String mExtraPath;
	
	// Base URL for archived images
	private String mArchiveImageUrl;
	
	// Index to the array of archived images
	private int mImageIndex;
	
	// The array of archived image filenames
	private String[] mArchivedImageList;
	
	// Variables used to control the archived image slider
	private int mTotalFrames;
	
	@Override
 	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		Log.d(TAG, "onCreate");
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.archive_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		Log.d(TAG, "onActivityCreated");
		
		// Retain the fragment on config changes
		setRetainInstance(true);
		
		// Get the application's context
		mContext = getActivity().getApplicationContext(); 
		mUsername = DataController.getInstance(mContext).getUsername();
		mPassword = DataController.getInstance(mContext).getPassword();
		
		// Get the ImageView from layout 
		mImageViewArchiveView = (ImageView) getView().findViewById(R.id.imageView);
		
		mSeekBarArchivedImages = (SeekBar) getView().findViewById(R.id.seekBarArchivedImages);
        mSeekBarArchivedImages.setMax(mTotalFrames);
        mSeekBarArchivedImages.setOnSeekBarChangeListener(this);
        
        mTextViewTotalArchives = (TextView) getView().findViewById(R.id.textViewTotalArchives);
        mTextViewTotalArchives.setText("Archive: " + mFrameIndex + " from " + mTotalFrames);
		
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		
		if (mRunning) 
			pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		if (!mRunning) 
			play();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
		mRunning = false;
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader");
		
		// The ImageView is held weakly so the loader thread does not keep a destroyed view alive.
		final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(mImageViewArchiveView);
		
		mRunning = true;

		// Build the archive image URL
		mArchiveImageUrl = Utils.buildArchiveImageUrl(mCameraData.getType(), mDomainName, mPort, mUri, mId, mExtraPath, mWebcam, mImageIndex, mCameraData.isLocked());
		
		// We use AsyncTaskLoader to download images from the server on a background thread
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				// The loop runs until mRunning is cleared by pause or onDestroy, or a restart
				// abandons this loader.
				while (mRunning && !isAbandoned()) {
					try {
						// Get the bitmap image and update the ImageView
						mCurrentImage = MyHttpClient.executeUriForImageResponse_URL(Utils.getCurrentImageUrl(mArchivedImageList, mCameraData.getType(), mFrameIndex, mArchiveImageUrl, mCameraData.isLocked(), mCameraData.getID()));

						// The bitmap is handed to the UI thread through mHandler because views may
						// only be touched there; mCurrentImage is read when the Runnable runs, by
						// which time the next download may have replaced it.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (imageViewReference != null && mCurrentImage != null) {
									mImageViewArchiveView = imageViewReference.get();
									
									if (mImageViewArchiveView != null) {
										mImageViewArchiveView.setImageBitmap(mCurrentImage);
									}
								}
							}
						});
						
						// The frame index is bumped whether or not the download produced a bitmap,
						// so a failed frame is skipped rather than retried.
						mFrameIndex ++;
						// Advance the seek bar to the current frame
						mSeekBarArchivedImages.setProgress(mFrameIndex);
						
						/*
						 * If we have reached the end of the archived images list
						 * start again from the first, and reset the controls on the UI thread.
						 */
						if (mFrameIndex > mTotalFrames) {
							mFrameIndex = 0;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									resetControls();
								}
							});
						}
					} catch (Exception e) {
						// Any failure, including a null message, is logged and the loop carries on
						// to the next frame.
						Log.e(TAG, "" + e.getMessage());
					}
				}
				
				return null;
			}
		};
		loader.forceLoad();
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		Log.d(TAG, "onLoadFinished");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		Log.d(TAG, "onLoaderReset");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d(TAG, "onProgressChanged");
		
		// Seeking writes mFrameIndex, which the loader thread reads for the next download, so user
		// seeks change the playing frame directly.
		mFrameIndex = progress;
		mTextViewTotalArchives.setText("Archive " + progress + " from " + mTotalFrames);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch");
	}
	
	public void initialise(String responseData, CameraData cameraData) {
		Log.d(TAG, "initialise");
		
		// Get the latest camera data
		mCameraData = cameraData;
		
		parseArchiveResponseData(responseData, mCameraData);
	}
	
	/**
	 * Restart the loader 
	 */
	public void restartLoader(int frameIndex) {
		// frameIndex is unused; playback resumes from mFrameIndex as it stands.
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Set the archive view layout parameters when the device is tilted
	 * @param orientation - Current orientation of the device 1=PORTRAIT, 2=LANDSCAPE
	 * @param width - New width of the view when the device is in this orientation
	 * @param height - New height of the view when the device is in this orientation
	 * @return none
	 */
	public void setLiveViewParameters(int orientation, int width, int height) {
		Log.d(TAG, "setLiveViewLayoutParams");

		// Orientation values follow the Configuration codes: 1 portrait, 2 landscape; any other
		// value halves the height.
		switch (orientation) {
			// Device is in portrait mode
			case Configuration.ORIENTATION_PORTRAIT:
				
				getSherlockActivity().getSupportActionBar().show();
				// Get the ImageView from layout 
				mImageViewArchiveView.setBackgroundResource(R.drawable.img_splash_320_240);
				
				// On large screens, use a fixed image height
				if (width > 700) {
					// Set the height of the LiveViewPlayer
					height = 540;
				} else {
					// On smaller portrait screens the view takes half the height less 30 pixels;
					// for a height of 800 that gives 370.
					height = (height / 2) - 30;
				}
				
			break;
			
			// Device is in landscape mode
			case Configuration.ORIENTATION_LANDSCAPE:

				getSherlockActivity().getSupportActionBar().hide();
				// Get the ImageView from layout 
				mImageViewArchiveView.setBackgroundResource(R.drawable.img_splash_640_440);
			break;
			
			default:
				height = height / 2;
			break;
		}
		
		Log.d(TAG, "New height: " + height);
		Log.d(TAG, "New width: " + width);
		
		// Set the LiveViewPlayer new width and height to match the new orientation
		mImageViewArchiveView.getLayoutParams().height = height;
		mImageViewArchiveView.getLayoutParams().width = width;
	}
	
	private void parseArchiveResponseData(String responseData, CameraData cameraData) {
		Log.d(TAG, "parseArichiveResponseData");
		
		String[] archivedListAll = Utils.split(responseData, ";;");
		
		// 5 is the default index of the filename list; only the five-element layout moves it to 4.
		mImageIndex = 5;
		
		// The type string must parse as an integer or this throws NumberFormatException. Types 60
		// and above read fields 0 to 4 the same way whether locked or not, and take the filename
		// list from index 5.
		if (Integer.parseInt(cameraData.getType()) >= 60) {
			if (mCameraData.isLocked()) {
				
				/*
				 * 0 = Locked camera domain name
				 * 1 = Locked camera port number
				 * 2 = The URI to the cgi file on the cam
				 * 3 = The ID of the camera
				 * 4 = The web number 
				 */
				
				mDomainName = archivedListAll[0];
				mPort = archivedListAll[1];
				mUri = archivedListAll[2];
				mId = archivedListAll[3];
				mWebcam = archivedListAll[4];
			} else {
				/*
				 * 0 = Free domain name
				 * 1 = Free camera port number
				 * 2 = The URI to the cgi file on the cam
				 * 3 = The ID of the camera
				 * 4 = The web number 
				 */
				
				mDomainName = archivedListAll[0];
				mPort = archivedListAll[1];
				mUri = archivedListAll[2];
				mId = archivedListAll[3];
				mWebcam = archivedListAll[4];
			}
		}
		/**
		 *  If the array has five elements, there is no extra path
		 *  and the jpg filenames are at index 4.
		 */
		else if (archivedListAll.length == 5) {
			/*
			 * 0 = Domain name
			 * 1 = Camera port number
			 * 2 = The ID of the camera
			 * 3 = The web number
			 * 4 = An array of jpg filenames
			 */
			mImageIndex = 4;
			mDomainName = archivedListAll[0];
			mPort = archivedListAll[1];
			mId = archivedListAll[2];
			mWebcam = archivedListAll[3];
		} else {
			/**
			 *  The following structure of strings will be returned from API for Motion Detection archived images
			 *  0 = Domain name
			 *  1 = Port number
			 *  2 = ID of the Camera
			 *  3 = Extra path before /cgi-bin/ directory
			 *  4 = Web number: multiple cam (1,2,3 or 4) or old webcam interface
			 *  5 = An array of jpg filenames
			 */
			mDomainName = archivedListAll[0];
			mPort = archivedListAll[1];
			mId = archivedListAll[2];
			mExtraPath = archivedListAll[3];
			mWebcam = archivedListAll[4];
		}
		
		// Strip off the initial string to get the actual jpg names
		mArchivedImageList = Utils.split(archivedListAll[mImageIndex], "||");
		
		// Setup the slider so it reflects the total frames in archive
		mTotalFrames = mArchivedImageList.length - 1;	
	}

	/**
	 * Set running to true, enable the seek bar and restart
	 * the loader from the current frame.
	 */
	public void play() {
		Log.d(TAG, "play");
		
		mRunning = true;
		mSeekBarArchivedImages.setEnabled(true);
		// Restarting rather than reusing the loader starts a fresh loop, since the previous one
		// exits once mRunning was false.
		restartLoader(mFrameIndex);
	}
	
	/**
	 * Stop playback and disable the seek bar.
	 */
	public void pause() {
		Log.d(TAG, "pause");
		
		mRunning = false;
		mSeekBarArchivedImages.setEnabled(false);
	}
	
	/**
	 * Returns whether image archive is running
	 * @return Running
	 */
	public boolean isRunning() { 
		Log.d(TAG, "isRunning");
		
		return mRunning; 
	}
	
	/**
	 * Reset the frame number to 0, reset the seek bar progress  
	 * and disable the seek bar.
	 * @return none
	 */
	private void resetControls() {
		Log.d(TAG, "resetControls");
		
		mFrameIndex = 0;
		mSeekBarArchivedImages.setProgress(0);
		mSeekBarArchivedImages.setEnabled(false);
	}
	
}
