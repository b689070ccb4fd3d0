/*
 * Keeps the camera lists, the filter mode, the login credentials and the connection flags in one
 * shared object per application context. addCameraData puts each camera into the full list and
 * into the unlocked and pan/tilt lists it qualifies for, so the three lists stay in step.
 * clearLists empties all three at once. The list getters return new ArrayLists that share the same
 * CameraData objects. The index getters read the live lists, so a position must be looked up in
 * the same list it was taken from.
 */
package com.lanvirel.mywebcam.model;

import android.content.Context;

import com.lanvirel.mywebcam.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Live List cameras, the filter mode, the credentials in use and the connection type,
 * one instance per application. The lists are handed out as copies, so a reload in the background
 * never changes a list that is on screen.
 */
public class DataController {

	/**
	 * Holds the one instance; getInstance makes it lazily and replaces it when needed.
	 */
	private static DataController sInstance;

	private final Context mApplicationContext;
	/**
	 * The filter starts as ALL until setFilterMode changes it.
	 */
	private Constants.FilterMode mFilterMode = Constants.FilterMode.ALL;
	/**
	 * The unlocked and pan/tilt lists only hold cameras that are also in this list, kept in the
	 * order they were added; one camera can be in both.
	 */
	private final List<CameraData> mAllCameraList = new ArrayList<CameraData>();
	private final List<CameraData> mUnlockedCameraList = new ArrayList<CameraData>();
	private final List<CameraData> mPanTiltCameraList = new ArrayList<CameraData>();
	private String mUsername;
	private String mPassword;
	private boolean mUseDirectLanConnection;
	private boolean mUseDirectGatewayConnection;

	private DataController(Context applicationContext) {
		mApplicationContext = applicationContext;
	}

	/**
	 * Synchronized, so two threads calling at once cannot build two instances.
	 */
	public static synchronized DataController getInstance(Context context) {
		// When a different application context is passed in, a new instance is built, and the old
		// lists, credentials and flags are lost with the old one.
		if (sInstance == null || sInstance.mApplicationContext != context.getApplicationContext()) {
			sInstance = new DataController(context.getApplicationContext());
		}
		return sInstance;
	}

	public Constants.FilterMode getFilterMode() {
		return mFilterMode;
	}

	/**
	 * This setter and the credential and connection ones read and write plain fields without the
	 * lock, unlike the list methods.
	 */
	public void setFilterMode(Constants.FilterMode filterMode) {
		mFilterMode = filterMode;
	}

	/** Adds the camera to the list of all cameras and to each filtered list it belongs in */
	public synchronized void addCameraData(CameraData cameraData) {
		// For example, a locked pan/tilt camera is added here and to the pan/tilt list, but not to
		// the unlocked list.
		mAllCameraList.add(cameraData);
		if (!cameraData.isLocked()) {
			mUnlockedCameraList.add(cameraData);
		}
		if (cameraData.isPanTilt()) {
			mPanTiltCameraList.add(cameraData);
		}
	}

	/**
	 * All three lists are cleared together, so no filtered list keeps a camera the full list no
	 * longer has.
	 */
	public synchronized void clearLists() {
		mAllCameraList.clear();
		mUnlockedCameraList.clear();
		mPanTiltCameraList.clear();
	}

	public synchronized List<CameraData> getAllCameraList() {
		// The caller can change the copy without touching this list, but the CameraData entries in
		// it are the same objects.
		return new ArrayList<CameraData>(mAllCameraList);
	}

	public synchronized List<CameraData> getUnlockedCameraList() {
		return new ArrayList<CameraData>(mUnlockedCameraList);
	}

	public synchronized List<CameraData> getPanTiltCameraList() {
		return new ArrayList<CameraData>(mPanTiltCameraList);
	}

	/**
	 * Positions differ between lists. If the first camera is locked, position 0 of the unlocked
	 * list is position 1 here, so a tapped row must be read with the getter of the list it came
	 * from. An index out of range throws IndexOutOfBoundsException.
	 */
	public synchronized CameraData getCameraDataAtIndex(int index) {
		return mAllCameraList.get(index);
	}

	public synchronized CameraData getUnlockedCameraDataAtIndex(int index) {
		return mUnlockedCameraList.get(index);
	}

	public synchronized CameraData getPanTiltCameraDataAtIndex(int index) {
		return mPanTiltCameraList.get(index);
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean isUseDirectLanConnection() {
		return mUseDirectLanConnection;
	}

	public void setUseDirectLanConnection(boolean useDirectLanConnection) {
		mUseDirectLanConnection = useDirectLanConnection;
	}

	public boolean isUseDirectGatewayConnection() {
		return mUseDirectGatewayConnection;
	}

	public void setUseDirectGatewayConnection(boolean useDirectGatewayConnection) {
		mUseDirectGatewayConnection = useDirectGatewayConnection;
	}
}
