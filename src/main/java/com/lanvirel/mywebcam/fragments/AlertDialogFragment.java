package com.lanvirel.mywebcam.fragments;

/**
 * A dialog with a positive and a negative button, each of which tells the host activity
 */
public class AlertDialogFragment extends ErrorDialogFragment {

	public interface OnAlertDialogListener {
		public void onOkAlertDialog();
		public void onCancelAlertDialog();
	}

	/**
	 * Both button texts go into the arguments, so the negative button exists whenever
	 * negativeButton is not null.
	 */
	public static AlertDialogFragment newInstance(String title, String message, String positiveButton, String negativeButton) {
		return withArguments(new AlertDialogFragment(), title, message, positiveButton, negativeButton);
	}

	/**
	 * The host activity must implement OnAlertDialogListener, or the tap throws
	 * ClassCastException.
	 */
	@Override
	protected void onPositive() {
		((OnAlertDialogListener) getActivity()).onOkAlertDialog();
	}

	@Override
	protected void onNegative() {
		((OnAlertDialogListener) getActivity()).onCancelAlertDialog();
	}
}
