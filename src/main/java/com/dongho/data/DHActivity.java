package com.dongho.data;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An activity that fetches url?params as JSON off the main thread and hands the answer to
 * connectionSuccess on the main thread.
 */
public class DHActivity extends Activity {
	protected String url;
	protected Map<String, String> params = new LinkedHashMap<String, String>();

	public void connectionUrl() {
		final StringBuilder address = new StringBuilder(url);
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// The first pair gets '?' only when the address has none yet, then '&', so a url
				// that already has a query is extended.
				address.append(address.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure is only logged; the request still goes out with the pairs added
			// so far.
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject json = new JSONObject(new String(read(address.toString()), "UTF-8"));
					runOnUiThread(new Runnable() {
						public void run() {
							connectionSuccess(json);
						}
					});
				} catch (Exception e) {
					// A network or parse failure is only logged, so connectionSuccess is then
					// never called.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Called on the main thread with the parsed answer; subclasses override it. */
	public void connectionSuccess(JSONObject json) {
	}

	/** Reads the whole body of a GET request. */
	static byte[] read(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
