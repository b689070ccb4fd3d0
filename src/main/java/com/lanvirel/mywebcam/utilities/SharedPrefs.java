package com.lanvirel.mywebcam.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Class which handles the reading and saving of relevant user data and model data to the shared preferences file
 *
 */
public class SharedPrefs {

	/** Log cat tag: "SharedPrefs" */
	private static final String TAG = SharedPrefs.class.getSimpleName(); 
	
	/**
	 * All values live in this one private file. Renaming the file or any key string leaves values
	 * already stored on a device unread.
	 */
	private static final String PREFS_FILE = "SharedPreferences";
	private static final String KEY_MY_CAM_LOGGED_IN = "myCamLoggedIn";
	private static final String KEY_SAVE_MY_CAMS_LOGIN_DETAILS = "MyCamsLogin";
	private static final String KEY_PAN_TILT_SETTING = "PanTiltSetting";
	private static final String KEY_DEFAULT_TAB_SETTING = "DefaultTabSetting";
	private static final String KEY_BROADCAST_NAME = "BroadcastName";
	private static final String KEY_SHOW_ON_LIVE_LIST = "ShowOnLiveList";
	private static final String KEY_SHOW_THUMB_ON_LIVE_LIST = "ShowThumbOnLiveList";
	private static final String KEY_PASSWORD_PROTECT_CAM = "PasswordProtectCam";
	private static final String KEY_MY_CAMS_USER_NAME = "Username";
	private static final String KEY_MY_CAMS_PASSWORD = "Password";
	
	private Context mContext;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

    /**
     * One editor is created here and shared by every setter. Each setter commits straight away,
     * and commit() writes synchronously on the calling thread.
     */
    public SharedPrefs(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }
    
    /**
	 * Saves the username and password, plus whether to save details at all or not
	 * 
	 * @param username The username to save
	 * @param password The password to save
	 * @param val Whether to save details or not
	 */
	public void saveMyCamsLoginDetails(String username, String password, boolean val) {
		// The username and password are written even when val is false. val is only stored as a
		// flag, which callers read through isMyCamsLoginDetails.
		Log.d(TAG, "saveMyCamsLoginDetails");
		mEditor.putBoolean(KEY_SAVE_MY_CAMS_LOGIN_DETAILS, val);
		mEditor.putString(KEY_MY_CAMS_USER_NAME, username);
		mEditor.putString(KEY_MY_CAMS_PASSWORD, password);
		mEditor.commit();
	}
	
	/**
	 * Checks what the setting is regarding saving the details or not
	 * 
	 * @return Returns whether to save details or not
	 */
	public boolean isMyCamsLoginDetails() {
		Log.d(TAG, "isMyCamsLoginDetails");
		// Returns false until saveMyCamsLoginDetails has been called.
		return mPrefs.getBoolean(KEY_SAVE_MY_CAMS_LOGIN_DETAILS, false);
	}
	
	/**
	 * Returns the saved username
	 * 
	 * @return Returns the saved username
	 */
	public String getMyCamsUsername() {
		Log.d(TAG, "getMyCamsUsername");
		// Returns an empty string when no username has been saved.
		return mPrefs.getString(KEY_MY_CAMS_USER_NAME, "");
	}
	
	/**
	 * Returns the saved password
	 * 
	 * @return Returns the saved password
	 */
	public String getMyCamsPassword() {
		Log.d(TAG, "getMyCamsPassword");
		// Returns an empty string when no password has been saved.
		return mPrefs.getString(KEY_MY_CAMS_PASSWORD, "");
	}
	
