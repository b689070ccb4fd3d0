/*
 * Holds one camera entry of 19 strings, kept in the order the constructor takes them. Only some
 * fields have getters. The lock and pan/tilt flags are turned into booleans by comparing them with
 * Constants.ONE. The class is Serializable, so an entry can be passed as a single serialized
 * value.
 */
package com.lanvirel.mywebcam.model;

import com.lanvirel.mywebcam.utilities.Constants;

import java.io.Serializable;

/**
 * One camera entry from the portal, in the order of its ";;" separated fields
 */
public class CameraData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable when the class is recompiled, as
	 * long as its fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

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

	/**
	 * All 19 parameters are Strings, so the compiler does not catch two swapped arguments; callers
	 * must pass the fields in exactly this order.
	 */
	public CameraData(String cameraName, String domain, String port, String imageUri,
			String ptzState, String lockedState, String id, String path, String gatewayIp, String localIp,
			String localPort, String deviceIp, String type, String archiveState, String archiveUri,
			String cameraId, String userId, String username, String broadcastingType) {
		this.cameraName = cameraName;
		this.domain = domain;
		this.port = port;
		this.imageUri = imageUri;
		this.ptzState = ptzState;
		this.lockedState = lockedState;
		this.id = id;
		this.path = path;
		this.gatewayIp = gatewayIp;
		this.localIp = localIp;
		this.localPort = localPort;
		this.deviceIp = deviceIp;
		this.type = type;
		this.archiveState = archiveState;
		this.archiveUri = archiveUri;
		this.cameraId = cameraId;
		this.userId = userId;
		this.username = username;
		this.broadcastingType = broadcastingType;
	}

	public String getCameraName() {
		return cameraName;
	}

	/**
	 * Returns the field named domain; only the getter's name is different.
	 */
	public String getDomainName() {
		return domain;
	}

	public String getImageUri() {
		return imageUri;
	}

	public String getID() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public String getLocalIp() {
		return localIp;
	}

	public String getLocalPort() {
		return localPort;
	}

	public String getType() {
		return type;
	}

	public String getCameraId() {
		return cameraId;
	}

	public String getUserName() {
		return username;
	}

	/**
	 * Calling equals on the constant means a null lockedState gives false rather than throwing,
	 * and any text other than Constants.ONE means unlocked.
	 */
	public boolean isLocked() {
		return Constants.ONE.equals(lockedState);
	}

	/**
	 * Works like isLocked: the camera counts as pan/tilt only when ptzState equals Constants.ONE
	 * exactly.
	 */
	public boolean isPanTilt() {
		return Constants.ONE.equals(ptzState);
	}
}
