/*
 * Loads drawables by resource id on first request and keeps them in a map for reuse. While
 * inactive, getDrawable returns null without loading anything or clearing what is already cached.
 */
package com.lanvirel.mywebcam.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;

public class ImageCacheManager {
	
	private static final String TAG = "ImageManager";
	private boolean mActive = true;
	/**
	 * Nothing in this class removes entries, so deactivating the cache does not free them.
	 */
	private HashMap<Integer, Drawable> mDrawables = new HashMap<Integer, Drawable>();
	private Context mContext;
	
	public ImageCacheManager(Context c) {
		mContext = c;
	}
	
	public Drawable getDrawable(int resource) {
		Log.i(TAG, "getDrawable");
		Drawable drawable = null;
		
		if (mActive) {
			if (!mDrawables.containsKey(resource)) {
				mDrawables.put(resource, mContext.getResources().getDrawable(resource));
			}
			drawable = mDrawables.get(resource);
		}
		
		return drawable;
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public ImageCacheManager setActive(boolean active) {
		Log.i(TAG, "setActive");
		mActive = active;
		
		return this;
	}
	
	public boolean isActive() {
		Log.i(TAG, "isActive");
		return mActive;
	}

}
