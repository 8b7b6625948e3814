// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends a GET or POST on a worker thread and hands the reply text to the callback on the main
 * thread. POST sends the params as a UTF-8 form body; GET appends them to the url.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Each call starts a new thread, makes one attempt and returns no handle; xUtils 2 instead
		// runs requests on a shared thread pool, retries failed ones and returns an HttpHandler
		// that can cancel the request.
		new Thread(() -> {
			String body = null;
			HttpException error = null;
			try {
				body = request(method, url, params);
			} catch (HttpException e) {
				error = e;
			} catch (Exception e) {
				error = new HttpException(e);
			}
			deliver(callBack, body, error);
		}, "HttpUtils").start();
	}

	@SuppressWarnings("unchecked")
	private static <T> void deliver(final RequestCallBack<T> callBack, final String body, final HttpException error) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (error == null) {
				callBack.onSuccess(new ResponseInfo<T>((T) body));
			} else {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws Exception {
		String form = params == null ? "" : params.toFormString();
		if (method == HttpMethod.GET && form.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
