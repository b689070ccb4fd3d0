package com.lanvirel.mywebcam.network;

import android.util.Base64;

/**
 * Decodes the Base64 parts of the portal's answers
 */
public class Base64Decoder {

	private final String mEncoded;

	public Base64Decoder(String encoded) {
		mEncoded = encoded;
	}

	public byte[] processByteArray() {
		// Throws IllegalArgumentException when the text is not valid Base64.
		return Base64.decode(mEncoded, Base64.DEFAULT);
	}
}
