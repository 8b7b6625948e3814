// Stand-in for AndBase (com.ab): file helpers, written from this app's callers.
package com.ab.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AbFileUtil {

	private static final String CRLF = "\r\n";

	/**
	 * A multipart/form-data POST: one text part per entry of texts, one file part per entry of
	 * files (part name = key, filename = the file's name). Returns the response body, or null
	 * when the server answers with an error status; throws when the request cannot be made.
	 */
	public static String postFile(String url, HashMap<String, String> texts, HashMap<String, File> files) throws IOException {
		String boundary = "----AbFileUtil" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = conn.getOutputStream()) {
				for (Map.Entry<String, String> e : texts.entrySet()) {
					write(out, "--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
							+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
							+ e.getValue() + CRLF);
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					write(out, "--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getValue().getName() + "\"" + CRLF
							+ "Content-Type: application/octet-stream" + CRLF + CRLF);
					try (InputStream in = new FileInputStream(e.getValue())) {
						in.transferTo(out);
					}
					write(out, CRLF);
				}
				write(out, "--" + boundary + "--" + CRLF);
			}
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}

	/** A writable directory for photos: on the external storage when mounted, else the temp dir. */
	public static String getDefaultImageDownPathDir() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "download/cache_images");
		}
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			dir = new File(System.getProperty("java.io.tmpdir"), "cache_images");
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
