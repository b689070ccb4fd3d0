/*
 * Holds the Settings tab's two check boxes. updateFormFields copies the saved values from
 * SharedPrefs into the boxes. The getters return what the boxes show now, which may include ticks
 * that have not been saved, so a caller can save them.
 */
package com.lanvirel.mywebcam.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.utilities.SharedPrefs;

/**
 * The Settings tab: the pan/tilt and default tab check boxes, saved by the activity's Save item
 */
public class SettingsFragment extends SherlockFragment {

	private CheckBox mPanTilt;
	private CheckBox mDefaultTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		mPanTilt = (CheckBox) view.findViewById(R.id.checkPanTilt);
		mDefaultTab = (CheckBox) view.findViewById(R.id.checkDefaultTab);
		return view;
	}

	/** Shows the saved settings */
	public void updateFormFields() {
		// The boxes are set in onCreateView, so calling this before the view exists throws
		// NullPointerException.
		SharedPrefs sharedPrefs = new SharedPrefs(getActivity().getApplicationContext());
		mPanTilt.setChecked(sharedPrefs.isPanTiltSettingChecked());
		mDefaultTab.setChecked(sharedPrefs.isDefaultTabSettingChecked());
	}

	/**
	 * Reads the box, not the preferences, so this gives the unsaved state after the user changes
	 * it.
	 */
	public boolean getPanTiltSettingCheckedState() {
		return mPanTilt.isChecked();
	}

	public boolean getDefaultTabSettingCheckedState() {
		return mDefaultTab.isChecked();
	}
}
