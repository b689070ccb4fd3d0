/*
 * Builds a message dialog whose title, message and button texts are kept in the fragment's
 * argument Bundle, so they are there again when the framework recreates the fragment. The static
 * factories, this class's and its subclasses', all fill that Bundle through withArguments, and
 * onCreateDialog reads it back. Button taps go to onPositive and onNegative, which subclasses
 * override to call their own listener interface on the host activity. The host activity must
 * implement the interface that the handler casts to, or a tap throws ClassCastException.
 */
package com.lanvirel.mywebcam.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message dialog with an OK button, which tells the host activity when it is pressed. The info
 * and alert dialogs are built on it.
 */
public class ErrorDialogFragment extends DialogFragment {

	/**
	 * withArguments writes under these keys and onCreateDialog reads under them, so both sides
	 * must keep the same strings.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_POSITIVE = "positive";
	private static final String KEY_NEGATIVE = "negative";

	public interface OnErrorDialogListener {
		public void onOkErrorDialog();
	}

	public static ErrorDialogFragment newInstance(String title, String message) {
		// The null negative text means the dialog shows only the OK button.
		return withArguments(new ErrorDialogFragment(), title, message, "OK", null);
	}

	/** Gives the dialog its texts; without a negative text it shows only the positive button */
	static <T extends ErrorDialogFragment> T withArguments(T fragment, String title, String message, String positive, String negative) {
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positive);
		// A null negative text is stored as it is, and onCreateDialog tests for that null to leave
		// out the negative button.
		args.putString(KEY_NEGATIVE, negative);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(KEY_TITLE))
				.setMessage(args.getString(KEY_MESSAGE))
				.setPositiveButton(args.getString(KEY_POSITIVE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPositive();
					}
				});
		// getString gives back the stored null, so a dialog made without a negative text has only
		// the positive button.
		if (args.getString(KEY_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(KEY_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onNegative();
				}
			});
		}
		return builder.create();
	}

	/**
	 * Subclasses override this to reach their own listener, so this cast applies only to a plain
	 * ErrorDialogFragment.
	 */
	protected void onPositive() {
		((OnErrorDialogListener) getActivity()).onOkErrorDialog();
	}

	/**
	 * Does nothing by default, because this class's own factory never supplies a negative button.
	 */
	protected void onNegative() {
	}
}
