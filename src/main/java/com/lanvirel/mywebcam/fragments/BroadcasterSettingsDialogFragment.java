package com.lanvirel.mywebcam.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.utilities.SharedPrefs;

/**
 * Dialog box class to modify the attributes of your broadcaster.
 * This includes a UI for the general settings and passes the entered settings to the host activity.
 * @file BroadcasterSettingsDialogFragment.java
 */
public class BroadcasterSettingsDialogFragment extends DialogFragment {
	private static final String TAG = BroadcasterSettingsDialogFragment.class.getSimpleName();
	
	private String mCameraName;
	private String mShowOnList;
	private String mPasswordProtect;
	
	// UI Objects
	private SharedPrefs mSharedPrefs;
	private Button mBtnSave;
	private Button mBtnCancel;
	private EditText mBroadcastName;
	private CheckBox mShowOnLiveList;
	private CheckBox mShowThumbOnLiveList;
	private CheckBox mPasswordProtectCam;
	
	/**
	 * Notifies the host activity that the entered details are invalid
	 */
	public interface Host {
		public void onError();
	}
	
	/**
	 * Receives the settings when they are saved
	 */
	public interface OnBroadcasterSettingsDialogListener {
		void broadcasterSettings(String broadcastName, String showOnLiveList, String passwordProtect);
	} 
	
	/**
	 * Initialise the dialog settings with data from main activity
	 * @param cameraname
	 * @param showOnLiveList
	 * @param passwordProtect
	 */
	public void initSettings(String cameraname, String showOnLiveList, String passwordProtect) {
		Log.d(TAG, "BroadcasterSettingsDialogFragment");
		
		mCameraName = cameraname;
		mShowOnList = showOnLiveList;
		mPasswordProtect = passwordProtect;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("My Settings      ");

        View view = inflater.inflate(R.layout.my_cams_settings, container, false);
        
        mBtnSave = (Button) view.findViewById(R.id.btnSave);
        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        mBtnSave.setOnClickListener(saveOnClickListener);
        mBtnCancel.setOnClickListener(dismissOnClickListener);

        mBroadcastName = (EditText) view.findViewById(R.id.editBroadcastName);
        mBroadcastName.setText(mCameraName);

        mShowOnLiveList = (CheckBox) view.findViewById(R.id.toggleShowCamera);
        mPasswordProtectCam = (CheckBox) view.findViewById(R.id.togglePasswordProtect);
        
        // mShowOnList and mPasswordProtect come from initSettings; a null setting leaves its box
        // unchecked.
        mShowOnLiveList.setChecked("1".equals(mShowOnList));
        mPasswordProtectCam.setChecked("1".equals(mPasswordProtect));
        
        return view;
    }
	
	/**
	 * Provide listeners to the dialog box buttons
	 */
	private View.OnClickListener saveOnClickListener = new View.OnClickListener() { 

		@Override
		public void onClick(View v) {
			if (isValidDetails()) {
				// The host activity must implement OnBroadcasterSettingsDialogListener, or this
				// cast throws ClassCastException on save.
				OnBroadcasterSettingsDialogListener dialogCallback = (OnBroadcasterSettingsDialogListener) getActivity();
				// The name is trimmed, and each checkbox is passed as the string "1" or "0",
				// matching what initSettings reads back.
				dialogCallback.broadcasterSettings(mBroadcastName.getText().toString().trim(), (mShowOnLiveList.isChecked() ? "1" : "0"), (mPasswordProtectCam.isChecked() ? "1" : "0") );
				dismiss();
			} else {
				// On invalid input the dialog stays open and the host activity, which must
				// implement Host, is told through onError.
				Host host = (Host) getActivity();
				host.onError();
			}
		}
		
	};
	
	private View.OnClickListener dismissOnClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Ensure that the broadcast name field is not empty
	 * @return isValid
	 */
	private boolean isValidDetails() {
		// Only the name is checked; a name of spaces counts as empty because it is trimmed first.
		Log.d(TAG, "isValid");
		
		boolean isValid = true;
		
		// Check if field is not empty
		if (mBroadcastName.getText().toString().trim().length() == 0)
			isValid = false;
		
		return isValid;
	}

}
