/*
 * Shows a live camera picture by repeatedly fetching a JPEG URL on a loader thread and posting
 * each bitmap to an ImageView on the main thread. Callers set the URL, pan-tilt flag and type
 * through the setters before the fragment's activity is created or resumed; onActivityCreated
 * reads the pan-tilt flag, onResume the type, and every loop pass the URL. mRunning, together with
 * loader restarts, controls the loop's life. When the type supports the new broadcaster, a Timer
 * tells the activity every minute to send the broadcasting URL. Fling gestures on the picture
 * become pan or tilt commands for the activity.
 */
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

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.network.MyHttpClient;
import com.lanvirel.mywebcam.utilities.Constants;
import com.lanvirel.mywebcam.utilities.OnFlingGestureListener;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LiveViewFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<Void> {

	private static final String TAG = LiveViewFragment.class.getSimpleName();
	
	private final Handler mHandler = new Handler();
	
	private ImageView mImageViewLiveView, mImageViewPanTilt;
	/**
	 * Written by the loader thread and read on the main thread; it stays null until the first
	 * fetch succeeds.
	 */
	private Bitmap mCurrentImage;
	private Timer mTimer;
	private Context mContext;
	private SharedPrefs mSharedPrefs;
	/**
	 * Volatile because the main thread writes it while the loader's background loop reads it.
	 */
	private volatile boolean mRunning;
	private String mJpegImageUrl, mUsername, mPassword, mType;
	private OnPanTiltGestureListener mOnPanTiltGestureCallback;
	private OnConnectionFailedListener mOnConnectionFailedCallback;
	private OnSendBroadcastingUrlListener mOnSendBroadcastingUrlCallback;
	private boolean mPanTilt;
	
	public interface OnPanTiltGestureListener {
		public void onPanTilt(String command);
	}
	
	public interface OnConnectionFailedListener {
		public void onConnectionFailed(String errorMessage);
	}
	
	public interface OnSendBroadcastingUrlListener {
		public void onSendBroadcastingUrl();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		
		try {
			mOnPanTiltGestureCallback = (OnPanTiltGestureListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPanTiltGestureListener");
		}
		
		try {
			mOnConnectionFailedCallback = (OnConnectionFailedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConnectionFailedListener");
		}
		
		try {
			mOnSendBroadcastingUrlCallback = (OnSendBroadcastingUrlListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSendBroadcastingUrlListener");
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.live_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// The instance survives configuration changes, so the URL, type and pan-tilt flag set
		// earlier persist.
		setRetainInstance(true);
		mContext = getActivity().getApplicationContext();
		mUsername = DataController.getInstance(mContext).getUsername();
		mPassword = DataController.getInstance(mContext).getPassword();
		mImageViewLiveView = (ImageView) getView().findViewById(R.id.imageView);
		mImageViewPanTilt = (ImageView) getView().findViewById(R.id.imageViewPanTilt);
		// setPanTilt must run before this point, as the flag is read only here; the overlay image
		// and gesture listener are enabled only when it is true.
		if (mPanTilt) {
			mImageViewPanTilt.setVisibility(View.VISIBLE);
			enableOnFlingGestureListener();
		} 
		mSharedPrefs = new SharedPrefs(mContext);
		// A cancelled Timer cannot take new tasks, so a fresh one is made here and after each
		// cancel in onPause.
		mTimer = new Timer();
		
		// Initialize loader
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Stops the polling loop after its current request; onResume restarts the loader, which
		// sets the flag back to true. The broadcasting timer stops too; onResume schedules it again.
		mRunning = false;
		mTimer.cancel();
		mTimer = new Timer();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// mType is set through setType; the broadcasting timer is scheduled on every resume, on
		// the Timer that onActivityCreated or the last onPause made.
		if (Utils.isSupportsNewBroadcaster(mContext, mType)) {
			startTimerToSendBroadcastingUrl();
		}
		if (isAdded()) {
			restartLoader();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		mRunning = false;
		mTimer.cancel();
		// Clears the shared-preferences logged-in flag when the fragment is destroyed.
		if (mSharedPrefs.isMyCamLoggedIn()) {
			Log.d(TAG, "myCamLoggedOut");
			mSharedPrefs.setMyCamLoggedIn(false);
		}
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader");
		// The posted runnables reach the view only through this reference, so a queued update does
		// not keep a dropped view alive.
		final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(
				mImageViewLiveView);

		// Set before the loader starts so the loop runs; clearing it from any thread ends the loop
		// on its next check, as does a restart, which abandons this loader.
		mRunning = true;
		Log.d(TAG, "Jpeg Url: " + mJpegImageUrl);
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

			@Override
			public Void loadInBackground() {
				// Polls with no delay between requests; after an error the activity is told and the
				// loop waits a second before it retries.
				while (mRunning && !isAbandoned()) {
					try {
						Log.d(TAG, "loading image");
						// mJpegImageUrl is read on every pass, so a URL changed by setJpegImageUrl
						// takes effect on the next fetch.
						mCurrentImage = MyHttpClient
								.executeUriForImageResponse_URL(mJpegImageUrl);
						
						// Update the image on the UI thread
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// mCurrentImage is read when the runnable runs, so it may show an
								// image newer than the one fetched in this pass.
								if (imageViewReference != null && mCurrentImage != null) {
									mImageViewLiveView = imageViewReference.get();
									if (mImageViewLiveView != null) {
										mImageViewLiveView.setImageBitmap(mCurrentImage);
									}
								}
							}
						});
					} catch (final Exception e) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mOnConnectionFailedCallback.onConnectionFailed(e.getMessage());
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException interrupted) {
						}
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
	
	public void setJpegImageUrl(String url) {
		Log.d(TAG, "setJpegImageUrl");
		mJpegImageUrl = url;
	}
	
	public void restartLoader() {
		Log.d(TAG, "restartLoader");
		getLoaderManager().restartLoader(0, null, LiveViewFragment.this);
	}
	
	public void setRunning(boolean running) {
		Log.d(TAG, "setRunning");
		this.mRunning = running;
	}
	
	public void setPanTilt(boolean panTilt) {
		Log.d(TAG, "setPanTilt");
		this.mPanTilt = panTilt;
	}
	
	public void setType(String type) {
		Log.d(TAG, "setType");
		this.mType = type;
	}
	
	private void enableOnFlingGestureListener() {
		Log.d(TAG, "enableOnFlingGestureListener");
		
		mImageViewLiveView.setOnTouchListener(new OnFlingGestureListener() {
			
			@Override
			public void onLeftToRight() {
				Log.d(TAG, "Left to Right");
				// With the pan-tilt setting checked each mapping is inverted: a left-to-right
				// fling sends PAN_LEFT, otherwise PAN_RIGHT; the other three gestures follow the
				// same rule.
				mOnPanTiltGestureCallback.onPanTilt(mSharedPrefs.isPanTiltSettingChecked() ? Constants.PAN_LEFT : Constants.PAN_RIGHT);
			}
			
			@Override
			public void onRightToLeft() {
				Log.d(TAG, "Right to Left");
				mOnPanTiltGestureCallback.onPanTilt(mSharedPrefs.isPanTiltSettingChecked() ? Constants.PAN_RIGHT : Constants.PAN_LEFT);
			}
			
			@Override
			public void onTopToBottom() {
				Log.d(TAG, "Top to Bottom");
				mOnPanTiltGestureCallback.onPanTilt(mSharedPrefs.isPanTiltSettingChecked() ? Constants.TILT_UP : Constants.TILT_DOWN);
			}
			
			@Override
			public void onBottomToTop() {
				Log.d(TAG, "Bottom to Top");
				mOnPanTiltGestureCallback.onPanTilt(mSharedPrefs.isPanTiltSettingChecked() ? Constants.TILT_DOWN : Constants.TILT_UP);
			}
		});
		
	}
	
	private void startTimerToSendBroadcastingUrl() {
		Log.d(TAG, "startTimerToSendBroadcastingUrl");
		int delay = 1000; // 1 second
		int period = 60000; // 60 seconds
		// First run after one second, then every 60 seconds, on the Timer's own thread, so the
		// activity callback runs off the main thread.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mOnSendBroadcastingUrlCallback.onSendBroadcastingUrl();
			}
		}, delay, period);
	}
	
	public void setLiveViewParameters(int orientation, int width, int height) {
		Log.d(TAG, "setLiveViewLayoutParams");
		// These defaults remain for orientations other than portrait or landscape, where the
		// action bar is left as it is.
		int newHeight = height / 2, newWidth = width;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getSherlockActivity().getSupportActionBar().show();
			mImageViewLiveView.setBackgroundResource(R.drawable.img_splash_320_240);
			
			// Wide screens in portrait mode get a fixed height
			if (width > 700) {
				newWidth = width;
				newHeight = 540;
			} else {
				newWidth = width;
				newHeight = height / 2 - 30;
			}  
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getSherlockActivity().getSupportActionBar().hide();
			mImageViewLiveView.setBackgroundResource(R.drawable.img_splash_640_440);
			newWidth = width;
			// In landscape the view takes the full width and height given, with the action bar
			// hidden.
			newHeight = height;
			break;
			
		}
		Log.d(TAG, "New height: " + newHeight);
		Log.d(TAG, "New width: " + newWidth);
		
		mImageViewLiveView.getLayoutParams().height = newHeight;
		mImageViewLiveView.getLayoutParams().width = newWidth;
	}
	
	public Bitmap getCurrentImageBitmap() {
		// Returns the most recent fetched frame or null, read without synchronization while the
		// loader may be replacing it.
		Log.d(TAG, "getCurrentImageBitmap");
		return mCurrentImage;
	}
	
}
