package com.lanvirel.mywebcam.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.lanvirel.mywebcam.utilities.Constants;
import com.lanvirel.mywebcam.utilities.Utils;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * Sends the app's GET requests. Like Android's own client, it goes through the proxy that the
 * system's proxy settings name.
 */
public class MyHttpClient {

	private static final String TAG = MyHttpClient.class.getSimpleName();

	/**
	 * No credentials, so no authorization header is sent.
	 */
	public static String executeUriForStringResponse_URL(String url) throws IOException {
		return executeUriForStringResponse_URL(url, null, null);
	}

	/** Returns the body of the answer, sending Basic authorization when credentials are given */
	public static String executeUriForStringResponse_URL(String url, String username, String password) throws IOException {
		return new String(execute(url, username, password), Constants.UTF);
	}

	/** Returns the image at the url, or null when the answer is not an image */
	public static Bitmap executeUriForImageResponse_URL(String url) throws IOException {
		byte[] image = execute(url, null, null);
		// decodeByteArray gives null for bytes it cannot read as an image.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/** Sends a command on a background thread; a failure is only logged */
	public static void executeCommandAsync(final String url, final String username, final String password) {
		// The caller never learns the outcome; an IOException, including a status other than 200,
		// is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					executeUriForStringResponse_URL(url, username, password);
				} catch (IOException e) {
					Log.e(TAG, "Command failed: " + e.getMessage());
				}
			}
		}).start();
	}

	private static byte[] execute(String url, String username, String password) throws IOException {
		Log.d(TAG, url);
		// A new client for each call; the finally shuts it down, so no connection is reused
		// between calls.
		DefaultHttpClient client = Utils.getDefaultHttpClient();
		try {
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			HttpGet request = new HttpGet(url);
			// Both must be non-null; one alone sends no header.
			if (username != null && password != null) {
				byte[] credentials = (username + ":" + password).getBytes(Constants.UTF);
				// NO_WRAP keeps the encoding on one line, since a line break would break the
				// header. Example: "a:b" encodes to "YTpi".
				request.setHeader(Constants.AUTH, Constants.BASIC + Base64.encodeToString(credentials, Base64.NO_WRAP));
			}
			HttpResponse response = client.execute(request);
			// Any status other than 200 throws before the body is read, with the status line as
			// the message.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException(response.getStatusLine().toString());
			}
			// The body is read in full before the finally shuts the connection down.
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
