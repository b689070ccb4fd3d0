package com.lanvirel.mywebcam.network;

import android.content.Context;

import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.utilities.Constants;
import com.lanvirel.mywebcam.utilities.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Calls to the portal
 */
public class ApiCalls {

	/** Loads the Live List into the DataController, in alphabetical order of camera name */
	public static void loadLiveListData(Context context) throws Exception {
		// The answer is a list of entries split by DELIM_ONE, each split into fields by DELIM_TWO.
		String response = MyHttpClient.executeUriForStringResponse_URL(Constants.LIVE_LIST_URL);
		List<CameraData> cameras = new ArrayList<CameraData>();

		for (String entry : Utils.split(response, Constants.DELIM_ONE)) {
			String[] f = Utils.split(entry, Constants.DELIM_TWO);
			// Entries without all 19 fields are passed over
			if (f.length == 19) {
				cameras.add(new CameraData(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9],
						f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18]));
			}
		}

		// Sorted before adding, since the lists keep insertion order. Case is ignored, so "b"
		// sorts after "A".
		Collections.sort(cameras, new Comparator<CameraData>() {
			@Override
			public int compare(CameraData a, CameraData b) {
				return a.getCameraName().compareToIgnoreCase(b.getCameraName());
			}
		});

		// This only appends, so callers clear the lists first. Each add locks on its own, so a
		// reader can meanwhile see part of the list.
		for (CameraData camera : cameras) {
			DataController.getInstance(context).addCameraData(camera);
		}
	}

	/** Sends the broadcaster's new settings; throws unless the portal answers OK */
	public static void changeBroadcasterSettings(String url, String username, String password) throws Exception {
		String response = MyHttpClient.executeUriForStringResponse_URL(url, username, password);
		// Trimmed, so surrounding whitespace or a line break still counts as OK. Any other answer
		// becomes the exception message.
		if (!response.trim().equals("OK")) {
			throw new Exception(response);
		}
	}
}
