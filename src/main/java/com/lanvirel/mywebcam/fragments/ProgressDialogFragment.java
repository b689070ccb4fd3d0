package com.lanvirel.mywebcam.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog, shown while the app waits for the network
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// It has no buttons, so it stays until the host dismisses it.
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		return dialog;
	}
}
