/*
 * Asks for the password of a locked camera. The camera name, the button texts and the pan/tilt
 * flag are stored as fragment arguments. The dialog shows a masked text field, chooses the lock
 * icon from the flag, and reports the entered text or a cancel to the host activity through
 * OnPasswordDialogListener.
 */
package com.lanvirel.mywebcam.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.lanvirel.mywebcam.R;

/**
 * Asks for the password of a locked camera and hands it to the host activity
 */
public class PasswordDialogFragment extends DialogFragment {

	public interface OnPasswordDialogListener {
		public void onOkPasswordDialog(String enteredPassword);
		public void onCancelPasswordDialog();
	}

	/**
	 * These keys must match the ones onCreateDialog reads, letter for letter.
	 */
	public static PasswordDialogFragment newInstance(String cameraName, String positiveText, String negativeText, boolean isPanTilt) {
		PasswordDialogFragment fragment = new PasswordDialogFragment();
		Bundle args = new Bundle();
		args.putString("cameraName", cameraName);
		args.putString("positiveText", positiveText);
		args.putString("negativeText", negativeText);
		args.putBoolean("isPanTilt", isPanTilt);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The cast happens when the dialog is created, so a host activity without
		// OnPasswordDialogListener fails here rather than on a tap.
		final OnPasswordDialogListener listener = (OnPasswordDialogListener) getActivity();
		final EditText password = new EditText(getActivity());
		password.setHint("Password");
		// TEXT_VARIATION_PASSWORD hides the typed characters only when combined with the
		// TYPE_CLASS_TEXT class.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The icon is the pan/tilt lock when isPanTilt is true and the plain lock otherwise.
		return new AlertDialog.Builder(getActivity())
				.setIcon(args.getBoolean("isPanTilt") ? R.drawable.ic_ptz_locked : R.drawable.ic_locked)
				.setTitle(args.getString("cameraName"))
				.setView(password)
				.setPositiveButton(args.getString("positiveText"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed as typed, with no trimming; an empty field arrives as
						// "" and is not rejected here.
						listener.onOkPasswordDialog(password.getText().toString());
					}
				})
				.setNegativeButton(args.getString("negativeText"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelPasswordDialog();
					}
				})
				.create();
	}
}