	/**
	 * Sets the setting on whether to use pan and tilt or not
	 * 
	 * @param val Whether to use pan and tilt or not
	 */
	public void setPanTiltSetting(boolean val) {
		Log.d(TAG, "setPanTiltSetting");
		mEditor.putBoolean(KEY_PAN_TILT_SETTING, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the pan and tilt setting
	 * 
	 * @return Returns whether the setting has pan and tilt set or not
	 */
	public boolean isPanTiltSettingChecked() {
		Log.d(TAG, "isPanTiltSettingChecked");
		// Like the other boolean getters here, this returns false when the setting has never been
		// stored.
		return mPrefs.getBoolean(KEY_PAN_TILT_SETTING, false);
	}
	
	/**
	 * Sets the default tab setting
	 * 
	 * @param val The default tab setting
	 */
	public void setDefaultTabSetting(boolean val) {
		Log.d(TAG, "setDefaultTabSetting");
		mEditor.putBoolean(KEY_DEFAULT_TAB_SETTING, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the default tab setting
	 * 
	 * @return Returns the default tab setting
	 */
	public boolean isDefaultTabSettingChecked() {
		Log.d(TAG, "isDefaultTabSettingChecked");
		return mPrefs.getBoolean(KEY_DEFAULT_TAB_SETTING, false);
	}
	
	/**
	 * Sets the setting on whether to use show camera on live list or not
	 * 
	 * @param val Sets the setting on whether to use show camera on live list or not
	 */
	public void setShowOnLiveListSetting(boolean val) {
		Log.d(TAG, "setShowOnLiveListSetting");
		mEditor.putBoolean(KEY_SHOW_ON_LIVE_LIST, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the show camera on live list setting
	 * 
	 * @return Returns whether the setting has show camera on live list set or not
	 */
	public boolean isShowOnLiveListChecked() {
		Log.d(TAG, "isShowOnLiveListChecked");
		return mPrefs.getBoolean(KEY_SHOW_ON_LIVE_LIST, false);
	}
	
	/**
	 * Sets the setting on whether to use show camera thumb on live list or not
	 * 
	 * @param val Sets the setting on whether to use show camera thumb on live list or not
	 */
	public void setShowThumbOnLiveListSetting(boolean val) {
		Log.d(TAG, "setShowThumbOnLiveListSetting");
		mEditor.putBoolean(KEY_SHOW_THUMB_ON_LIVE_LIST, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the show camera thumb on live list setting
	 * 
	 * @return Returns whether the setting has show camera thumb on live list set or not
	 */
	public boolean isShowThumbOnLiveListChecked() {
		Log.d(TAG, "isShowThumbOnLiveListChecked");
		return mPrefs.getBoolean(KEY_SHOW_THUMB_ON_LIVE_LIST, false);
	}
	
	/**
	 * Sets the setting on whether to password protect camera or not
	 * 
	 * @param val Sets the setting on whether to password protect camera or not
	 */
	public void setPasswordProtectCamSetting(boolean val) {
		Log.d(TAG, "setPasswordProtectCamSetting");
		mEditor.putBoolean(KEY_PASSWORD_PROTECT_CAM, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the password protect camera setting
	 * 
	 * @return Returns whether the setting has password protect camera set or not
	 */
	public boolean isPasswordProtectCamChecked() {
		Log.d(TAG, "isPasswordProtectCamChecked");
		return mPrefs.getBoolean(KEY_PASSWORD_PROTECT_CAM, false);
	}

	/**
	 * Sets the state as to whether the user is currently logged in
	 * 
	 * @param val Sets the state as to whether the user is currently logged in
	 */
	public void setMyCamLoggedIn(boolean val) {
		// The flag stays stored across app restarts until it is set back to false.
		Log.d(TAG, "setMyCamLoggedIn");
		mEditor.putBoolean(KEY_MY_CAM_LOGGED_IN, val);
		mEditor.commit();
	}
	
	/**
	 * Checks the state to see whether the user is currently logged in
	 * 
	 * @return Returns whether the user is currently logged in
	 */
	public boolean isMyCamLoggedIn() {
		Log.d(TAG, "isMyCamLoggedIn");
		return mPrefs.getBoolean(KEY_MY_CAM_LOGGED_IN, false);
	}
	
	/**
	 * Gets the Broadcast name
	 * 
	 * @return Returns the broadcast name
	 */
	public String getBroadcastName() {
		Log.d(TAG, "getBroadcastName");
		// Returns an empty string when no name has been set.
		return mPrefs.getString(KEY_BROADCAST_NAME, "");
	}
	
	/**
	 * Sets the Broadcast name
	 * 
	 * @param val Sets the Broadcast name
	 */
	public void setBroadcastName(String val) {
		Log.d(TAG, "setBroadcastName");
		mEditor.putString(KEY_BROADCAST_NAME, val);
		mEditor.commit();
	}
}
