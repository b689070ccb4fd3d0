package com.lanvirel.mywebcam.fragments;

/**
 * An information dialog with an OK button, which tells the host activity when it is pressed
 */
public class InfoDialogFragment extends ErrorDialogFragment {

	public interface OnInfoDialogListener {
		public void onOkInfoDialog();
	}

	public static InfoDialogFragment newInstance(String title, String message) {
		return withArguments(new InfoDialogFragment(), title, message, "OK", null);
	}

	/**
	 * The host must implement OnInfoDialogListener; OnErrorDialogListener alone is not enough.
	 */
	@Override
	protected void onPositive() {
		((OnInfoDialogListener) getActivity()).onOkInfoDialog();
	}
}
