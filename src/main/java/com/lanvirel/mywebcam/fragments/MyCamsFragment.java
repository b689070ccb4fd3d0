/*
 * Shows the login form for the My Cams tab. When login details are saved, the form is filled from
 * SharedPrefs and the save box is ticked. The Login button checks that neither field is empty and
 * passes the outcome to the host activity through OnVerifyLoginDetailsListener. The fragment does
 * not store or send the credentials itself; it passes the state of the save box to the activity
 * along with them.
 */
package com.lanvirel.mywebcam.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

/**
 * The My Cams tab: the broadcaster's login form
 */
public class MyCamsFragment extends SherlockFragment {

	public interface OnVerifyLoginDetailsListener {
		public void onValidLoginDetails(String myCamsUsername, String myCamsPassword, boolean savePassword);
		public void onInvalidLoginDetails();
	}

	private OnVerifyLoginDetailsListener mOnVerifyLoginDetailsCallback;
	private EditText mUsername;
	private EditText mPassword;
	private CheckBox mSaveDetails;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement the listener, this cast throws
		// ClassCastException when the fragment attaches, before any button can be tapped.
		mOnVerifyLoginDetailsCallback = (OnVerifyLoginDetailsListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_cams, container, false);
		mUsername = (EditText) view.findViewById(R.id.editUsername);
		mPassword = (EditText) view.findViewById(R.id.editPassword);
		mSaveDetails = (CheckBox) view.findViewById(R.id.checkSaveDetails);

		// Fill the form with the saved details
		SharedPrefs sharedPrefs = new SharedPrefs(getActivity().getApplicationContext());
		// With no saved details the fields stay as the layout defines them and the box stays
		// unticked, so a later login is not saved unless the user ticks it.
		if (sharedPrefs.isMyCamsLoginDetails()) {
			mUsername.setText(sharedPrefs.getMyCamsUsername());
			mPassword.setText(sharedPrefs.getMyCamsPassword());
			mSaveDetails.setChecked(true);
		}

		view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is trimmed, so a username of spaces alone becomes "" before
				// the check, while spaces in the password are kept and sent as typed.
				String username = mUsername.getText().toString().trim();
				String password = mPassword.getText().toString();
				if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password)) {
					// The check box state is read at the moment of the tap, not when the form was
					// filled.
					mOnVerifyLoginDetailsCallback.onValidLoginDetails(username, password, mSaveDetails.isChecked());
				} else {
					mOnVerifyLoginDetailsCallback.onInvalidLoginDetails();
				}
			}
		});
		return view;
	}
}
