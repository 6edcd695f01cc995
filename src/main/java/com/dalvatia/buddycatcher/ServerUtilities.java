/*
 * Posts a message and a recipient email as a UTF-8 form to the backend's send endpoint, and fails
 * with an IOException on any status other than 200.
 */
package com.dalvatia.buddycatcher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities {

	static final String SERVER_URL = "http://backend.example/android_api/send.php";

	/**
	 * Sends a message to the friend with that email through the backend.
	 */
	static void send(String msg, String email) throws IOException {
		// Both values are URL-encoded, so an "&" or "=" inside the message cannot split the form
		// fields. For example "a b&c" is sent as "a+b%26c".
		byte[] body = ("msg=" + URLEncoder.encode(msg, "UTF-8") + "&email="
				+ URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Waits for the answer. Any status other than 200 throws, and the finally block
			// disconnects in both cases.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
